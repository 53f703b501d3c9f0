package com.obrono.gallery.Entity;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application of the manifest: keeps the application context and the lock state that the
 * activities share while the process lives.
 */
public class MyApplication extends Application {

    /** Set before the app starts an outside activity of its own, so that returning asks for no pattern. */
    public static boolean DoNotShowLockPatternOnReturn = false;
    /** Set once the first-run handling has run in this process. */
    public static boolean onCreateCalled = false;
    public static long systemTimeWhenAppWentToBackground = 0;

    private static Context mAppContext;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
