package net.valvaren.lib.android.log;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * The Android Logger that logs also in a file.
 * 
 */
public class SupportLogger {

    /**
     * Log file name in the LightControl folder on external storage.
     */
    final static String FILE_NAME = "LightControlLog.log";


    /**
     * All state is static, so a single log is shared by the whole process; before initialize,
     * mContext is null and file logging is skipped.
     */
    static Context mContext;
    static FileManager mFileManager;

    static boolean mLogInFile;

    static boolean mTraceEnabled;
    static boolean mVerboseEnabled;
    static boolean mDebugEnabled;
    static boolean mInfoEnabled;
    static boolean mWarningEnabled;
    static boolean mErrorEnabled;


    /**
     * Initializes the logger.
     * 
     * @param context The application context.
     */
    public synchronized static void initialize(Context context, boolean clearLog, boolean logInFile) {
        mContext = context;
        mFileManager = new FileManager(context);
        mLogInFile = logInFile;

        mTraceEnabled = true;
        mVerboseEnabled = true;
        mDebugEnabled = true;
        mInfoEnabled = true;
        mWarningEnabled = true;
        mErrorEnabled = true;

        // Clearing happens even when logInFile is false.
        if (clearLog) {
            mFileManager.clearFileExternalStorage(FILE_NAME);
        }

    }

    /**
     * Set Trace messages enabled/disabled.
     * 
     * @param isEnabled
     */
    public static synchronized void setTraceEnabled(boolean isEnabled) {
        mTraceEnabled = isEnabled;
    }

    /**
     * Set Verbose messages enabled/disabled.
     * 
     * @param isEnabled
     */
    public static synchronized void setVerboseEnabled(boolean isEnabled) {
        mVerboseEnabled = isEnabled;
    }

    /**
     * Set Debug messages enabled/disabled.
     * 
     * @param isEnabled
     */
    public static synchronized void setDebugEnabled(boolean isEnabled) {
        mDebugEnabled = isEnabled;
    }

    /**
     * Set Info messages enabled/disabled.
     * 
     * @param isEnabled
     */
    public static synchronized void setInfoEnabled(boolean isEnabled) {
        mInfoEnabled = isEnabled;
    }

    /**
     * Set Warning messages enabled/disabled.
     * 
     * @param isEnabled
     */
    public static synchronized void setWarningEnabled(boolean isEnabled) {
        mWarningEnabled = isEnabled;
    }

    /**
     * Set Error messages enabled/disabled.
     * 
     * @param isEnabled
     */
    public static synchronized void setErrorEnabled(boolean isEnabled) {
        mErrorEnabled = isEnabled;
    }

    /**
     * Clears all messages in the log.
     */
    public static synchronized void clear() {
        if (mContext != null) {
            mFileManager.clearFileExternalStorage(FILE_NAME);
        }
    }

    /**
     * Logs a trace message.
     * 
     * @param tag The log tag.
     * @param msg The message.
     */
    public static synchronized void t(String tag, String msg) {
        if (mTraceEnabled) {
            // Trace has no level of its own in android.util.Log and goes out at debug level; only
            // the "[T]" marker in the file tells them apart.
            Log.d(tag, msg);
            if ((mContext != null) && mLogInFile) {
                // Each record is one "[level] [GMT time] [tag] [message]" line ended by CRLF, e.g.
                // "[T] [5 Jan 2014 13:45:00 GMT] [Main] [start]".
                String logString = String.format("[T] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, msg);
                // Each record opens, appends and closes the file, so entries are kept even if the
                // process dies, at the cost of disk work on every call.
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Logs a verbose message.
     * 
     * @param tag The log tag.
     * @param msg The message.
     */
    public static synchronized void v(String tag, String msg) {
        if (mVerboseEnabled) {
            Log.v(tag, msg);
            if ((mContext != null) && mLogInFile) {
                String logString = String.format("[V] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, msg);
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Logs a debug message.
     * 
     * @param tag The log tag.
     * @param msg The message.
     */
    public static synchronized void d(String tag, String msg) {
        if (mDebugEnabled) {
            Log.d(tag, msg);
            if ((mContext != null) && mLogInFile) {
                String logString = String.format("[D] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, msg);
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Logs an info message.
     * 
     * @param tag The log tag.
     * @param msg The message.
     */
    public static synchronized void i(String tag, String msg) {
        if (mInfoEnabled) {
            Log.i(tag, msg);
            if ((mContext != null) && mLogInFile) {
                String logString = String.format("[I] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, msg);
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Logs a warning for a throwable.
     * 
     * @param tag The log tag.
     * @param tr The throwable.
     */
    public static synchronized void w(String tag, Throwable tr) {
        if (mWarningEnabled) {
            Log.w(tag, tr);
            if ((mContext != null) && mLogInFile) {
                String logString = String.format("[W] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, getThrowableString(tr));
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Logs a warning message.
     * 
     * @param tag The log tag.
     * @param msg The message.
     */
    public static synchronized void w(String tag, String msg) {
        if (mWarningEnabled) {
            Log.w(tag, msg);
            if ((mContext != null) && mLogInFile) {
                String logString = String.format("[W] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, msg);
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Logs an error message.
     * 
     * @param tag The log tag.
     * @param msg The message.
     */
    public static synchronized void e(String tag, String msg) {
        if (mErrorEnabled) {
            Log.e(tag, msg);
            if ((mContext != null) && mLogInFile) {
                String logString = String.format("[E] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, msg);
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Logs an error message with a throwable.
     * 
     * @param tag The log tag.
     * @param msg The message.
     * @param tr The throwable.
     */
    public static synchronized void e(String tag, String msg, Throwable tr) {
        if (mErrorEnabled) {
            Log.e(tag, msg, tr);
            if ((mContext != null) && mLogInFile) {
                // The message and stack trace are put together in the message field, so one record
                // spans several lines.
                String logString = String.format("[E] [%s] [%s] [%s]\r\n", new Date().toGMTString(), tag, msg + "   \r\n" + getThrowableString(tr));
                mFileManager.appendToFileExternalStorage(FILE_NAME, logString);
            }
        }
    }

    /**
     * Gives the contents of the log as a string.
     * 
     * @return
     */
    public static synchronized String getLog() {
        String fileContent = "";
        if (mContext != null) {
            fileContent = mFileManager.loadFileExternalStorage(FILE_NAME);
        }
        return fileContent;
    }

    /**
     * Returns the absolute path to the log file.
     * 
     * @return
     */
    public static synchronized String getLogFileAbsolutePath() {
        // Not guarded by mContext; before initialize, mFileManager is null and this throws
        // NullPointerException.
        return mFileManager.getLogFile(FILE_NAME).getAbsolutePath();
    }

    /**
     * Gives the string representation of the Throwable.
     * 
     * @param tr
     * @return
     */
    public static String getThrowableString(Throwable tr) {
        // Writes the stack trace into a string; it begins with tr.toString(), so that text shows
        // up twice in the result.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        tr.printStackTrace(printWriter);
        String strException = writer.toString();
        String s = "";
        s = tr.toString();
        s += "\r\n";
        s += "ST: " + strException;
        return s;
    }

}
