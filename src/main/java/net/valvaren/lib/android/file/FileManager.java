/*
 * Writes, appends and reads strings in the app's private internal files through the Context given
 * to the constructor. Each write opens a stream, writes and closes it, and loadFile reads the
 * whole file back as a string. The stream fields are reassigned on every call, and I/O errors are
 * logged rather than thrown.
 */
package net.valvaren.lib.android.file;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {

    Context mContext;
    InputStream mBis;
    FileInputStream mInputStream;
    FileOutputStream mOutputStream;



    public FileManager(Context context) {
        mContext = context;
    }

    /**
     * Saves the file content to a file.
     * 
     * @param fileName
     * @param fileContent
     */
    public void saveFile(final String fileName, final String fileContent) {
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            mOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Encodes with the platform default charset, which loadFile uses to decode as well.
            mOutputStream.write(fileContent.getBytes());
            mOutputStream.close();
        } catch (IOException ex) {
            Log.w("saveFile", ex);
        }
    }

    /**
     * Appends the file content to the file content.
     * 
     * @param fileName
     * @param fileContent
     */
    public void appendToFile(final String fileName, final String fileContent) {
        try {
            // MODE_APPEND creates the file if needed and writes after its current end.
            mOutputStream = mContext.openFileOutput(fileName, Context.MODE_APPEND);
            mOutputStream.write(fileContent.getBytes());
            mOutputStream.close();
        } catch (IOException ex) {
            Log.w("appendToFile", ex);
        }
    }

    /**
     * Load the dataFileName content from the file.
     * 
     * @param fileName
     * @return
     */
    public String loadFile(String fileName) {
        // Stays empty when opening or reading throws.
        String result = "";
        try {
            mInputStream = mContext.openFileInput(fileName);
            mBis = new BufferedInputStream(mInputStream);
            // The buffer is sized from available() and filled by a single read call.
            int len = mBis.available();
            byte[] buf = new byte[len];
            mBis.read(buf);
            result = new String(buf);
        } catch (IOException ex) {
            Log.w("loadFile", ex);
        } finally {
            try {
                // mBis is null if openFileInput threw on the first call; closing it also closes
                // mInputStream.
                if (mBis != null) {
                    mBis.close();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }

}
