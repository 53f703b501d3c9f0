package com.obrono.gallery.LockedDirs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * A receiver for notifying  the recent modification or change in the directories
 */
public class MediaScannerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Shows the broadcast's data URI as a long toast. A broadcast without data shows "null".
        String newFileURL = intent.getDataString();
        Toast.makeText(context, "file scanned: "+newFileURL, Toast.LENGTH_LONG).show();
    }

}
