/*
 * Restores backed-up files on a background thread. onStartCommand registers a local receiver for
 * stop requests and starts a thread running vRestoreFiles. That method fetches a bulk file
 * listing, whose result getFilesListing turns into RestoreFilesManager.eDownloadStatus, then
 * passes the listing map to vRestoreFiles unless a stop was requested. doFinalizeRestore always
 * runs afterwards: it maps eDownloadStatus to a UI broadcast, records RestoreDone on success,
 * releases the partial wake lock and stops the service. The static isRunning spans onCreate to
 * onDestroy, and the static StopRestore is shared between the receiver and the worker thread.
 */
package com.obrono.gallery.GService;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.obrono.gallery.Entity.CustomExceptions;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Managers.FileListingManager;
import com.obrono.gallery.Managers.G9NotificationManager;
import com.obrono.gallery.Managers.RestoreFilesManager;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockDBHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Suppresses the lint warning about wake lock handling for this class.
 */
@SuppressLint("Wakelock")
public class RestoreService extends Service {

	private static final String TAG = "RestoreService";
	/**
	 * Set by the stop receiver on the main thread and read by the restore thread; reset at the
	 * start of every run.
	 */
	public static Boolean StopRestore = false;
	private G9Log oG9Log;
	private Context mContext;
	private G9Utility oUtility;
	private G9SharedPreferences oG9SharedPreferences;
	private LockDBHandler dbHandler;
	private G9NotificationManager oNotificationManager;
	private RestoreFilesManager oRestoreFilesManager;
	private FileListingManager oFileListingManager;
	private PowerManager.WakeLock oWakeLock;
	private PowerManager oPowerManager;
	/**
	 * Static so other components can check whether the service is alive without binding to it.
	 */
	public static boolean isRunning = false;
	
	public static boolean isIsRunning() {
		return isRunning;
	}

	public static void setIsRunning(boolean isRunning) {
		RestoreService.isRunning = isRunning;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setIsRunning(true);
		mContext = this;
		oUtility = G9Utility.getInstance(mContext);
		dbHandler = new LockDBHandler(mContext, "GLockDB");
		oNotificationManager = new G9NotificationManager(mContext);
		oRestoreFilesManager = new RestoreFilesManager(mContext, dbHandler);
		oFileListingManager = new FileListingManager(mContext);
		oG9Log = new G9Log(this.getClass());
		oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
		oPowerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		oWakeLock = oPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				TAG);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("com.obrono.glock.StopRestore"));
		// onStartCommand runs on the main thread, so the restore runs on its own thread and this
		// method returns immediately.
		new Thread() {
			@Override
			public void run() {
				try {
					vRestoreFiles();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Asks the system to recreate the service if it is killed; the intent is not read, so a
		// null intent on restart does no harm.
		return START_STICKY;
	}

	private void vRestoreFiles() {
		try {
			oG9Log.i(TAG + " : vRestoreFiles Start ");
			// Clears a stop left over from an earlier run so it cannot cancel this one.
			StopRestore = false;
			handleWakeLock(true);
			// RestoreStatus is set to RestoreCorrupted before any work and becomes RestoreDone
			// only on success in doFinalizeRestore, so an interrupted run stays marked corrupted.
			oG9SharedPreferences.SetIntPreferences("RestoreStatus",
					Enumeration.RestoreStatus.RestoreCorrupted.ordinal());
			GSUtilities.sendLocalBroadcast(mContext, "com.obrono.glock.UpdateUI",
					Enumeration.broadcastStatus.RestoreInit);
			LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> restoreMap = null;
			try {
				restoreMap = getFilesListing();
			} catch (CustomExceptions e) {
				// getFilesListing has already set eDownloadStatus, and the finally block still
				// runs the finalize step.
				return;
			}
			// Skips the download if the listing was cancelled or a stop arrived while it ran.
			if (oRestoreFilesManager.eDownloadStatus != Enumeration.DownloadStatus.DownloadStoped && !StopRestore) {
				oRestoreFilesManager.vRestoreFiles(restoreMap);
				oG9Log.i(TAG + " : vRestoreFiles : RestoreListResult = "
						+ oRestoreFilesManager.eDownloadStatus.name());
			}
		} catch (Exception ex) {
			// A NetworkError is kept so the UI shows a network problem; any other status becomes
			// GeneralError, which is broadcast as RestoreFailed.
			if (oRestoreFilesManager != null
					&& oRestoreFilesManager.eDownloadStatus != Enumeration.DownloadStatus.NetworkError) {
				oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
			}
			oG9Log.i(TAG + " : vUploadData : "
					+ oUtility.getErrorMessage(getClass(), ex));
		} finally {
			doFinalizeRestore();
		}
	}

	/**
	 * Success returns the map with status Success. NotBackedUp and TargetIsEmpty return it with
	 * status NotBackedUp and no exception. Every other error sets a status and throws: for
	 * example, NotConnected sets NetworkError, and the caller returns so the finalize step
	 * broadcasts RestoreNetworkError.
	 */
	private LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> getFilesListing() throws CustomExceptions {
		// -- Request file listing, if it fails throw exception
		oFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
		// A bulk listing is requested with an empty path.
		oFileListingManager.sFilePath = "";
		LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> restoreMap = oFileListingManager
				.arListFiles();
		switch (oFileListingManager.enumListingFileError) {
		case Success:
			oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.Success;
			return restoreMap;
		case NotAuthorized:
			oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.AuthenticationError;
			break;
		// An outdated device is reported to the user the same way as a failed authorization.
		case NotLatestDevice:
			oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.AuthenticationError;
			break;
		case NotConnected:
			oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.NetworkError;
			break;
		case NotBackedUp:
		case TargetIsEmpty:
			oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.NotBackedUp;
			return restoreMap;
		case UserCancelled:
			oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.DownloadStoped;
			break;
		case SOAPError:
		case XMLParsingError:
            oRestoreFilesManager.eDownloadStatus = Enumeration.DownloadStatus.Failed;
            break;
		}
		// Reached only by errors that break out of the switch; an error not named there also
		// throws and leaves eDownloadStatus unchanged.
		if (oFileListingManager.enumListingFileError != Enumeration.ListingFileError.Success) {
			throw new CustomExceptions(
					oFileListingManager.enumListingFileError.ordinal(),
					"FileListingManager");
		}
		return restoreMap;
	}

	/**
	 * Same guarded acquire and release as in DeleteService: the isHeld checks make repeat calls
	 * harmless.
	 */
	private void handleWakeLock(boolean isAcquire) {
		if (oWakeLock == null) {
			return;
		}
		synchronized (oWakeLock) {
			if (oWakeLock == null) {
				return;
			}
			if (isAcquire && !oWakeLock.isHeld()) {
				oWakeLock.acquire();
			} else if (!isAcquire && oWakeLock.isHeld()) {
				oWakeLock.release();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (oG9Log != null) {
			oG9Log.i(TAG + " : onLowMemory");
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Failures here are swallowed so that isRunning is still cleared and super.onDestroy
			// still runs.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
			if (oNotificationManager != null) {
				oNotificationManager.vRemoveNotification();
			}
		} catch (Exception e) {  }
		setIsRunning(false);
		super.onDestroy();
	}

	private void doFinalizeRestore() {
		oG9Log.i(TAG + " : doFinalizeRestore : Start ");
		oUtility.SaveUserData(true);
		Enumeration.broadcastStatus Status = Enumeration.broadcastStatus.NotSet;
		if (oRestoreFilesManager != null) {
			// RestoreJobCompleted and NotBackedUp count as success; a status not listed here, such
			// as Success, leaves NotSet.
			switch (oRestoreFilesManager.eDownloadStatus) {
			case RestoreJobCompleted:
			case NotBackedUp:
				Status = Enumeration.broadcastStatus.RestoreSuccess;
				oG9SharedPreferences.SetIntPreferences("RestoreStatus",
						Enumeration.RestoreStatus.RestoreDone.ordinal());
				break;
			case NotSet:
			case Failed:
			case GeneralError:
			case EOF:
			case MediaNotMounted:
				Status = Enumeration.broadcastStatus.RestoreFailed;
				break;
			case NetworkError:
				Status = Enumeration.broadcastStatus.RestoreNetworkError;
				break;
			// A user-stopped restore is reported as RestoreStart rather than as a failure.
			case DownloadStoped:
				Status = Enumeration.broadcastStatus.RestoreStart;
                break;
			case AuthenticationError:
				Status = Enumeration.broadcastStatus.AccountExpired;
				break;
			}
			// As in DeleteService, a success with uploads pending becomes UploadStart and carries
			// the pending count as a string.
			if (Status == Enumeration.broadcastStatus.RestoreSuccess
					&& dbHandler.getPendingUploadCount() > 0) {
				String PendingCount = String.valueOf(dbHandler
						.getPendingUploadCount());
				Status = Enumeration.broadcastStatus.UploadStart;
				GSUtilities.sendLocalBroadcast(getApplicationContext(),
						"com.obrono.glock.UpdateUI", Status, PendingCount);
			} else {
				GSUtilities.sendLocalBroadcast(getApplicationContext(),
						"com.obrono.glock.UpdateUI", Status);
			}
		}
		handleWakeLock(false);
		// Nulling the lock makes later handleWakeLock calls return early.
		oWakeLock = null;
		oUtility.stopService(RestoreService.class);
		oG9Log.i(TAG + " : doFinalizeRestore : End ");
	}

	/**
	 * Acts only on RestoreStop: it raises the static flag, cancels any listing request in progress
	 * and sets the manager's own stop flag, so both phases see the stop.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Broadcasts without extras carry no Status and are ignored.
			if (bundle != null && bundle.size() > 0) {
				Enumeration.broadcastStatus Status = (Enumeration.broadcastStatus) intent.getSerializableExtra("Status");
				switch (Status) {
				case RestoreStop:
					StopRestore = true;
					if(oFileListingManager != null){ oFileListingManager.vCancelRequest(); }
					oRestoreFilesManager.StopRestore = true;
					break;
				}
			}
		}
	};
}
