/*
 * Coordinates hiding, unhiding, deleting and sharing of gallery items, and keeps the background
 * auto-hide service in step with the list of locked folders. The public hide entry points all end
 * in validateBeforeHideUnhide. It rejects an empty selection, or a request made while a restore or
 * delete service is busy. Otherwise it records the batch in the static lastProcessedItems map and
 * hands off to a worker thread that stops any running HideUnHideService, writes the batch to the
 * pending-lock table and starts the service with the operation flags as extras. Progress dialogs
 * are driven by local broadcasts, and SD card checks, dialogs and sharing only happen when the
 * context is a BaseActivity.
 */
package com.obrono.gallery.Managers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.HideUnHideService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.LockedDirs.AutoHideService;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.FileUtil;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.timeline.IntentUtils;
import com.obrono.glock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HideUnHideManager {

    private Context mContext;
    public TagsDBHandler mTagsDBHandler;

    private FileCacheUtility mFileCacheUtility;

    /**
     * Created lazily by CheckAutoLockService and reused for every later start of AutoHideService
     * from this instance.
     */
    Intent mServiceIntent = null;

    String sPathInternalSdCard="",sPathExternalSdCard="";
    /**
     * The constructor takes entries 0 and 1 as the internal and external storage roots, so the
     * list must hold at least two paths or construction throws.
     */
    ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();

    /**
     * Static, so every instance shares it. Each accepted batch clears and refills it, keyed by the
     * base64 file name, in selection order. A duplicate key replaces the earlier item but keeps
     * its original position.
     */
    private static LinkedHashMap<String, PSObject> lastProcessedItems = new LinkedHashMap<>();

    public HideUnHideManager(Context context) {
        mContext = context;
        mTagsDBHandler = new TagsDBHandler(mContext);

        sPathInternalSdCard = MountsPaths.get(0);
        sPathExternalSdCard = MountsPaths.get(1);
        mFileCacheUtility = FileCacheUtility.getInstance(context);
    }

    /**
     * Asks a broadcast receiver to request SD card access, passing whether the old KitKat flow
     * applies.
     */
    private void showSDCardPermissionDialog(boolean mIsHide, boolean isAutoHide, boolean isKitKat) {
        if (!isAutoHide)
            showProgressDialog(mIsHide, isAutoHide,false);

        Intent sdIntent = new Intent("glock.broadcast.sdcard.permission");
        sdIntent.putExtra("isKitKat", isKitKat);
        mContext.sendBroadcast(sdIntent);
    }

    /**
     * Only isAutoHide changes anything. When it is true, the auto-lock notification broadcast is
     * sent; otherwise the call does nothing.
     */
    private void showProgressDialog(boolean mIsHide, boolean isAutoHide, boolean showdialog) {

        if (isAutoHide) {
            Intent i = new Intent("glock.broadcast.autolock.notification");
            mContext.sendBroadcast(i);
        }
    }

    //region AutoHide
    public void CheckAutoLockService(boolean newDirAdded) {
        if (mTagsDBHandler == null)
            mTagsDBHandler = new TagsDBHandler(mContext);

        int mlockDirsCount = 0;

        // The count of locked folders from the tags database decides below whether AutoHideService
        // should run.
        mlockDirsCount = mTagsDBHandler.getHiddenDirPathsList().size();


        // Branches are tested in order and only the first match acts. Locked folders with no
        // running service start it. A running service with no locked folders is told to stop by
        // broadcast. A newly added folder starts it even if the count reads 0. A running service
        // with no hide/unhide in progress gets a media-store rescan broadcast. Example: count 0,
        // service stopped, newDirAdded true skips the first two branches and starts the service in
        // the third.
        if (!isAutoLockServiceRunning() && (mlockDirsCount != 0)) {
            if (mServiceIntent == null)
                mServiceIntent = new Intent(mContext, AutoHideService.class);

            mContext.startService(mServiceIntent);
        } else if (isAutoLockServiceRunning() && (mlockDirsCount == 0)) {
            Intent sdIntent = new Intent("glock.broadcast.stop.autolock.service");
            mContext.sendBroadcast(sdIntent);
        } else if (newDirAdded && !isAutoLockServiceRunning()) {
            if (mServiceIntent == null)
                mServiceIntent = new Intent(mContext, AutoHideService.class);

            mContext.startService(mServiceIntent);
        } else if (isAutoLockServiceRunning() && !HideUnHideService.isServiceRunning()) {
            Intent i = new Intent("glock.broadcast.mediastore.scanner");
            mContext.sendBroadcast(i);
        }
    }

    /**
     * Stops the service only if ActivityManager currently lists it.
     */
    public void stopAutoLockService() {
        if (isAutoLockServiceRunning())
            mContext.stopService(new Intent(mContext, AutoHideService.class));
    }

    private boolean isAutoLockServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares each running service's class name with AutoHideService, asking for up to
        // Integer.MAX_VALUE entries so none is cut off.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AutoHideService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //endregion

    public void share(ArrayList<Uri> mFileList) {
        // Sharing needs a BaseActivity for the image loader, event tracking and
        // startActivityForResult, so any other context makes this a no-op.
        if (mContext instanceof BaseActivity) {
            // Set before the chooser opens so that coming back from the share target does not show
            // the lock pattern.
            MyApplication.DoNotShowLockPatternOnReturn = true;
            ((BaseActivity) mContext).mImageLoader.pause();
            ((BaseActivity) mContext).startTrackEvent(R.string.event_name_share);
            boolean hasImages = false;
            boolean hasVideos = false;
            ArrayList<Uri> mShareList = new ArrayList<>();
            // for multiple files
            for (Uri file : mFileList) {
                // Each flag stops being re-checked once true, so a mixed list ends with both flags
                // set and the share intent can pick its type from them.
                if (!hasVideos) hasVideos = G9Utility.getInstance(mContext).isVideo(file.toString());
                if (!hasImages) hasImages = G9Utility.getInstance(mContext).isPhoto(file.toString());
                mShareList.add(file);

            }
            Intent shareIntent = IntentUtils.shareFiles(mShareList, hasImages, hasVideos, false, mContext);
            shareIntent.putExtra("fromGlock", "");
            ((BaseActivity) mContext).startActivityForResult(
                    Intent.createChooser(shareIntent, mContext.getString(R.string.dialog_title_share)), 999);
        }
    }

    //region UnHide Automated
    public void HideUnHideAUTO(ArrayList<PSObject> mFileList) {
        // Auto mode always hides, never imports or shares, and goes straight to the private path,
        // skipping the SD card permission check.
        HideUnhide(mFileList, true, false, false, true);
    }
    //endregion

    //region HideUnHide Normal
    public void HideUnHideNormal(ArrayList<PSObject> mFileList, boolean mIsHide, boolean mIsImport, boolean mIsForShare) {
        boolean containsExternal = false;
        if (mContext instanceof BaseActivity) {
            // Any single external file is enough to need SD card permission for the whole batch.
            for (PSObject mFile : mFileList) {
                if (mFile.isExternalFile()) {
                    containsExternal = true;
                }
            }
            // When the helper returns true, the permission request has been shown instead, so the
            // already-opened progress dialog is dismissed and nothing is processed.
            if (containsExternal && AppUtil.showSdCardPermissionDialog(mContext, ((BaseActivity) mContext).documentPikerUtil)) {
                forceDismissHideUnhideDialog();
                return;
            }
        }

        HideUnhide(mFileList, mIsHide, mIsImport, mIsForShare, false);

    }
    //endregion

    //region HideUnHide Public Method
    public void HideUnhide(PSObject mFile, boolean mIsHide, boolean mIsImport, boolean mIsForShare) {

        // Checks the single item up front. HideUnHideNormal runs the same external-file check
        // again on the wrapped list.
        if (mContext instanceof BaseActivity && mFile.isExternalFile() && AppUtil.showSdCardPermissionDialog(mContext, ((BaseActivity) mContext).documentPikerUtil)) {
            forceDismissHideUnhideDialog();
            return;
        }

        ArrayList<PSObject> mFileList = new ArrayList<>();
        mFileList.add(mFile);
        HideUnHideNormal(mFileList, mIsHide, mIsImport, mIsForShare);

    }
    //endregion

    //region Private Methods

    private void HideUnhide(ArrayList<PSObject> mFileList, boolean mIsHide, boolean mIsImport, boolean mIsForShare, boolean isAutoHide) {
        validateBeforeHideUnhide(mFileList, mIsHide, mIsImport, mIsForShare, isAutoHide);
    }

    private void validateBeforeHideUnhide(ArrayList<PSObject> mFilesList, boolean mIsHide, boolean mIsImport, boolean mIsForShare, boolean isAutoHide) {
        // An empty selection only shows a toast; no broadcast or service is started.
        if (mFilesList.size() == 0) {
            Toast.makeText(mContext, R.string.toast_there_are_no_items_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        // A restore, by its static flag or the running-service list, or a running DeleteService
        // blocks a new batch, so two file operations never run together.
        if (RestoreService.isIsRunning()
                || GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())
                || GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())
                || GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
            Toast.makeText(mContext, R.string.please_wait_for_current_process, Toast.LENGTH_SHORT).show();
            return;
        }

        // After this the map reflects only the batch about to be queued.
        lastProcessedItems.clear();
        for (PSObject mFile : mFilesList)
            lastProcessedItems.put(mFile.getFileNameBase64(), mFile);
        startHideUnhideNormal(mFilesList, mIsHide, mIsImport, mIsForShare, isAutoHide);

    }

    private void startHideUnhideNormal(final ArrayList<PSObject> mFilesToProcess, final boolean mIsHide, final boolean mIsImport, final boolean mIsForShare, final boolean isAutoHide) {
        // Wait until any running hide/unhide service has stopped before starting a new one
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 200 ms, setting the cancel flag and asking the old service to stop
                // each time, until it reports not running. Exceptions, including an interrupted
                // sleep, are printed and the loop keeps waiting.
                while (HideUnHideService.isServiceRunning()) {
                    try {
                        HideUnHideService.setCancelled(true);
                        mContext.stopService(new Intent(mContext, HideUnHideService.class));
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                LockDBHandler mDBHandler = new LockDBHandler(mContext, "GLockDB");
                mDBHandler.open();
                mDBHandler.vOpenDBConnection();
                // Pending rows are cleared before the new batch is written, so the service reads
                // only this batch. mIsImport is stored with the rows.
                mDBHandler.clearAllPendingLockFiles();
                mDBHandler.addFilesToLockPendingTable(mFilesToProcess, mIsImport);

                Intent serviceIntent = new Intent(mContext, HideUnHideService.class);
                // The service reads these extra keys, so renaming one here silently falls back to
                // whatever default the service uses.
                serviceIntent.putExtra("IsHidingFiles", mIsHide);
                serviceIntent.putExtra("isImportingFilesKey", mIsImport);
                serviceIntent.putExtra("isSharingFilesKey", mIsForShare);
                serviceIntent.putExtra("AUTO_HIDE_MODE", isAutoHide);
                mContext.startService(serviceIntent);
            }
        }).start();
    }
    //endregion

    public void startHideUnhideDialog(boolean isHide) {
        // All counters are zero and isFinished is false, which opens or resets the progress
        // dialog. Being a local broadcast, it only reaches receivers in this process.
        Intent updateProgressIntent = new Intent("UI_BROADCAST_ACTION_INTENT_FILTER");
        updateProgressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateProgressIntent.putExtra("HIDEUNHIDE_BROADCAST_TYPE", "BROADCAST_HIDE_UNHIDE_PROGRESS");
        updateProgressIntent.putExtra("mProcessedFilesCount", 0);
        updateProgressIntent.putExtra("mProcessedFilesError", 0);
        updateProgressIntent.putExtra("mTotalFilesInOperation", 0);
        updateProgressIntent.putExtra("mTotalBytesProcessed", 0);
        updateProgressIntent.putExtra("mTotalFilesBytes", 0);
        updateProgressIntent.putExtra("mTotalFilesPercentage", 0L);
        updateProgressIntent.putExtra("is_hidding_operation", isHide);
        updateProgressIntent.putExtra("isFinished", false);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateProgressIntent);
    }

    /**
     * Same zeroed payload as startHideUnhideDialog, but with isFinished true and
     * Dismiss_Dialog_without_Action true, so the dialog closes without running its finish action.
     */
    public void forceDismissHideUnhideDialog() {
        Intent updateProgressIntent = new Intent("UI_BROADCAST_ACTION_INTENT_FILTER");
        updateProgressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateProgressIntent.putExtra("HIDEUNHIDE_BROADCAST_TYPE", "BROADCAST_HIDE_UNHIDE_PROGRESS");
        updateProgressIntent.putExtra("mProcessedFilesCount", 0);
        updateProgressIntent.putExtra("mProcessedFilesError", 0);
        updateProgressIntent.putExtra("mTotalFilesInOperation", 0);
        updateProgressIntent.putExtra("mTotalBytesProcessed", 0);
        updateProgressIntent.putExtra("mTotalFilesBytes", 0);
        updateProgressIntent.putExtra("mTotalFilesPercentage", 0L);
        updateProgressIntent.putExtra("IS_SHARE_OPERATION", false);
        updateProgressIntent.putExtra("Dismiss_Dialog_without_Action", true);
        updateProgressIntent.putExtra("is_hidding_operation", false);
        updateProgressIntent.putExtra("isFinished", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateProgressIntent);
    }

    //region File Delete
    public void deleteFiles(final ArrayList<PSObject> mFiles) {

        // The Handler binds to the calling thread's Looper, so the caller needs one. The files are
        // deleted on a worker thread; the dialog shows meanwhile and is removed after all deletions.
        final Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).vShowProgressDialog(mContext.getString(R.string.deletingFiles), false);
                }
            }
        });

        // Created on the calling thread and used only inside the worker thread below.
        final LockDBHandler mDBHandler = new LockDBHandler(mContext, "GLockDB");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mFiles.isEmpty()) {
                    for (PSObject mFile : mFiles) {
                        // Both paths are rewritten with replaceStoragePathWithVariable before use,
                        // and the results are stored back into the caller's objects. The rewritten
                        // hidden path is also the key for the database delete.
                        mFile.setFilePath(AppUtil.replaceStoragePathWithVariable(mFile.getFilePath(), false));
                        mFile.setHiddenPath(AppUtil.replaceStoragePathWithVariable(mFile.getHiddenPath(), false));
                        // The hidden-files row is removed only when the file is gone and the item
                        // was hidden. Failed deletions keep their rows, and visible files have no
                        // row here.
                        if (deleteFile(mFile)) {
                            if (mFile.isHidden()) {
                                mDBHandler.vOpenDBConnection();
                                mDBHandler.vDeleteFile(mFile.getHiddenPath(), LockDBHandler.TableType.HIDDENFILES);
                            }
                        }
                    }
                }

                // Posted after the loop, so the dialog goes away only once every file has been
                // attempted.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext instanceof BaseActivity) {
                            ((BaseActivity) mContext).vRemoveProgressDialog();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true when the target file no longer exists, whether it was already missing or
     * FileUtil removed it. Any exception is printed and yields false.
     */
    private boolean deleteFile(PSObject mFile) {
        boolean isFileDeleted = false;
        try {
            // The lock timer is cancelled before each deletion.
            LockTimerManager.getInstance(mContext).cancelTimer();

            mFileCacheUtility.deleteFileCache(mFile);

            String filePath;
            // Hidden items are deleted at their hidden location, and visible items at their
            // original path.
            if (mFile.isHidden())
                filePath = mFile.getHiddenPath();
            else
                filePath = mFile.getFilePath();

            File file = new File(filePath);
            if (!mFile.isHidden()) {
                // Visible files also lose their MediaStore entry, looked up by exact path. If no
                // entry matches, the ID is 0 and the URI ends in /0.
                Uri fileUri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + getImageIDFromLocalDB(file.getPath()));
                mContext.getContentResolver().delete(fileUri, null, null);
            }

            if (!file.exists()) {
                isFileDeleted = true;
            } else {
                isFileDeleted = FileUtil.deleteFile(file);
                if (!isFileDeleted) {
                    isFileDeleted = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFileDeleted;
    }

    /**
     * The path must match exactly, and the first row wins. Returns 0 when nothing matches,
     * because getInt on an empty cursor throws and the exception is caught.
     */
    private int getImageIDFromLocalDB(String sFilePath) {
        int imageId = 0;
        Cursor cursorImages = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] imagesProjection = {MediaStore.Images.ImageColumns._ID};
            String Selection = MediaStore.Images.ImageColumns.DATA + " = ?";
            String[] selectionArgs = {sFilePath};
            cursorImages = mContext.getContentResolver().query(uri, imagesProjection, Selection, selectionArgs, null);
            cursorImages.moveToFirst();
            imageId = cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Images.Media._ID));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursorImages);
        }
        return imageId;
    }
    //endregion

    public LinkedHashMap<String, PSObject> getLastProcessedItems() {
        // The field is initialised at load and only cleared, never reassigned, so this returns the
        // shared static map itself. Callers see it change when the next batch starts.
        return lastProcessedItems != null ? lastProcessedItems : new LinkedHashMap<String, PSObject>();
    }
}
