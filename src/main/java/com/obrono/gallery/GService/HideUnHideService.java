/*
 * Runs a background job that takes every pending entry from the lock database and moves each file
 * between its visible location and a hidden copy under the internal ".GLock" folder, or into a
 * share cache or import location. It keeps the lock, tags and local media databases, MediaStore
 * and the thumbnail cache in step with each move. onStartCommand reads the mode flags and starts a
 * worker thread, which calls prepareForHideUnhide, then hideUnHideFiles, then
 * processFileHideUnhide, copyFileWithHideUnhide and WriteWithHideUnHide for each file, and finally
 * finalizeHideUnhide and hideUnhideFinished. Byte and file counters held in fields feed throttled
 * local broadcasts and, in auto-hide mode, a notification. The static mIsCancel flag stops the
 * work between files and between copy chunks.
 */
package com.obrono.gallery.GService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Managers.LockTimerManager;
import com.obrono.gallery.Managers.TagsDBHandler;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileChecker;
import com.obrono.gallery.Utility.FileUtil;
import com.obrono.gallery.Utility.FileUtils;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LocalMediaDBHandler;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.Utility.MediaStoreUtil;
import com.obrono.gallery.Utility.VersionUtil;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.glock.R;
import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A started, unbound service. All per-run state lives in instance fields written by the worker
 * thread. That state is not reset between starts, apart from the cancel flag and the mode flags
 * whose extras are present.
 */
public class HideUnHideService extends Service {
	
    /**
     * Shared between the UI and the worker thread. It is read before each file, before each 64 KB
     * chunk and before each progress broadcast. Setting it to true ends the run after the current
     * chunk.
     */
    public static boolean mIsCancel = false;
    
    /**
     * Lets other components request or clear cancellation. onDestroy also clears the flag one
     * second after the service stops.
     */
    public static void setCancelled(boolean isCancel) {
        mIsCancel = isCancel;
    }

    /**
     * Filled from the storage mount list in onStartCommand. Path prefixes are compared against
     * these values to decide internal versus SD-card placement.
     */
    String sPathInternalSdCard = "";
    String sPathExternalSdCard = ""; // 0 is Internal, 1 is External

    /**
     * Static and only ever reset to 0 here, when the auto-lock notification is built or cancelled.
     */
    private static float progressPercentage;
    boolean isFinished = false;
    public G9Utility mUtility;
    G9SharedPreferences mSharedPreferences;
    public static final String AUTO_HIDE_MODE = "AUTO_HIDE_MODE";
    public static final String NORMAL_HIDE_MODE = "NORMAL_HIDE_MODE";
    public static final String IsHidingFilesKey = "IsHidingFiles";
    public static final String isImportingFilesKey = "isImportingFilesKey";
    public static final String isSharingFilesKey = "isSharingFilesKey";
    protected final String FILE_PROGRESS_COUNT = "(%d/%d)";
    boolean startedInAutoHideMode=false;
    boolean isHidingFiles =false;
    boolean isImportingFiles =false;
    boolean isSharingFiles =false;
    public LocalMediaDBHandler mLocalMediaDBHandler;
	public TagsDBHandler mTagsDBHandler;

    /**
     * Fixed id, so every auto-lock update replaces the same notification and the final cancel
     * removes it.
     */
    private int mNotificationId = 4317;
    private static NotificationManager autoNotiManager;
    private NotificationCompat.Builder autoNotification;
    /**
     * Success, failure and total counts, plus processed and expected byte totals. Progress
     * broadcasts and the notification read these as the worker thread updates them.
     */
    long mSuccessFilesCount = 0;
    long mFailedFilesCount = 0;
    long mTotalFilesCount = 0;
    long mTotalBytesProcessed = 0;
    long mTotalFilesSize = 0;
    /**
     * Time of the last throttled progress broadcast, used to space broadcasts at least 300 ms
     * apart.
     */
    long lastBroadcastTime=0;

    Context mContext;
    boolean mIsContainsSdcardFiles = false;
    LockDBHandler lockDbHandler;
    private PowerManager.WakeLock wakeLock;
    public ImageLoader mImageLoader;
    /**
     * Set when a share run starts, and used as the folder name under the share cache. This keeps
     * each share batch in its own directory.
     */
    long mShareTimeStamp=0;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens the lock database and reads the mount paths, with index 0 as internal and index 1 as
     * external. It makes sure the internal ".GLock" folder exists and marks the service as
     * running. Then it starts the worker thread and returns START_NOT_STICKY, so the system does
     * not restart the job after the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int nSTtartId) {
    	mIsCancel=false;
    	mContext = this;
        mUtility = G9Utility.getInstance(mContext);
        mImageLoader = mUtility.getImageLoader();
        mLocalMediaDBHandler = new LocalMediaDBHandler(mContext);
        mTagsDBHandler = new TagsDBHandler(mContext);
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();
        lockDbHandler=new LockDBHandler(mContext, "GLockDB");
        lockDbHandler.open();
        lockDbHandler.vOpenDBConnection();

        // Assumes the mount list always has at least two entries. The external entry may be empty,
        // and later checks test it with isNullOrEmpty.
        sPathInternalSdCard = MountsPaths.get(0);
        sPathExternalSdCard = MountsPaths.get(1);

		File dir = new File(sPathInternalSdCard + "/.GLock");
		dir.mkdir();
        setRunning(true);
        
        // Each mode flag is only overwritten when its extra is present. Otherwise the value left
        // from an earlier start of the same instance stays in effect.
        if (intent.getExtras() != null && intent.getExtras().containsKey(AUTO_HIDE_MODE)) {
        	startedInAutoHideMode = intent.getBooleanExtra(AUTO_HIDE_MODE, false);
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey(IsHidingFilesKey)) {
        	isHidingFiles = intent.getBooleanExtra(IsHidingFilesKey, false);
        }
        
        if (intent.getExtras() != null && intent.getExtras().containsKey(isImportingFilesKey)) {
        	isImportingFiles = intent.getBooleanExtra(isImportingFilesKey, false);
        }
        
        if (intent.getExtras() != null && intent.getExtras().containsKey(isSharingFilesKey)) {
        	isSharingFiles = intent.getBooleanExtra(isSharingFilesKey, false);
        	// The timestamp is taken at start, so every file of this share run lands in the same
        	// cache subfolder.
        	mShareTimeStamp = System.currentTimeMillis();
        }
        // Cancels the lock timer so the running job is not cut off by an automatic app lock.
        LockTimerManager.getInstance(mContext).cancelTimer();
        
        // The file work runs off the main thread. The pending list is read from the database
        // inside the thread, after all flags above are set.
        Thread hideunhideThread = new Thread(new Runnable() {

            public void run() {
                ArrayList<FileInfo> mFilesToHideUnhide = getFilesToBeProcessed();
                prepareForHideUnhide(mFilesToHideUnhide);
            }
        });        
        hideunhideThread.start();
        
        return Service.START_NOT_STICKY;
    }

   /**
    * Clears the running flag immediately. The cancel flag is cleared one second later on the main
    * looper, so a worker still finishing a chunk can still see the cancel request.
    */
   @Override
   public void onDestroy() {
	   setRunning(false);
	   // Reset the cancel flag shortly after the service stops
	   new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	setCancelled(false);
		    }
		}, 1000);
       super.onDestroy();
   }
    
    /**
     * Returns the queued entries from the lock database. hideUnHideFiles removes each entry after
     * processing it, whatever the outcome.
     */
    private ArrayList<FileInfo> getFilesToBeProcessed() {

        return lockDbHandler.getPendingLockFiles();
    }

    /**
     * First pass over the queue, run before any copying. It sums the expected output size so byte
     * progress has a denominator, notes whether any file is on the SD card, and sets the total
     * count. A null list leaves the total at 0.
     */
    private void prepareForHideUnhide(ArrayList<FileInfo> mFilesToHideUnhide) {
    	
        if (mFilesToHideUnhide != null && mFilesToHideUnhide.size() > 0) {
            for (FileInfo oFileInfo : mFilesToHideUnhide) {
            	String sFilePath = "";
            	if(isHidingFiles){
            		 sFilePath =oFileInfo.getFileAbsolutePath();
            		 // A hidden copy is 11 bytes longer than its source. For example, a 1000-byte
            		 // photo counts as 1011 bytes when hiding.
            		 mTotalFilesSize = mTotalFilesSize + (new File(AppUtil.replaceStoragePathWithVariable(oFileInfo.getFilePath(),false)).length() +11);

            	}
            	else
            	{
            		 sFilePath =oFileInfo.getFileHiddenPath();
            		 // Unhiding drops the 11 extra bytes, so a 1011-byte hidden file counts as
            		 // 1000 bytes.
            		 mTotalFilesSize = mTotalFilesSize + (new File(AppUtil.replaceStoragePathWithVariable(oFileInfo.getFileHiddenPath(),false)).length() -11);

            	}
                // Because && binds tighter than ||, both alternatives require a non-empty external
                // storage path. A path then counts as SD-card when it starts with the variable
                // form or the real external path.
                if (!GSUtilities.isNullOrEmpty(AppUtil.getExternalStoragePath()) && sFilePath.startsWith("$ExternalStorage$")|| !GSUtilities.isNullOrEmpty(AppUtil.getExternalStoragePath()) && sFilePath.startsWith(AppUtil.getExternalStoragePath())) {
                	mIsContainsSdcardFiles = true;
                }
            }
        }
        // Only the count is taken here. The loop in hideUnHideFiles still iterates the list passed
        // on.
        if (mFilesToHideUnhide != null) {
            mTotalFilesCount = mFilesToHideUnhide.size();
        }

        hideUnHideFiles(mFilesToHideUnhide);
    }

    /**
     * Process-wide flag that other components query with isServiceRunning.
     */
    private static boolean isRunning = false;

    public static void setRunning(boolean mIsRunning) {
        isRunning = mIsRunning;
    }

    public static boolean isServiceRunning() {
        return isRunning;
    }

    /**
     * Chooses how the Base64 file name is derived. If either the absolute or the virtual path
     * contains "$ExternalStorage$" (case-insensitive), the file is treated as external and named
     * from its virtual path. Otherwise the caller's internal/external choice is used with the
     * current path. The reassigned parameter does not change the caller's variable.
     */
    private void generateBase64(boolean bIsInternalMemory, FileInfo currentFileInfo) {

            if (currentFileInfo.getFileAbsolutePath().toLowerCase().contains("$ExternalStorage$".toLowerCase()) ||
                    currentFileInfo.getFileVirtualPath().toLowerCase().contains("$ExternalStorage$".toLowerCase())) {
                bIsInternalMemory = false;
                currentFileInfo.generateFileNameBase64FromVirtualPath(
                        mUtility.sAppendFolderTypeAccordingToExt(bIsInternalMemory, GSUtilities.sGetFileExtension(currentFileInfo.getFileAbsolutePath().toLowerCase(Locale.US)), true), bIsInternalMemory, sPathExternalSdCard, sPathInternalSdCard);

            } else {
                currentFileInfo.generateFileNameBase64(
                        mUtility.sAppendFolderTypeAccordingToExt(bIsInternalMemory, GSUtilities.sGetFileExtension(currentFileInfo.getFileAbsolutePath().toLowerCase(Locale.US)), true), bIsInternalMemory, sPathExternalSdCard, sPathInternalSdCard);
            }

    }

   /**
    * Main loop. It announces auto-hide mode, stops a running upload service, and processes each
    * file until cancelled. It counts successes and failures and rescans finished paths so the
    * media index reflects the moves. It then calls finalizeHideUnhide, which calls stopSelf, and
    * afterwards hideUnhideFinished sends the final broadcast.
    */
   private void hideUnHideFiles(ArrayList<FileInfo> mFileList) {
       if(startedInAutoHideMode){
           Intent i = new Intent("glock.broadcast.autolock.notification");
           this.mContext.sendBroadcast(i);
       }
       
       // Uploading and hiding must not run at once. The upload service is asked to stop here, and
       // finalizeHideUnhide waits for it to exit before restarting it.
       if(GSUtilities.bIsServiceRunning(mContext, UploadService.class.getName())){
    	   GSUtilities.sendLocalBroadcast(
                   mContext, "com.obrono.glock.StopBackup", Enumeration.broadcastStatus.UploadStop, "");
       }
       ArrayList<String> completedFiles = new ArrayList<String>();

        // Cancellation is checked only between files. A file in progress is interrupted inside
        // WriteWithHideUnHide instead.
        for (FileInfo oFileInfo : mFileList) {
            if (mIsCancel) {
                break;
            }

            // On success while hiding, the MediaStore row for the original path is deleted. This
            // keeps the moved file out of other gallery listings.
            if (processFileHideUnhide(oFileInfo)) {
				completedFiles.add(oFileInfo.getFileAbsolutePath());

				if(isHidingFiles){
					// The row id comes from a DATA-column lookup. If no row matches,
					// getImageIDFromLocalDB returns 0.
					Uri fileUri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + getImageIDFromLocalDB(oFileInfo.getFilePath()));
					mContext.getContentResolver().delete(fileUri, null, null);
				}
                mSuccessFilesCount++;
            } else {
                mFailedFilesCount++;
            }

            // The queue entry is removed even after a failure, so a failed file is not retried
            // automatically on the next start.
            lockDbHandler.deletePendingFile(oFileInfo.getFileHiddenPath());

			// The completed list is never cleared. Once it holds more than ten paths, each further
			// file triggers a scan of the whole accumulated list. Shares are never scanned,
			// because their copies live in the cache.
			if(!isSharingFiles && completedFiles.size()>10) {
				MediaScannerConnection.scanFile(mContext.getApplicationContext(), completedFiles.toArray(new String[completedFiles.size()]), null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			}
        }
       
       // Sends one last throttled progress update with the final counts, unless cancelled.
       if (!mIsCancel) {
            publishProgress(false, "");
        }
       
       // Final scan of every moved path, covering runs with ten or fewer files that the in-loop
       // scan did not reach.
       if( !isSharingFiles &&  completedFiles.size()>0)
       MediaScannerConnection.scanFile(mContext.getApplicationContext(),completedFiles.toArray(new String[completedFiles.size()]), null,
               new MediaScannerConnection.OnScanCompletedListener() {
                   public void onScanCompleted(String path, Uri uri) {

                   }
               });
       finalizeHideUnhide(isHidingFiles);
       hideUnhideFinished();
    }

	/**
	 * Looks up the MediaStore Files _ID whose DATA equals the given path. When there is no match,
	 * moveToFirst fails and getInt throws. The exception is caught and 0 is returned. A null
	 * cursor ends the same way.
	 */
	private int getImageIDFromLocalDB(String sFilePath) {
		int imageID = 0;
		Cursor cursorImages = null;
		try {
			String[] imagesProjection = null;
			Uri uri = MediaStore.Files.getContentUri("external");
			imagesProjection = new String[]{MediaStore.Files.FileColumns._ID};
			String Selection = MediaStore.Files.FileColumns.DATA + " = ?";
			String[] selectionArgs = new String[]{sFilePath};
			cursorImages = mContext.getContentResolver().query(uri, imagesProjection, Selection, selectionArgs, null);
			// With an empty result, the getInt call below throws, and the catch leaves imageID at
			// 0.
			cursorImages.moveToFirst();
			imageID = cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Files.FileColumns._ID));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(cursorImages);
		}
		return imageID;
	}

    /**
     * Handles one file end to end. It works out the destination, copies with the header transform,
     * deletes the source and drops stale thumbnails. It then updates the HIDDENFILES,
     * UPLOADPENDING and DELETEPENDING tables, the tags database and the rotation record. It
     * returns true only when both the copy and the source delete succeed; a shared file skips the
     * delete.
     */
    private boolean processFileHideUnhide(FileInfo oFileInfo) {
        boolean mResult = false;

		// Any type other than Photos or Video is re-derived from the extension, so later
		// type-based branches see a consistent value.
		if (oFileInfo.getFileType() != Enumeration.FolderQueryType.Photos.ordinal() && oFileInfo.getFileType() != Enumeration.FolderQueryType.Video.ordinal()) {
			oFileInfo.setFileType(AppUtil.getFileTypeByExtension(oFileInfo.getFileExtention()).ordinal());
		}

        String strDest = "", strDir = "";
        FileInfo LargeVideoThumbFileInfo = null;

        boolean currentFileCopyResult=false;
        int currentFileRotationValue = oFileInfo.getRotation();

			// The rotation value is removed here, but its copy in currentFileRotationValue is
			// written back under the new path near the end of this method.
			mTagsDBHandler.DeleteRotationValue(AppUtil.convertFileInfoToPsObject(oFileInfo));

		try {

            // strDest starts as the parent directory. The absolute path is then swapped for a
            // resolved form, while the untouched original is kept as the virtual path. If any step
            // throws, strDest falls back to the full path.
            strDest = oFileInfo.getFileAbsolutePath().substring(0, oFileInfo.getFileAbsolutePath().lastIndexOf('/'));
            String fixedPath = GSUtilities.replaceStoragePathWithVariable(oFileInfo.getFileAbsolutePath(), false);
			oFileInfo.setFileVirtualPath(oFileInfo.getFileAbsolutePath());
			oFileInfo.setFileAbsolutePath(GSUtilities.checkIfExternalPath(fixedPath));

        } catch (Exception ex) {
            strDest = oFileInfo.getFileAbsolutePath();
            ex.printStackTrace();
        }


        // Hiding without import mirrors the parent folder name under the internal ".GLock" folder.
        if (isHidingFiles) {
			if(!isImportingFiles){
                // Keeps only "/" plus the folder name. For example, ".../DCIM/Camera" becomes
                // "/Camera".
                strDest = strDest.substring(strDest.lastIndexOf('/'));
                strDir = GSUtilities.replaceStoragePathWithVariable(sPathInternalSdCard, false) + "/.GLock" + GSUtilities.replaceStoragePathWithVariable(strDest, false);
                oFileInfo.setFileParent(strDest.substring(1));
				oFileInfo.setFolderFullPath(GSUtilities.replaceStoragePathWithVariable(oFileInfo.getFileAbsolutePath().substring(0, oFileInfo.getFileAbsolutePath().lastIndexOf('/')), false));
				// The hidden name is the original name plus "_" plus (size + 11) plus ".glock".
				// For example, a.jpg of 1000 bytes becomes ".GLock/Camera/a.jpg_1011.glock".
				strDest = strDir + "/" + oFileInfo.getFileName() + "_" + (oFileInfo.getFileSize() + 11) + ".glock";
			}else{
				// An import keeps the resolved path as destination. strDir is that path with its
				// last "/name" part replaced by "/".
				strDest= GSUtilities.replaceStoragePathWithVariable( oFileInfo.getFileAbsolutePath(), false);
				strDir =GSUtilities.replaceStoragePathWithVariable( oFileInfo.getFileAbsolutePath(), false).replace(strDest.substring(strDest.lastIndexOf('/')) , "/") ;
			}
        } else {
            // Unhiding restores into the original parent folder, with two fallbacks when that
            // folder is not under a known mount.
            boolean isSDPathAndSDEmpty = false;
            boolean isPathCorruptedExternal = false;

            strDir = strDest;

            // The folder is outside internal storage and no SD card is mounted. The file is then
            // restored under "GLock_External" on internal storage.
            if (!strDir.startsWith(sPathInternalSdCard) && GSUtilities.isNullOrEmpty(sPathExternalSdCard)) {
                isSDPathAndSDEmpty = true;
            }

            // An SD card is mounted, but the folder is under neither mount. The stored path is
            // then prefixed with the current SD-card path.
            if (!strDir.startsWith(sPathInternalSdCard) && !strDir.startsWith(sPathExternalSdCard) && !GSUtilities.isNullOrEmpty(sPathExternalSdCard)) {
                isPathCorruptedExternal = true;
            }

            if (!GSUtilities.isNullOrEmpty(strDir) && !isSDPathAndSDEmpty) {
                if (isPathCorruptedExternal) {
                    strDest = GSUtilities.replaceStoragePathWithVariable(sPathExternalSdCard + oFileInfo.getFileAbsolutePath(), false);
                    strDir = GSUtilities.replaceStoragePathWithVariable(strDest.substring(0, strDest.lastIndexOf("/")), false);
                } else
                    strDest = oFileInfo.getFileAbsolutePath();
            } else {
                // Keeps the full original path below "GLock_External", so files from different
                // folders do not collide.
                strDest = GSUtilities.replaceStoragePathWithVariable("$InternalStorage$/GLock_External" + oFileInfo.getFileAbsolutePath(), false);
                strDir = GSUtilities.replaceStoragePathWithVariable(strDest.substring(0, strDest.lastIndexOf("/")), false);
            }
        }

        try {
            File destinationfile;

            // Sharing writes a plain copy into the per-run cache folder and records its file URI
            // for sharing. The file path is pointed at the cache copy, so later steps refer to it.
            if (isSharingFiles) {
                String cachePath = GSUtilities.getCacheDirectory() + "/files/s/" + mShareTimeStamp + "/";
				String strFileCachePath = cachePath + oFileInfo.getFileName();
				String strFileCacheURI = Uri.fromFile(new File(strFileCachePath)).toString();
				oFileInfo.setFilePath(strFileCachePath);
				lockDbHandler.addFileToShare(strFileCacheURI);
				destinationfile = new File(strFileCachePath);
                strDest = oFileInfo.getFilePath();
                strDir = strDest.substring(0 , strDest.lastIndexOf("/"));
            } else if (isImportingFiles) {
				// An import writes to internal storage, keeping the part of the hidden path from
				// ".GLock" onward.
				String fullPath = oFileInfo.getFileHiddenPath();
				fullPath = AppUtil.getInternalStoragePath() + "/" + fullPath.substring(fullPath.indexOf(".GLock"), fullPath.length());
				destinationfile = new File(fullPath);
                strDest = oFileInfo.getFilePath();
                strDir = strDest.substring(0, strDest.lastIndexOf("/"));
            } else {
                destinationfile = new File(strDest);
            }

            // The copy source differs by direction: the visible file when hiding, the hidden file
            // when unhiding.
            if(isHidingFiles){
				currentFileCopyResult=false;
				currentFileCopyResult = copyFileWithHideUnhide(isImportingFiles, isHidingFiles, strDir, new File(AppUtil.replaceStoragePathWithVariable(oFileInfo.getFilePath(),false)), destinationfile, oFileInfo);
			}else{
				currentFileCopyResult=false;
				currentFileCopyResult = copyFileWithHideUnhide(isImportingFiles, isHidingFiles, strDir, new File(AppUtil.replaceStoragePathWithVariable(oFileInfo.getFileHiddenPath(),false)), destinationfile, oFileInfo);
			}

			// A failed copy removes any partial destination. When unhiding, the HIDDENFILES row is
			// dropped only if the hidden file itself is gone, so a failed restore of an existing
			// hidden file keeps its record.
			if (!currentFileCopyResult) {
				if (destinationfile.exists()) {
					delete(strDest);
				}

				// When unhiding, remove the hidden path from DB if the hidden file no longer exists.
				if(!isSharingFiles){
					File hiddenFile = new File(AppUtil.replaceStoragePathWithVariable(oFileInfo.getFileHiddenPath(),
							false));
					if(!isHidingFiles){
						if(!hiddenFile.exists()){
							lockDbHandler.vDeleteFile(oFileInfo.getFileHiddenPath(), LockDBHandler.TableType.HIDDENFILES);
						}
					}
				}
				mResult=false;
			}else{
				mResult=true;
			}
			boolean deleteResult=false;
			// The source is deleted only after a successful copy, so a failed copy never loses the
			// original. A share never deletes anything and counts the delete as done.
			if(!isSharingFiles){
				if (currentFileCopyResult) {
					if (isHidingFiles) {
						deleteResult=delete(oFileInfo.getFilePath());
					} else {
						deleteResult = delete(AppUtil.replaceStoragePathWithVariable(oFileInfo.getFileHiddenPath(), false));
					}
				}
			}else{
				deleteResult=true;
			}

			// A copy that worked but whose source could not be removed still reports failure for
			// this file.
			if(!deleteResult){
				mResult=false;
			}

        } catch (Exception e) {
            mResult = false;
            e.printStackTrace();
        }


        // A file counts as internal unless its absolute path starts with the non-empty SD-card
        // path.
        boolean bIsInternal = false;

            bIsInternal = true;
            if (!GSUtilities.isNullOrEmpty(sPathExternalSdCard) && oFileInfo.getFileAbsolutePath().startsWith(sPathExternalSdCard))
                bIsInternal = false;



        // The large thumbnail of an encrypted video is captured before the cache entries are
        // deleted below. This lets its record be queued for deletion further down.
        if (!isHidingFiles && mUtility.isEncryptedVideo(oFileInfo.getFilePath())) {
            File largethumbFile = DiscCacheUtil.findInCache(oFileInfo.getLargeThumbURL(), mImageLoader.getDiscCache());
            LargeVideoThumbFileInfo = mUtility.generateThumbFileInfoFromCacheForDELETE(oFileInfo, largethumbFile, "l");
        }

        // Old cache thumbnails are keyed by the previous location. They are removed so viewers
        // cannot show them under the new state.
        if(!isSharingFiles) {
			deleteThumb(GSUtilities.replaceStoragePathWithVariable( oFileInfo.getThumbURL(), false));
			deleteThumb(oFileInfo.getLargeThumbURL());
		}

        // Hiding bookkeeping. An import restores the virtual-path-based fields; a normal hide
        // records the .glock path. The HIDDENFILES row is added only after a successful copy.
        if (isHidingFiles){
            //Hiding
			if(isImportingFiles){
				oFileInfo.setFileAbsolutePath( GSUtilities.replaceStoragePathWithVariable(oFileInfo.getFileVirtualPath(), false));
                oFileInfo.setFilePath( GSUtilities.replaceStoragePathWithVariable(oFileInfo.getFilePath(), false));
				oFileInfo.setFolderFullPath(GSUtilities.replaceStoragePathWithVariable(oFileInfo.getFolderFullPath(), false));
				oFileInfo.setFileName( oFileInfo.getFileVirtualPath().substring(oFileInfo.getFileVirtualPath().lastIndexOf('/') + 1));
				}else{
                 oFileInfo.setFileHiddenPath(strDest);
				}
			oFileInfo.setLastDateModified(System.currentTimeMillis());
                if (currentFileCopyResult) {
                    lockDbHandler.vAddFile(oFileInfo, LockDBHandler.TableType.HIDDENFILES, true);
                }

            // A normal hide removes the original through its content URI, or directly for a file
            // URI, but only after a successful copy.
            if (!isImportingFiles) {
                if (currentFileCopyResult) {
					if (ContentResolver.SCHEME_CONTENT.equals(oFileInfo.getFileUri().getScheme())) {
						mContext.getContentResolver().delete(oFileInfo.getFileUri(), null, null);
					}else if (ContentResolver.SCHEME_FILE.equals(oFileInfo.getFileUri().getScheme())) {
						(new File(oFileInfo.getFilePath())).delete();
					}else{
                    mContext.getContentResolver().delete(oFileInfo.getFileUri(), null, null);
					}
                }
            }

                // Size and Base64 name are refreshed from the file now at strDest, so the stored
                // size includes the 11 extra bytes.
                oFileInfo.setFileSize(new File( strDest).length());
                oFileInfo.generateFileNameBase64(mUtility.sAppendFolderTypeAccordingToExt(bIsInternal, GSUtilities.sGetFileExtension(oFileInfo.getFileName().toLowerCase(Locale.US)), true), bIsInternal,
                        sPathExternalSdCard, sPathInternalSdCard);


            // Normal hides get flag value 4. Only entries with that flag and a successful copy are
            // queued in UPLOADPENDING.
            if (!isImportingFiles && isHidingFiles)
                    oFileInfo.setFileFlags(4);
            if(currentFileCopyResult)
                if (oFileInfo.getFileFlags() == 4) {
                    lockDbHandler.addFile(oFileInfo, LockDBHandler.TableType.UPLOADPENDING);
                }

        } else if (currentFileCopyResult && !isSharingFiles) {
            
            // Unhide bookkeeping, run only after a successful copy and never for shares. The
            // HIDDENFILES row is removed first.
            lockDbHandler.vDeleteFile(oFileInfo.getFileHiddenPath(), LockDBHandler.TableType.HIDDENFILES);
            String oldPath = oFileInfo.getFileAbsolutePath();
            generateBase64(bIsInternal, oFileInfo);

            boolean isFileAddedToDB = false;

            FileInfo tempFileInfo = null;

            File currentFile = null;

            // When the restore landed somewhere other than the stored absolute path, a clone keeps
            // the pre-restore state. The absolute path is temporarily switched to the real
            // destination.
            if (oldPath.equals(strDest) == false) {
                currentFile = new File(strDest);
                if (currentFile.exists()) // Only when the restored file exists
                {
                    isFileAddedToDB = mTagsDBHandler.isFileAlreadyAdded(oFileInfo.getFileNameBase64());

                    tempFileInfo = oFileInfo.clone();

                    oFileInfo.setFileAbsolutePath(strDest);
                }
            }

            // If the tags database already knew the file, it is re-added under the restored path
            // with the size plus 11.
            if (isFileAddedToDB) {
                generateBase64(bIsInternal, oFileInfo);

                oFileInfo.setFileSize((currentFile.length() + 11));
                mTagsDBHandler.AddNewFileAutoLock(oFileInfo);
            }

            // Undoes the temporary path switch, so the pending-table checks below use the
            // pre-restore identity.
            if (tempFileInfo != null) {
                oFileInfo = tempFileInfo.clone();
            }

                // If nothing was pending upload and the user is logged in, the file was already on
                // the server. Its Base64 name is rebuilt with false as the third argument, and it
                // is queued in DELETEPENDING, together with the large video thumbnail when one was
                // captured.
                if (lockDbHandler.deleteFile(oFileInfo, LockDBHandler.TableType.UPLOADPENDING, false) <= 0 && mUtility.isUserLogedIn()) {
                    if (oFileInfo.getFileAbsolutePath().toLowerCase().contains("$ExternalStorage$".toLowerCase()) || oFileInfo.getFileVirtualPath().toLowerCase().contains("$ExternalStorage$".toLowerCase())) {
                        bIsInternal = false;
                        oFileInfo.generateFileNameBase64FromVirtualPath(mUtility.sAppendFolderTypeAccordingToExt(bIsInternal, GSUtilities.sGetFileExtension(oFileInfo.getFileAbsolutePath().toLowerCase(Locale.US)), false),
                                bIsInternal, sPathExternalSdCard, sPathInternalSdCard);
                    } else
                        oFileInfo.generateFileNameBase64(mUtility.sAppendFolderTypeAccordingToExt(bIsInternal, GSUtilities.sGetFileExtension(oFileInfo.getFileAbsolutePath().toLowerCase(Locale.US)), false), bIsInternal,
                                sPathExternalSdCard, sPathInternalSdCard);

                    lockDbHandler.addFile(oFileInfo, LockDBHandler.TableType.DELETEPENDING);

                    if (LargeVideoThumbFileInfo != null) {
                        lockDbHandler.addFile(LargeVideoThumbFileInfo, LockDBHandler.TableType.DELETEPENDING);
                    }
                }

                // Switches the absolute path back to the restored location for the rotation update
                // below.
                if (isFileAddedToDB && oldPath.equals(strDest) == false) {
                    oFileInfo.setFileAbsolutePath(strDest);
                }
            }
         
        // Runs after any successful non-share copy. It makes sure the "FirstTimeHideDlgShown"
        // preference exists, then stores the saved rotation against the new location.
        if(!isSharingFiles){
    		if(currentFileCopyResult){
        		 if(!mSharedPreferences.contains("FirstTimeHideDlgShown")) {
        			mSharedPreferences.setBooleanPreferences("FirstTimeHideDlgShown", false);
        		 }
    	    	
    	        // A clone keeps oFileInfo unchanged while the rotation record is prepared.
    	        FileInfo dummyfileInfo=oFileInfo.clone();
    	        dummyfileInfo.setRotation(currentFileRotationValue);
           
            if(isHidingFiles){
                dummyfileInfo.setFilePath(oFileInfo.getFileHiddenPath());
                dummyfileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFileHiddenPath()));
    	        }
            else{
                dummyfileInfo.setFilePath(oFileInfo.getFileAbsolutePath());
                dummyfileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFileAbsolutePath()));
            }
    	        // This last assignment wins, so the rotation record is always keyed by the Base64
    	        // of the hidden path, whichever branch ran.
    	        dummyfileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFileHiddenPath()));
    	        mLocalMediaDBHandler.updateFilesRotationValue(AppUtil.convertFileInfoToPsObject(dummyfileInfo));

                // In auto-hide mode the file is also entered into the tags database.
                if (startedInAutoHideMode) {
                    mTagsDBHandler.AddNewFileAutoLock(dummyfileInfo);
                }
    	    }
      }
        return mResult;
    }


	/**
	 * Streams src into out and applies the header transform. Hiding reads the first 11 bytes,
	 * writes 11 zero bytes, copies the rest and appends the 11 original bytes, so 100 bytes become
	 * 111. Unhiding reverses this. Progress is counted unless hidethisFileProgress is set. It
	 * returns true when cancelled mid-copy.
	 */
	private boolean WriteWithHideUnHide (boolean isImportingFiles, boolean generateVideoThumbs, InputStream in, OutputStream out, boolean bIsHide, File src, File dst, FileInfo oFileInfo, boolean hidethisFileProgress) throws IOException {
		boolean isCanceled = false;
		int NumberOfBytesToSkip = 11;
		byte[] arrHeaders = new byte[NumberOfBytesToSkip];

		// An import has no transform: the whole stream is copied and the destination becomes the
		// hidden path.
		if (bIsHide) {
			if (isImportingFiles) {
				if (!hidethisFileProgress) {
					mTotalBytesProcessed += src.length();
				}
				FileUtils.copyToFile(in, dst);
					oFileInfo.setFileHiddenPath(dst.getPath());
					isCanceled = mIsCancel;
					return  isCanceled;

			} else {
				// The first 11 source bytes are held back and later appended at the end of the
				// output.
				in.read(arrHeaders, 0, NumberOfBytesToSkip);
				if (!hidethisFileProgress) {
					mTotalBytesProcessed = mTotalBytesProcessed + NumberOfBytesToSkip;
				}

				// A zero header marks the output as transformed. isEncryptedFile checks for it
				// when unhiding.
				out.write(new byte[NumberOfBytesToSkip]);
			}
		} else {

			// Skips to the last 11 bytes, which hold the original header. For a 111-byte hidden
			// file, it skips 100 bytes and reads bytes 100 to 110.
			long lreadlimit = src.length() - NumberOfBytesToSkip;
			in.skip(lreadlimit);
			in.read(arrHeaders);
			in.close();

			// A second stream reads the first 11 bytes to tell whether the file carries the zero
			// header.
			InputStream headerStream = new FileInputStream(src);
			byte[] arrFirst11bytes = new byte[NumberOfBytesToSkip];
			headerStream.read(arrFirst11bytes);
			headerStream.close();

				in = new FileInputStream(src);
				// A file without the zero header is copied as-is. This lets plain files stored in
				// the hidden folder be restored.
				if (!isEncryptedFile(arrFirst11bytes)) {
					FileUtils.copyToFile(in, dst);
					in.close();
					return  isCanceled;
				}

				// Drops the zero header. The original header is written first, then the body is
				// copied up to the byte limit.
				in.skip(NumberOfBytesToSkip);

				if (!hidethisFileProgress) {
					mTotalBytesProcessed = mTotalBytesProcessed + NumberOfBytesToSkip;
				}

				out.write(arrHeaders);

		}

		// When unhiding, the body length is the file length minus the header and the trailer. For
		// 111 bytes that is 89, so the output is 11 + 89 = 100 bytes. Hiding does not use this
		// limit.
		long totalReadLimit = src.length() - NumberOfBytesToSkip * 2;
		byte[] buf = new byte[1024 * 64];
		int len;
		long ntotalRead = 0;
		// Copies in 64 KB chunks. The cancel flag is checked before writing each chunk.
		while ((len = in.read(buf)) > 0) {
			if (mIsCancel == true) {
				isCanceled = true;
				break;
			}
			ntotalRead = ntotalRead + len;

			// On the chunk that crosses the limit, only the part inside the body is written. For
			// example, with a limit of 89 and a 100-byte read, 100 - (100 - 89) = 89 bytes are
			// written and the trailer is dropped.
			if (!bIsHide && ntotalRead >= totalReadLimit) {
				int nContentLen = (int) (len - (ntotalRead - totalReadLimit));
				out.write(buf, 0, nContentLen);
				if (!hidethisFileProgress) {
					mTotalBytesProcessed = mTotalBytesProcessed + nContentLen;
				}

				break;
			}

			out.write(buf, 0, len);

			if (!hidethisFileProgress) {
				mTotalBytesProcessed = mTotalBytesProcessed + len;
			}

			if (!mIsCancel) {
				publishProgress(false,"");
			}

			// A 10 ms pause after each chunk, which also spaces out the progress broadcasts.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// Appends the original first 11 bytes, even after a cancel. The caller treats a cancelled
		// copy as failed.
		if (bIsHide) {
			out.write(arrHeaders);
			if (!hidethisFileProgress) {
				mTotalBytesProcessed = mTotalBytesProcessed + arrHeaders.length;
			}

		}

		// Callers pass the hiding flag here, so thumbnails are only prepared while hiding. The
		// nested call inside generateVideoThumb passes false, which prevents recursion.
		if (generateVideoThumbs) {
			generateVideoThumb(oFileInfo);
		}

		if (!bIsHide) {
			in.close();
		}
		// The destination gets the current time as its modified time, rather than the source's
		// time.
		dst.setLastModified(System.currentTimeMillis());
		// A finished file triggers a per-file broadcast with its Base64 name, followed by a
		// progress update.
		if (!isCanceled) {
			publishProgress(!isCanceled, oFileInfo.getFileNameBase64());
			publishProgress(false,"");
		}

		return isCanceled;
	}


	/**
	 * Compares the given bytes with a freshly allocated 11-byte array, which is all zeros. It is
	 * true exactly when the header written by the hide path is present.
	 */
	private boolean isEncryptedFile(byte[] headrs){
		byte[] encryptedHeaders = new byte[11];

		boolean result = Arrays.equals(headrs, encryptedHeaders);

		return result;
	}

    /**
     * Sends one of two local broadcasts: a per-file completion event or a progress snapshot.
     * Nothing is sent once cancelled.
     */
    private void publishProgress(boolean fileFinished, String filePath) {
        if (mIsCancel == false) {
            Intent updateProgressIntent = new Intent("UI_BROADCAST_ACTION_INTENT_FILTER");
            updateProgressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Per-file events are skipped for shares and are never throttled.
				if(fileFinished && !isSharingFiles){

                    updateProgressIntent.putExtra("HIDEUNHIDE_BROADCAST_TYPE", "FILE_HIDE_UNHIDE");
                updateProgressIntent.putExtra("INTENT_FILE_PATH", filePath);
                updateProgressIntent.putExtra("is_hidding_operation", isHidingFiles);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateProgressIntent);
            } else {
					updateProgressIntent.putExtra("HIDEUNHIDE_BROADCAST_TYPE", "BROADCAST_HIDE_UNHIDE_PROGRESS");
				updateProgressIntent.putExtra("mProcessedFilesCount", mSuccessFilesCount);
					updateProgressIntent.putExtra("mProcessedFilesError", mFailedFilesCount);
					updateProgressIntent.putExtra("mTotalFilesInOperation", mTotalFilesCount);
				updateProgressIntent.putExtra("mTotalBytesProcessed", mTotalBytesProcessed);
                updateProgressIntent.putExtra("mTotalFilesBytes",  mTotalFilesSize);
					// When either byte total is zero, the percentage extra is stored as a long 0
					// instead of a float. Receivers must read it with the matching type.
					if(mTotalBytesProcessed > 0 && mTotalFilesSize > 0)
						updateProgressIntent.putExtra("mTotalFilesPercentage", (float)mTotalBytesProcessed / mTotalFilesSize);

					else
						updateProgressIntent.putExtra("mTotalFilesPercentage", 0L);
				updateProgressIntent.putExtra("is_hidding_operation", isHidingFiles);
					updateProgressIntent.putExtra("IS_SHARE_OPERATION", isSharingFiles);

				updateProgressIntent.putExtra("isFinished", isFinished);
					updateProgressIntent.putExtra("glock.broadcast.autolock.notification", startedInAutoHideMode);
					Log.i("BroadCast - YYY - Sent", mTotalBytesProcessed +"  " + mTotalFilesSize);

					// Progress snapshots go out at most every 300 ms. Share runs, imports and the
					// final snapshot always go out.
					if(isSharingFiles || isImportingFiles ||  isFinished ||  (System.currentTimeMillis()- lastBroadcastTime)>=300){
						lastBroadcastTime=System.currentTimeMillis();
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateProgressIntent);
					}
				// In auto-hide mode the notification is refreshed on every snapshot, even when the
				// broadcast was throttled.
				if (startedInAutoHideMode) {
					updateAutoLockProgress();
				}
            }
        }
    }

    /**
     * Resolves path variables before deleting. It returns the result of FileUtil.deleteFile.
     */
    public boolean delete(String filePath) {

		File file = new File(GSUtilities.replaceStoragePathWithVariable(filePath, false));
		return FileUtil.deleteFile(file);
	}

	/**
	 * Builds cached thumbnails for the hidden copy so the gallery can show it without the
	 * original. The first pass handles the normal thumbnail and the second the "?type=s" variant.
	 */
	private  void  generateVideoThumb(FileInfo src ){
		try {
			if (AppUtil.isNullOrEmpty(src.getFileHiddenPath()))
				src.setFileHiddenPath(G9Utility.getInstance(mContext).GetFileHiddenPath(src.getFilePath(), src.getFileSize()));
				String thumbTypeSuffex = "";
				for(int i=0;i<=1;i++){

					if(i>0){
						thumbTypeSuffex="?type=s";
					}
					// The hidden path embeds the size, which is swapped for size + 11 to match the
					// stored file. The new cache URI then carries the path, its Base64 and
					// "ishidden=1".
					String fixedFilePath = AppUtil.replaceStoragePathWithVariable(src.getFileHiddenPath(), false).replace(String.valueOf(src.getFileSize()), String.valueOf((src.getFileSize() + 11)));
					String mNewThumbURI = "file://" + fixedFilePath + "?path=" + AppUtil.sEncodeBase64(fixedFilePath) + "&ishidden=1" + (i==0?"":"&type=s");
					File srcThumbnailURI = new File(src.getFilePath());
					File mNewThumbFile, mOriginalThumbFile = ImageLoader.getInstance().getDiscCache().get("file://" + srcThumbnailURI.getPath() + thumbTypeSuffex);

					// Uses the cached thumbnail of the original. If it is missing and the file is
					// a video, a frame is first extracted into that cache file.
					if (mOriginalThumbFile.exists() || (src.isVideo() && retriveVideoFrameFromVideo(srcThumbnailURI.getPath() + thumbTypeSuffex, mOriginalThumbFile.getPath()))) {

						String mNewThumbPath = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.IMAGES, true) + "/" + new MyFileNameGenerator("jpg").generate(mNewThumbURI);

						mNewThumbFile = new File(mNewThumbPath);
						FileInputStream mOriginalThumbInputStream = new FileInputStream(mOriginalThumbFile);
						FileOutputStream mNewThumbOutputStream = new FileOutputStream(mNewThumbFile);

						// The thumbnail is written in hidden form with progress counting off. Its
						// own generateVideoThumbs flag is false, so this does not recurse.
						WriteWithHideUnHide(false, false,mOriginalThumbInputStream, mNewThumbOutputStream, true, srcThumbnailURI, mNewThumbFile, src, true);
						mOriginalThumbInputStream.close();
						mNewThumbOutputStream.close();
					}
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Grabs a representative frame from the video and saves it to destFilePath. If extraction
	 * fails the bitmap stays null, and the result of saving a null bitmap is returned.
	 */
	public static boolean retriveVideoFrameFromVideo(String srcFilePath, String destFilePath) {

		Bitmap m_bitmap = null;
		MediaMetadataRetriever m_mediaMetadataRetriever = null;
		try {
			m_mediaMetadataRetriever = new MediaMetadataRetriever();
			m_mediaMetadataRetriever.setDataSource(srcFilePath);
			m_bitmap = m_mediaMetadataRetriever.getFrameAtTime();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (m_mediaMetadataRetriever != null) {
				try {
					m_mediaMetadataRetriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return FileUtil.saveBitmapToFile(m_bitmap, new File(destFilePath));
	}

	/**
	 * Saves user data. For a logged-in subscriber it then restarts the upload service after a
	 * hide, or starts the delete service after an unhide, to process the tables filled earlier.
	 * The service always stops itself at the end.
	 */
	public void finalizeHideUnhide(boolean isHidingFiles) {
		mUtility.SaveUserData(true);
		if (mUtility.isUserLogedIn() && mUtility.isUserSubscribed()) {
			if(isHidingFiles){
				// Polls every 100 ms for up to 10 s for the upload service, which was asked to
				// stop at the start, to exit before starting it again.
				int MAX_SLEEP_TIME = 10 * 1000;
				int sleepTime = 0;
				int sleepIncrement = 100;
				while (GSUtilities.bIsServiceRunning(mContext, UploadService.class.getName()) == true && sleepTime < MAX_SLEEP_TIME) {
					try {
						Thread.sleep(sleepIncrement);
						sleepTime += sleepIncrement;
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), UploadService.class));
			}
			else
				mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), DeleteService.class));
		}
		this.stopSelf();
	}

	/**
	 * Copies src to dst through WriteWithHideUnHide and then verifies the result with FileChecker.
	 * An existing but mismatched destination is sidestepped by adding a size suffix. It returns
	 * false when the source is missing, the destination cannot be opened, the copy is cancelled or
	 * the check fails.
	 */
	private boolean copyFileWithHideUnhide(boolean isImportingFiles, boolean isHidingFiles, String strDir, File src, File dst, FileInfo oFileInfo) throws IOException {
		boolean validCopy = false;

		// Nothing is created when the source is missing, so the caller's delete-on-failure finds
		// nothing.
		if (!src.exists()) {
			Log.i("copyFileWithHideUnhide", "Could not copy file, src does not exist.");
			return validCopy;
		}
		boolean destinationExistsBeforeCopy = dst.exists();
		FileChecker fileChecker = new FileChecker();
			File dstCopy = new File(dst.getAbsolutePath());
			FileUtil.mkdir(new File(strDir + "/"));
		InputStream in = null;
		OutputStream out = null;
		FileChannel inChannel = null, outChannel = null;
		try {
			boolean isValidFileCopy;
			// Each mode compares a different pair: the import source file, the visible original
			// when hiding, or the hidden file when unhiding.
			if(isImportingFiles)
				isValidFileCopy = fileChecker.isValidCopy(oFileInfo.getFilePath(), dstCopy.getPath(), false, null);
			else if(isHidingFiles)
				 isValidFileCopy = fileChecker.isValidCopy(oFileInfo.getFileAbsolutePath(), dstCopy.getPath(), true, null);
			else
				isValidFileCopy = fileChecker.isValidCopy(oFileInfo.getFileHiddenPath(), dstCopy.getPath(), true, true);
			// Importing: skip when a valid copy already exists
			if(isHidingFiles == true && isImportingFiles == true && isValidFileCopy == true)
				return validCopy;
			// An existing destination that does not match is left alone. The copy goes to a name
			// with the source length added instead.
			if (dstCopy.exists() && !isValidFileCopy) {
				String sFinalDestinationPath = fixFileDestinationIfExists(isImportingFiles, dstCopy, src);
				dstCopy = new File(sFinalDestinationPath);
			}
			// When unhiding and an identical file already exists at the destination, the restore
			// counts as done without copying.
			if( isValidFileCopy == true && !isHidingFiles && !isImportingFiles){
				validCopy = true;
				return validCopy;
			}

			in = new FileInputStream(src);
			out = null;
			// Plain file streams are used when the path is writable. Otherwise Android 5 and 6 go
			// through the SD-card DocumentFile and KitKat through a MediaStore URI. Any other
			// version gives up.
			if(FileUtil.isWritable(dstCopy)) {
				out = new FileOutputStream(dstCopy);
				inChannel = ((FileInputStream) in).getChannel();
			}else{
				if (VersionUtil.isAndroid5() || VersionUtil.isAndroid6()) {
					DocumentFile documentFile = FileUtil.getDocumentFileForUnHide(new File(dstCopy.getPath()), false,true);
					Uri uri = documentFile != null ? documentFile.getUri() : null;
					out = MyApplication.getAppContext().getContentResolver().openOutputStream(uri);
				} else if (VersionUtil.isKitkat()) {
					Uri uri = MediaStoreUtil.getUriFromFile(dstCopy.getAbsolutePath());
					out = MyApplication.getAppContext().getContentResolver().openOutputStream(uri);
				}else
					return validCopy;
			}
			if (out != null) {
				// A true result means the copy was cancelled, which is reported as a failed copy.
				if (WriteWithHideUnHide(isImportingFiles, isHidingFiles ,in, out, isHidingFiles, src, dstCopy, oFileInfo, false))
					return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("", "Error when copying file from " + src.getAbsolutePath() + " to " + dstCopy.getAbsolutePath(), e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
			try {
				if (inChannel != null)
					inChannel.close();
			} catch (Exception e) {
			}
			try {
				if (outChannel != null)
					outChannel.close();
			} catch (Exception e) {
			}
		}
		// After the write, the copy is re-checked. For an unhide whose destination existed
		// beforehand, the size-suffixed name is checked first.
		if (!validCopy) {
			if (isImportingFiles)
				validCopy = fileChecker.isValidCopy(oFileInfo.getFilePath(), dstCopy.getPath(), false, null);
			else if (isHidingFiles)
				validCopy = fileChecker.isValidCopy(oFileInfo.getFilePath(), dstCopy.getPath(), true, null);
			else if (destinationExistsBeforeCopy) {
				// first check the destination with the size suffix
				String strDest = fixFileDestinationIfExists(false, dstCopy, new File(oFileInfo.getFilePath()));
				// The fallback path drops "_" plus (size + 11). For example, "_1011" is removed
				// for a 1000-byte file.
				boolean isRestoreNotSucces = !fileChecker.isValidCopy(oFileInfo.getFilePath(), strDest, true, true);
				if (isRestoreNotSucces) {
					// then check it without the size suffix
					long sizePostFix = oFileInfo.getFileSize() + 11;
					validCopy = fileChecker.isValidCopy(oFileInfo.getFilePath(), strDest.replace("_" + sizePostFix, ""), true, true);
				}
			} else
				validCopy = fileChecker.isValidCopy(AppUtil.replaceStoragePathWithVariable(oFileInfo.getFileHiddenPath(), false), dstCopy.getPath(), true, true);
		}

		return validCopy;
	}

	/**
	 * Adds the source length to a name that already exists. For example, "/x/a.jpg" with a
	 * 500-byte source becomes "/x/a_500.jpg". An import, or a path without a dot, becomes
	 * "/x/a.jpg_500".
	 */
	private String fixFileDestinationIfExists(boolean isImportingFiles, File dst, File src) {
		String sFinalDestinationPath = "";
		String ext = "." + GSUtilities.sGetFileExtension(dst.getPath());
		int pos = dst.getPath().lastIndexOf(".");
		// The dot is searched in the whole path, so a dot in a directory name also counts.
		if (pos > 0 && !isImportingFiles) {
			sFinalDestinationPath = dst.getPath().substring(0, pos) + "_" + src.length() + ext;
		} else {
			sFinalDestinationPath = dst.getPath() + "_" + src.length(); // if
			// destination
			// exists
			// concatenate
			// by
			// size
		}
		return sFinalDestinationPath;
	}

	/**
	 * Removes the disc-cache file stored under the given URI, if there is one.
	 */
	private void deleteThumb(String sFileThumb) {
		File thumbfile = DiscCacheUtil.findInCache(sFileThumb, mImageLoader.getDiscCache());
		if (thumbfile != null) {
			FileUtil.deleteFile(thumbfile);
		}
	}

    /**
     * Marks the run finished and sends the final, unthrottled snapshot, which also cancels the
     * auto-lock notification. After an import, it removes the "Photo Shield" folder and
     * "Photo_Shield.zip" from internal storage.
     */
    private void hideUnhideFinished() {
        isFinished = true;
        if (!mIsCancel) {
            publishProgress(false, "");
        }
        if(isImportingFiles) {
            try {
			org.apache.commons.io.FileUtils.deleteDirectory(new File(GSUtilities.getStoragePaths().get(0) + "/Photo Shield/"));
                FileUtil.deleteFile(new File(AppUtil.getInternalStoragePath() + "/Photo_Shield.zip"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    

    /**
     * Creates the notification on first use. It cancels it when the run is finished, or else shows
     * the byte fraction and the file counts.
     */
    private void updateAutoLockProgress(){

        if(autoNotification == null ){
            autoLockNotification();
            }
        if(isFinished) {
            autoNotiManager.cancel(mNotificationId);
            progressPercentage=0;
        }else {
            autoNotification.setOngoing(true);
            // The fraction of bytes done. For example, 420 of 1000 bytes gives 0.42.
            float progressPerc =   (float)mTotalBytesProcessed / mTotalFilesSize;
            int mProcessedFilesCount = (int) mSuccessFilesCount;
            int mProcessedFilesError = (int) mFailedFilesCount;
            int  mTotalFilesInOperation = (int) mTotalFilesCount;
            publishAutoLockProgress(mProcessedFilesCount, progressPerc, mProcessedFilesError, mTotalFilesInOperation);   
        }
        
    }
    
    /**
     * Fills in the success and error text plus "(done/total)" and shows the fraction as a 0–100
     * bar, so 0.42 shows as 42. Errors are ignored so progress never stops the copy.
     */
    protected void publishAutoLockProgress(int mProcessedFilesCount, float mprogressInPercents,int mProcessedFilesError, int mTotalFilesInOperation) {
        try {

            autoNotification.setContentText(String.format(mContext.getResources().getString(
                    R.string.hide_unhide_success_error), mProcessedFilesCount - mProcessedFilesError,
                    mProcessedFilesError)
                    + "   " + String.format("(%d/%d)", mProcessedFilesCount, mTotalFilesInOperation));
            autoNotification.setProgress(100, Math.round(mprogressInPercents * 100), false);
            autoNotiManager.notify(mNotificationId, autoNotification.build());
        } catch (Exception e) {
        }
    }
    
    /**
     * Builds the ongoing auto-lock notification with a placeholder text and no progress value yet.
     * Tapping it opens the main gallery activity, reusing an existing instance.
     */
    private void autoLockNotification() {
        autoNotiManager = (NotificationManager)  mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        autoNotification = new NotificationCompat.Builder(this);
        autoNotification.build().flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(mContext,  MainGalleryActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and no flags, so repeated runs reuse the same pending intent.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        Bitmap glockIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.glock_launcher);
        progressPercentage=0;
        autoNotification.setContentTitle(getResources().getString(R.string.autolocking)).setTicker(getResources().getString(R.string.text_wait_getting_files))
                .setContentText(getResources().getString(R.string.text_wait_getting_files)).setSmallIcon(R.drawable.ic_autolock_white)
                .setLargeIcon(glockIcon).setAutoCancel(false).setContentIntent(intent).setOngoing(true).setProgress(0, 0, false);
        autoNotiManager.notify(mNotificationId, autoNotification.build());
    }
}
