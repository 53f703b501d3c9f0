/*
 * Runs a started background service that watches the device's image and video media store through
 * a shared MediaScannerObserver, and lets other components rescan or stop it by broadcast.
 * onCreate sets up the shared helpers, reads the storage roots and listens for the scanner
 * broadcast. onStartCommand then registers the content observer, runs one immediate onChange(true)
 * and listens for the stop broadcast. The observer gets onChange(true) for each trigger and
 * onChange(false) just before the service stops itself.
 */
package com.obrono.gallery.LockedDirs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.MediaStore;

import com.obrono.gallery.Managers.TagsDBHandler;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.util.ArrayList;

public class AutoHideService extends Service {

    private MediaScannerObserver mediaObserver;

    /**
     * Static handle set in onCreate; receiver registration and observer removal in this class go
     * through it.
     */
    public static AutoHideService sContext;

    protected TagsDBHandler mTagsDBHandler;
    public G9SharedPreferences mSharedPreferences;
    protected G9Utility mUtility;
    protected G9FileGenerator mFile;

    /**
     * Storage roots taken from the first two entries of GSUtilities.getStoragePaths() in onCreate.
     */
    protected String sPathInternalSdCard, sPathExternalSdCard;
    protected int mProcessedFilesCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = AutoHideService.this;
        mSharedPreferences = G9SharedPreferences.getInstance(this);
        mUtility = G9Utility.getInstance(this);
        mFile = G9FileGenerator.getInstance(this);
        mTagsDBHandler = new TagsDBHandler(this);
        ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();
        // Indexes 0 and 1 are read without a size check, so the list must hold at least two
        // entries or get throws IndexOutOfBoundsException.
        sPathInternalSdCard = MountsPaths.get(0);
        sPathExternalSdCard = MountsPaths.get(1);

        // Registered once per instance and removed in onDestroy, so any component can ask for a
        // rescan while the service lives.
        IntentFilter mediaScannerIntentFilter = new IntentFilter("glock.broadcast.mediastore.scanner");
        sContext.registerReceiver(autoLockScanner, mediaScannerIntentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerMediaContentObserver();
        IntentFilter stopAutoServiceIntentFilter = new IntentFilter("glock.broadcast.stop.autolock.service");
        sContext.registerReceiver(stopServiceReceiver, stopAutoServiceIntentFilter);
        // START_STICKY makes the system recreate the service after it is killed; the intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // All three calls share one try block, so an exception from any of them skips the
            // calls after it and is only printed.
            unRegisterMediaContentObserver();
            sContext.unregisterReceiver(autoLockScanner);
            sContext.unregisterReceiver(stopServiceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        unRegisterMediaContentObserver();
        // With the field cleared, the next scanner broadcast goes through
        // registerMediaContentObserver, which fetches the instance again and re-registers it.
        mediaObserver = null;
    }

    private void registerMediaContentObserver() {
        // Keeps an existing observer; otherwise asks MediaScannerObserver.getInstance for one tied
        // to this service.
        if (mediaObserver == null)
            mediaObserver = MediaScannerObserver.getInstance(AutoHideService.this);
        // The false argument watches only these exact URIs, not their descendant URIs.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        // Runs one pass right away instead of waiting for the first media store change.
        mediaObserver.onChange(true);

    }

    public BroadcastReceiver autoLockScanner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no observer, as after onTaskRemoved, the broadcast re-registers it, and that
            // path also performs the immediate onChange(true).
            if (mediaObserver != null)
                mediaObserver.onChange(true);
            else
                registerMediaContentObserver();
        }
    };
    
    private void unRegisterMediaContentObserver() {
        try {
            if (mediaObserver != null)
                sContext.getContentResolver().unregisterContentObserver(mediaObserver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The final onChange(false) goes out before stopSelf; onDestroy then removes the
            // observer and both receivers.
            if (mediaObserver != null)
                mediaObserver.onChange(false);
            stopSelf();
        }
    };
}
