/*
 * Starts AutoHideService when this broadcast arrives, but only when the service is not already
 * running and at least one hidden folder path is stored. The running check comes first, so the
 * path list is only read when the service is down.
 */
package com.obrono.gallery.LockedDirs;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.gallery.Managers.TagsDBHandler;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TagsDBHandler mTagsDBHandler = new TagsDBHandler(context);

        if (!isAutoLockServiceRunning(context) && mTagsDBHandler.getHiddenDirPathsList().size() > 0) {
            Intent mServiceIntent = new Intent(context, AutoHideService.class);
            context.startService(mServiceIntent);
        }
    }

    private boolean isAutoLockServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match is on the fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AutoHideService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
