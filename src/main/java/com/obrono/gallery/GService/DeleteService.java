/*
 * Runs one delete pass for each start intent. It reads the files marked pending-delete from the
 * local lock database, hands them to DeleteFilesManager, and, when the batch result is Success,
 * removes the rows of files whose individual delete response is 0. DeleteFiles holds a partial
 * wake lock for the whole pass, and its finally block always calls doFinalizeDelete. That method
 * turns the manager's enumDeleteFiles into a UI broadcast, releases and drops the wake lock, and
 * stops the service. The manager's alFileInfo list is shared state: it is filled before
 * vDeleteFiles and read back afterwards.
 */
package com.obrono.gallery.GService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Managers.DeleteFilesManager;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockDBHandler;

import java.util.ArrayList;

public class DeleteService extends IntentService {

	private final String TAG = "DeleteService";
	private G9Utility oUtility;
	public Enumeration.DeleteFilesError enumDeleteFiles;
	private DeleteFilesManager oDeleteFilesManager;
	private G9Log oG9Log;
	/**
	 * Partial wake lock created in onCreate, held only while DeleteFiles runs, then released and
	 * set to null in doFinalizeDelete.
	 */
	private PowerManager.WakeLock oWakeLock;
	private LockDBHandler dbHandler;

	public DeleteService() {
		// IntentService needs a name for its worker thread, so the class name is passed.
		super(DeleteService.class.getName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// DeleteFiles catches its own errors, so this catch only guards anything that escapes it
		// and keeps the worker thread alive.
		try {
			DeleteFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		oG9Log = new G9Log(this.getClass());
		oUtility = G9Utility.getInstance(this);
		oDeleteFilesManager = new DeleteFilesManager(this);
		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		oWakeLock = mgr
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeleteService");
		dbHandler = new LockDBHandler(getApplicationContext(), "GLockDB");
	}

	private void DeleteFiles() {
		try {
			oG9Log.i(TAG + " : DeleteFiles Start ");
			// The database must be open before getPendingDelete here and before deleteFile in
			// validateResponseOnSuccess.
			dbHandler.open();
			
			// The lock is taken before any work so the CPU stays awake until doFinalizeDelete
			// releases it.
			handleWakeLock(true);
			GSUtilities.sendLocalBroadcast(getApplicationContext(),
					"com.obrono.glock.UpdateUI",
					Enumeration.broadcastStatus.DeletingFiles);
			
			ArrayList<FileInfo> DeleteList;
			DeleteList = dbHandler.getPendingDelete();
			
			oG9Log.i(TAG + " : DeleteFiles : DeleteListCount = "
						+ DeleteList.size());
			// The pending rows are appended to the manager's own list; vDeleteFiles works on that
			// list, and the same list is then checked file by file.
			oDeleteFilesManager.alFileInfo.addAll(DeleteList);
			oDeleteFilesManager.vDeleteFiles();
			oG9Log.i(TAG + " : DeleteFiles : " + "DeleteListResult = "
					+ oDeleteFilesManager.enumDeleteFiles.name());
			
			// Any result other than Success leaves every pending row in the table.
			switch (oDeleteFilesManager.enumDeleteFiles) {
			case Success:
				validateResponseOnSuccess(oDeleteFilesManager.alFileInfo);
				break;
			default:
				break;
			}
			return;
		} catch (Exception ex) {
			// An exception forces the result to Failed so doFinalizeDelete broadcasts
			// DeleteFailed.
			oDeleteFilesManager.enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			oG9Log.i(TAG + " : DeleteFiles : ", ex);
			return;
		} finally {
			// Runs after either return, so the broadcast, the lock release and the stop happen
			// exactly once per pass.
			doFinalizeDelete();
		}
	}

	/**
	 * The isHeld checks keep acquire and release balanced, so a second acquire or a release of an
	 * unheld lock does nothing.
	 */
	private void handleWakeLock(boolean shouldAcquire) {
		if (oWakeLock == null) {
			return;
		}
		synchronized (oWakeLock) {
			if (oWakeLock == null) {
				return;
			}
			if (shouldAcquire && !oWakeLock.isHeld()) {
				oWakeLock.acquire();
			} else if (!shouldAcquire && oWakeLock.isHeld()) {
				oWakeLock.release();
			}
		}
	}

	/**
	 * A delete response of 0 counts as done. For example, responses 0, 0 and 5 remove two rows and
	 * keep one pending.
	 */
	private void validateResponseOnSuccess(ArrayList<FileInfo> fileInfos) {
		for (FileInfo fileInfo : fileInfos) {
			if (fileInfo.getDeleteResponse() == 0) {
				dbHandler.deleteFile(fileInfo,LockDBHandler.TableType.DELETEPENDING,false);
				oG9Log.i(TAG + " : validateResponseOnSuccess : "
						+ fileInfo.getFileName()
						+ " Deleted Successfully, Removed From Pending Upload DB");
			}
		}
	}

	private void doFinalizeDelete() {
		oG9Log.i(TAG + " : doFinalizeDelete : Start ");
		oUtility.SaveUserData(true);
		Enumeration.broadcastStatus Status = Enumeration.broadcastStatus.NotSet;
		// If the manager is null, no status is broadcast; the lock is still released and the
		// service stopped.
		if (oDeleteFilesManager != null) {

			// Success, Failed and NotConnected map to their own statuses; any other value leaves
			// Status at NotSet.
			switch (oDeleteFilesManager.enumDeleteFiles) {
			case Success:
				Status = Enumeration.broadcastStatus.DeleteSuccess;
				break;
			case Failed:
				Status = Enumeration.broadcastStatus.DeleteFailed;
				break;
			case NotConnected:
				Status = Enumeration.broadcastStatus.DeleteNetworkError;
				break;
			}
			// After a successful delete with uploads pending, the UI is told to start uploading,
			// and the count goes along as a string. For example, 4 pending becomes UploadStart
			// with "4".
			if (Status == Enumeration.broadcastStatus.DeleteSuccess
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
		// With the field null, any later handleWakeLock call returns at once.
		oWakeLock = null;
		oUtility.stopService(DeleteService.class);
		oG9Log.i(TAG + " : doFinalizeBackup : End ");
	}
}
