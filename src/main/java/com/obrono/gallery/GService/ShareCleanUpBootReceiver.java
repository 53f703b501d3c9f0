/*
 * Its onReceive is empty, so every broadcast delivered here is ignored.
 */
package com.obrono.gallery.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareCleanUpBootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
