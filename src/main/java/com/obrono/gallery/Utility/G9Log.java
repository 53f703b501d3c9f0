/*
 * Wraps a log4j logger that writes to a size-capped file on external storage, with each line
 * prefixed by the caller's simple class name. The i methods log only while the static IS_ENABLE
 * flag is true, while the f methods always write. Each instance configures log4j in its
 * constructor.
 */
package com.obrono.gallery.Utility;

import android.os.Environment;

import com.obrono.gallery.glock.BaseActivity;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class G9Log {
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024;
    private static final String LOG_FOLDER = "/Logs";
    private static final String GALLERY_FOLDER = "/Gallery";
    private static final String LOG_FILE_NAME = "PhotoShield.log";
    private static final String SEPARATOR = " :: ";
    public static boolean IS_ENABLE = false;
    private File mFilePath;
    private Logger mLog;
    private String mClassName;

    public G9Log(Class<?> cls) {
        mClassName = cls.getSimpleName();
        // mFilePath is an instance field and is null in a new object, so every construction runs
        // initializeLogConfigurator again.
        if (mFilePath == null || !mFilePath.exists())
            initializeLogConfigurator();
        // Every instance shares the logger named after G9Log; the caller is identified only by the
        // mClassName prefix.
        mLog = Logger.getLogger(G9Log.class);
    }

    /**
     * Points the log at "Photo Shield/Logs/PhotoShield.log" under the external storage root,
     * capped at MAX_FILE_SIZE (5 MB). configure() runs only when BaseActivity.mPermissions is set
     * and reports storage permission. Otherwise log4j's configuration is left untouched, and
     * exceptions are only printed.
     */
    private void initializeLogConfigurator() {
        try {
            final LogConfigurator logConfigurator = new LogConfigurator();
            mFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Shield" + LOG_FOLDER);
            if (!mFilePath.exists())
                mFilePath.mkdirs();
            mFilePath = new File(mFilePath, LOG_FILE_NAME);
            logConfigurator.setFileName(mFilePath.getPath());
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setMaxFileSize(MAX_FILE_SIZE);
            logConfigurator.setLevel("org.apache", Level.ALL);
            if (BaseActivity.mPermissions != null) {
                if (BaseActivity.mPermissions.storagePermissionGranted())
                    logConfigurator.configure();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only when IS_ENABLE is true, so by default these calls do nothing.
     */
    public void i(String msg) {
        if (IS_ENABLE) {
            f(msg);
        }
    }

    public void i(String msg, Throwable tr) {
        if (IS_ENABLE)
            f(msg, tr);
    }

    /**
     * Ignores IS_ENABLE and always writes.
     */
    public void f(String msg) {
        writeLog(msg);
    }

    public void f(String msg, Throwable tr) {
        writeLog(msg + SEPARATOR + getStackTraceString(tr));
    }

    /**
     * Exceptions from the logger are swallowed, so logging never fails the caller.
     */
    private void writeLog(String msg) {
        try {
            mLog.info(mClassName + SEPARATOR + msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends each stack frame's text with no separator between frames. An exception while reading
     * the trace returns whatever has been built so far.
     */
    private String getStackTraceString(Throwable tr) {
        String result = "Exception Details " + "@@ErrorMsg" + "= " + tr + " : " + "ErrorStack" + "=\n";
        try {
            StackTraceElement[] ele = tr.getStackTrace();
            for (StackTraceElement element : ele) {
                result += element.toString();
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
