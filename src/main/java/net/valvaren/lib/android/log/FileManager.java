package net.valvaren.lib.android.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileManager {

    /**
     * Tag for every warning this class logs.
     */
    static final String TAG = "FileManager";

    Context mContext;
    InputStream mBis;
    FileInputStream mInputStream;
    FileOutputStream mOutputStream;



    public FileManager(Context context) {
        mContext = context;
    }

//    ˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄
//    Internal storage.
    /**
     * Clears the file content from the internal storage.
     * 
     * @param fileName
     */
    public void clearFileInternalStorage(final String fileName) {
        // Writing an empty string truncates the file to zero length, or creates it if missing.
        saveFileInternalStorage(fileName, "");
    }

    /**
     * Saves the file content to the file in the internal storage.
     * 
     * @param fileName
     * @param fileContent
     */
    public void saveFileInternalStorage(final String fileName, final String fileContent) {
        try {
            // Private app storage; MODE_PRIVATE truncates before writing.
            mOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            mOutputStream.write(fileContent.getBytes());
            mOutputStream.close();
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Appends the file content to the file in the internal storage.
     * 
     * @param fileName
     * @param fileContent
     */
    public void appendToFileInternalStorage(final String fileName, final String fileContent) {
        try {
            mOutputStream = mContext.openFileOutput(fileName, Context.MODE_APPEND);
            mOutputStream.write(fileContent.getBytes());
            mOutputStream.close();
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Load the dataFileName content from the file in internal storage.
     * 
     * @param fileName
     * @return
     */
    public String loadFileInternalStorage(String fileName) {
        String result = "";
        try {
            mInputStream = mContext.openFileInput(fileName);
            mBis = new BufferedInputStream(mInputStream);
            // Reads the file in one go, assuming available() gives the full size, which holds for
            // small internal files.
            int len = mBis.available();
            byte[] buf = new byte[len];
            mBis.read(buf);
            result = new String(buf);
        } catch (IOException ex) {
            Log.w(TAG, ex);
        } finally {
            try {
                // The field can be left over from an earlier call when opening fails, so this may
                // close an old stream rather than a new one.
                if (mBis != null) {
                    mBis.close();
                }
            } catch (IOException ex) {
                Log.w(TAG, ex);
            }
        }
        return result;
    }
    
//    ˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅˅
//    External storage.
    /**
     * Clears the file content from the external storage.
     * 
     * @param fileName
     */
    public void clearFileExternalStorage(final String fileName) {
        saveFileExternalStorage(fileName, "");
    }

    /**
     * Saves the file content to the file on the external storage.
     * 
     * @param fileName
     * @param fileContent
     */
    public void saveFileExternalStorage(final String fileName, final String fileContent) {
        try {
            // Every external-storage method builds this same LightControl folder path, so the file
            // name alone selects the file.
            File lightControlDirectory = new File(Environment.getExternalStorageDirectory() + "/LightControl/");
            // The result is ignored; when the folder cannot be made, the error shows up later as
            // an IOException on create or open.
            lightControlDirectory.mkdirs();
            File file = new File(lightControlDirectory, fileName);
            // Delete-then-create leaves an empty file even if the write below fails.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // false makes the stream overwrite rather than append.
            FileOutputStream fOut = new FileOutputStream(file, false);
            OutputStreamWriter myOutWriter =
                                    new OutputStreamWriter(fOut);
            myOutWriter.append(fileContent);
            // Closing the writer flushes its buffer and also closes fOut, so the later close has
            // no effect.
            myOutWriter.close();
            fOut.close();
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Appends the file content to the file on the external storage.
     * 
     * @param fileName
     * @param fileContent
     */
    public void appendToFileExternalStorage(final String fileName, final String fileContent) {
        try {
            File lightControlDirectory = new File(Environment.getExternalStorageDirectory() + "/LightControl/");
            lightControlDirectory.mkdirs();
            File file = new File(lightControlDirectory, fileName);
            // Makes sure the file exists so a first append works like a create.
            if (!file.exists()) {
                file.createNewFile();
            }
            // true opens in append mode, so every call adds text after the existing content.
            FileOutputStream fOut = new FileOutputStream(file, true);
            OutputStreamWriter myOutWriter =
                                    new OutputStreamWriter(fOut);
            myOutWriter.append(fileContent);
            myOutWriter.close();
            fOut.close();
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Load the dataFileName content from the file on external storage.
     * 
     * @param fileName
     * @return
     */
    public String loadFileExternalStorage(String fileName) {
        String result = "";
        try {
            File lightControlDirectory = new File(Environment.getExternalStorageDirectory() + "/LightControl/");
            // Creates the folder even on a read; a missing file still throws and an empty string
            // is returned.
            lightControlDirectory.mkdirs();
            File file = new File(lightControlDirectory, fileName);
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader myReader = new BufferedReader(isr);
            String aDataRow = "";
            String aBuffer = "";
            // readLine drops line endings and "\n" is put back after each line, so "\r\n" records
            // come back with "\n" only, and a last line without one gains one.
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow + "\n";
            }
            myReader.close();
            result = aBuffer;
        } catch (IOException ex) {
            Log.w(TAG, ex);
        } finally {
            try {
                // This method never sets mBis; only myReader holds the open file, and it is closed
                // only when reading succeeds.
                if (mBis != null) {
                    mBis.close();
                }
            } catch (IOException ex) {
                Log.w(TAG, ex);
            }
        }
        return result;
    }

    /**
     * Returns the log file descriptor.
     * 
     * @param fileName The name of the file.
     * @return The log file.
     */
    public File getLogFile(String fileName) {
        // Only builds the path; the file itself is not created here.
        File lightControlDirectory = new File(Environment.getExternalStorageDirectory() + "/LightControl/");
        lightControlDirectory.mkdirs();
        return new File(lightControlDirectory, fileName);
    }
//    ˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄˄
//    External storage.

}
