/*
 * Handles the action buttons of a notification. onReceive copies the action type, notification id,
 * file path and file type from the intent extras into fields, then handleNotificationType
 * dismisses the notification with that id. For PLAY or SHARE it also closes the status bar and
 * starts the matching activity. Without a notification type, nothing is done.
 */
package com.obrono.gallery.GService;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.timeline.IntentUtils;

import java.io.File;
import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Extra keys that senders must use when building the intent for this receiver.
	 */
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_FILE_TYPE = "file_type";
	public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";
	public static final String EXTRA_JOB_ID = "job_id";
	
	public enum NotificationReceiverType {CANCEL, SHARE, PLAY}
	
	/**
	 * An extra that is absent leaves its field unchanged, which is null or 0 on a fresh instance.
	 */
	private NotificationReceiverType mNotificationType;
	private int mJobId;
	private String mFilePath;
	private Enumeration.FolderQueryType mFileType;
	
	private Context mContext;
	private MyApplication mMyApplication;
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras are ignored entirely.
		if ( (intent != null) && (intent.getExtras() != null) ) {
			Bundle bundle = intent.getExtras();
			if(intent.hasExtra(EXTRA_NOTIFICATION_TYPE)){
				// The extra must hold a NotificationReceiverType, or this cast fails.
				mNotificationType = (NotificationReceiverType)bundle.getSerializable(EXTRA_NOTIFICATION_TYPE);
			}
			if(intent.hasExtra(EXTRA_JOB_ID)){
				mJobId = bundle.getInt(EXTRA_JOB_ID);
			}
			if(intent.hasExtra(EXTRA_FILE_PATH)){
				mFilePath = bundle.getString(EXTRA_FILE_PATH);
			}
			if(intent.hasExtra(EXTRA_FILE_TYPE)){
				// The file type arrives as an int and is mapped back to the enum by getType.
				mFileType = Enumeration.FolderQueryType.getType(bundle.getInt(EXTRA_FILE_TYPE));
			}
			
			if(mNotificationType != null){
				mContext = context;
				mMyApplication = (MyApplication)mContext.getApplicationContext();
				mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				handleNotificationType();
			}
		}
	}

	private void handleNotificationType() {
		// The job id doubles as the notification id; if the extra was missing, id 0 is cancelled.
		mNotificationManager.cancel(mJobId);
		switch(mNotificationType){
		case CANCEL:
			break;
		case PLAY:
			GSUtilities.closeStatusBar(mContext);
			Intent intent = IntentUtils.GetPlayVideoIntent(mFilePath);
			// NEW_TASK is required because the activity is started from a receiver context, not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			break;
		case SHARE:
			GSUtilities.closeStatusBar(mContext);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			Uri uri = Uri.fromFile(new File(mFilePath));
			uris.add(uri);
			boolean isFileImage = false, isFileVideo = false;
			// Video sets the video flag and Photos sets the image flag; any other type leaves both
			// false.
			if(mFileType == Enumeration.FolderQueryType.Video){
				isFileVideo = true;
			}else if(mFileType == Enumeration.FolderQueryType.Photos){
				isFileImage = true;
			}
			Intent shareIntent = IntentUtils.shareFiles(uris, isFileImage, isFileVideo, false, mContext);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(shareIntent);
			break;
		}
	}
}
