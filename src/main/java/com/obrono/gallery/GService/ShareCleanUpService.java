/*
 * Runs a background sweep that deletes shared files cached in the app's "files/s" folder once they
 * are at least a day old, then re-arms a cleanup alarm. onHandleIntent starts the sweep thread
 * through checkCachedSharedFilesAndDelete and then joins it, so the intent counts as handled only
 * after the sweep ends. The worker thread reads mContext and mLogger, which are set when the
 * service is constructed.
 */
package com.obrono.gallery.GService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obrono.gallery.Utility.FileUtil;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;

/**
 * Cleans up cached share files. The work is handed to a separate thread, and onHandleIntent waits
 * for it to finish.
 */
public class ShareCleanUpService extends IntentService {

    public static final String TAG  ="ShareCleanUpService";
    G9Log mLogger = new G9Log(getClass());

    Context mContext;
    private Thread mCleanUpThread;
    public ShareCleanUpService() {
        super("ShareCleanUpService");
        // Stored so that the worker thread can pass the service to the alarm receiver.
        mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG,"onHandleIntent");
        checkCachedSharedFilesAndDelete();
        try {
            // The thread field must already be set, and it is set by the call just above.
            mCleanUpThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the service's worker thread can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Public, so any caller starts a new sweep thread and overwrites mCleanUpThread with it.
     */
    public void checkCachedSharedFilesAndDelete(){

        // create a thread to finish this fast
        // no need of UI Thread
        mCleanUpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"checkCachedSharedFilesAndDelete");
                File mShareFolder = new File(GSUtilities.getCacheDirectory() + "/files/s/");
                // list() returns null when the folder is missing or unreadable, and the check
                // below skips the sweep in that case.
                String[] mcachedShare = mShareFolder.list();
                if(mcachedShare != null && mcachedShare.length >0) {
                    for (String fileName : mcachedShare) {
                        File sharedFile = new File(mShareFolder.getPath() + "/" + fileName);
                        long mSharetime = sharedFile.lastModified();
                        mLogger.i("File :: " + sharedFile.getName() + " shared on " + mSharetime);
                        // Age comes from the last-modified time. A file stamped 0 or missing from
                        // disk therefore always counts as old enough.
                        long mFileLife = System.currentTimeMillis() - mSharetime;

                        // 24*60*60*1000 = 86,400,000 ms, one day. A file modified 25 hours ago has
                        // an age of 90,000,000 and is deleted.
                        if (mFileLife >= (24 * 60 * 60 * 1000)) {
                            try {
                                mLogger.i("Deleted ...");
                                // Deletes recursively, so a folder in the share cache is removed
                                // with all of its contents.
                                FileUtil.deleteRecursive(sharedFile);
                            } catch (Exception e) {
                                mLogger.i("Error Deleting cached share ::", e);
                            }

                        }
                    }
                    // Cancels the alarm and then sets it again, so only one schedule remains. This
                    // happens only when the folder had entries.
                    ShareCleanUpAlarmReceiver alarm = new ShareCleanUpAlarmReceiver();
                    alarm.cancelAlarm(mContext);
                    alarm.setAlarm(mContext);
                }
            }
        });
        mCleanUpThread.start();
    }

}
