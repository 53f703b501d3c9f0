/*
 * Watches media-store changes and, after a quiet period, collects images and videos stored under
 * the directories the tags database lists as hidden, then hands the new ones to HideUnHideManager.
 * Each change notification cancels the pending timer and schedules a LockTimer ten seconds later,
 * so a burst of notifications produces one pass. The timer thread runs autoHideOperation, which
 * queries the image and video tables with one LIKE clause per locked directory and builds FileInfo
 * objects through getFileInfoFromLocal. It skips files the database already holds and fills the
 * two selection lists that startAutoLock then reads.
 */
package com.obrono.gallery.LockedDirs;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.HideUnHideService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Managers.TagsDBHandler;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MediaScannerObserver extends ContentObserver {

    /**
     * Filled by autoHideOperation and read by startAutoLock; both are replaced with empty lists at
     * the start of each pass and again when startAutoLock finds the hide service running or the
     * observer stopped.
     */
    private ArrayList<PSObject> mImagesSelected;
    private ArrayList<PSObject> mVideosSelected;

    /**
     * Mount roots taken from the first two entries of GSUtilities.getStoragePaths(); the external
     * root decides in getFileInfoFromLocal whether a path counts as internal.
     */
    String sPathInternalSdCard = "";
    String sPathExternalSdCard = "";
    TagsDBHandler mTagsDBHandler = null;

    private static MediaScannerObserver instance = null;
    /**
     * Shared by all instances; onChange swaps in a fresh Timer after cancelling, because a
     * cancelled java.util.Timer cannot schedule further tasks.
     */
    private static Timer timer = new Timer();
    private Context mContext;
    /**
     * Set to true when onChange(boolean) receives false; startAutoLock then discards the
     * selections instead of hiding them.
     */
    private boolean isServiceStopped;

    /**
     * Reached only through getInstance; callbacks arrive on the main looper, and getStoragePaths
     * must return at least two entries or get(1) throws.
     */
    private MediaScannerObserver(Context c) {
        super(new Handler(Looper.getMainLooper()));
        this.mContext = c;
        isServiceStopped = false;
        ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();
        sPathInternalSdCard = MountsPaths.get(0);
        sPathExternalSdCard = MountsPaths.get(1);
        mTagsDBHandler = new TagsDBHandler(mContext);
    }

    /**
     * Only passes the handler to ContentObserver; mContext, mTagsDBHandler and the storage paths
     * stay at their field defaults.
     */
    public MediaScannerObserver(Handler handler) {
        super(handler);
    }

    /**
     * The context passed on the first call is kept for the singleton's lifetime; later arguments
     * are ignored.
     */
    public static MediaScannerObserver getInstance(Context c) {
        if (instance == null)
            instance = new MediaScannerObserver(c);
        return instance;
    }

    @Override
    public void onChange(boolean bScanning) {
        // A false argument only marks the observer stopped; true is forwarded with the images
        // content URI, which the two-argument overload does not read.
        this.isServiceStopped = !bScanning;
        if (bScanning)
            onChange(bScanning, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void onChange(boolean bScanning, Uri uri) {
        // Debounce: every notification restarts the 10-second wait, so notifications at 0 s, 4 s
        // and 7 s give a single pass at about 17 s.
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
        }

        // While the hide service runs, nothing is rescheduled, and the pending task was already
        // cancelled above, so that notification triggers no pass.
        if (!HideUnHideService.isServiceRunning())
            this.timer.schedule(new LockTimer(), 10 * 1000);
    }

    private void startAutoLock() {
        try {
            HideUnHideManager hideUnhideFiles = new HideUnHideManager(mContext);
            ArrayList<PSObject> mList = new ArrayList<>();
            // State is checked again here because the service may have started during the delay
            // and the queries.
            if (HideUnHideService.isServiceRunning() || isServiceStopped) {
                mVideosSelected = new ArrayList<>();
                mImagesSelected = new ArrayList<>();
                return;
            }

            // Videos are included only when neither the restore nor the delete service is running,
            // checked both by RestoreService's static flag and the running-services lookup; images
            // are added regardless, after the videos.
            if (!RestoreService.isIsRunning() && !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())
                    && !GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
                mList.addAll(mVideosSelected);
            }

            mList.addAll(mImagesSelected);

            hideUnhideFiles.HideUnHideAUTO(mList);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the cancelled flag on HideUnHideService is cleared.
            HideUnHideService.setCancelled(false);
        }
    }

    /**
     * Runs on the Timer's thread; onChange replaces the Timer before every schedule, so each pass
     * gets a new thread and Looper.prepare is called once on it.
     */
    private void autoHideOperation() {
        mContext.getMainLooper();
        Looper.prepare();
        mVideosSelected = new ArrayList<>();
        mImagesSelected = new ArrayList<>();

        // The hidden directory paths become the query arguments; with none, the pass ends here
        // with both lists empty.
        List<String> hiddenFolders = mTagsDBHandler.getHiddenDirPathsList();

        String[] stockArr = new String[hiddenFolders.size()];
        stockArr = hiddenFolders.toArray(stockArr);

        if (stockArr.length == 0)
            return;

        String selection = "";
        String args = " _data LIKE ? ";

        // Match every file below each locked directory
        for (int i = 0; i < stockArr.length; i++)
            stockArr[i] = stockArr[i] + "/" + "%";

        // One " _data LIKE ? " clause per directory, joined by OR, so the placeholder count
        // matches stockArr; /sdcard/A and /sdcard/B give "_data LIKE ? OR _data LIKE ?" with
        // "/sdcard/A/%" and "/sdcard/B/%", which also match files in nested subfolders.
        StringBuilder sb = new StringBuilder();
        sb.append(args);
        if (stockArr.length > 1) {
            for (int i = 1; i < stockArr.length; i++) {
                sb.append(" OR " + args);
            }
        }

        selection = sb.toString();

        // getFileInfoFromLocal reads these columns by name; DATE_TAKEN and MIME_TYPE are fetched
        // but not read there.
        String[] projectionPhotos = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE
        };
        String[] projectionVideo = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.MIME_TYPE
        };

        Cursor cursorI = null;
        Cursor cursorV = null;

        try {
            // Both queries sort newest-added first, so the selection lists keep that order.
            cursorI = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projectionPhotos,
                    selection, stockArr,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");

            cursorV = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projectionVideo, selection,
                    stockArr,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            FileInfo mFileInfo = null;
            // moveToFirst is false on an empty cursor, skipping the loop; inside the do-while,
            // continue jumps to moveToNext, so rows that convert to null are passed over.
            if (cursorI != null && cursorI.moveToFirst()) {
                int mimeOrd = Enumeration.FolderQueryType.Photos.ordinal();
                do {

                    mFileInfo = getFileInfoFromLocal(cursorI, false, mimeOrd);
                    if (mFileInfo == null)
                        continue;

                    // Rows already recorded in the tags database are left out, so a file is
                    // selected only while it is not yet recorded.
                    boolean bExists = isAutoLockFileExist(mFileInfo);
                    if (!bExists) {
                        mImagesSelected.add(AppUtil.convertFileInfoToPsObject(mFileInfo));
                    }
                } while (cursorI.moveToNext());
            }
            if (cursorV != null && cursorV.moveToFirst()) {
                int mimeOrd = Enumeration.FolderQueryType.Video.ordinal();
                do {
                    mFileInfo = getFileInfoFromLocal(cursorV, false, mimeOrd);
                    if (mFileInfo == null)
                        continue;

                    boolean bExists = isAutoLockFileExist(mFileInfo);
                    if (!bExists) {
                        // Each new video's file URI is passed to ImageLoader with a null listener
                        // before the video is added to the selection.
                        String videoPath = "file://" + mFileInfo.getFilePath();
                        ImageLoader.getInstance().loadImage(videoPath, null);
                        mVideosSelected.add(AppUtil.convertFileInfoToPsObject(mFileInfo));
                    }
                } while (cursorV.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both cursors are closed here even when a query or a row conversion throws.
            GSUtilities.closeRes(cursorI);
            GSUtilities.closeRes(cursorV);
        }

        // Something found leads to startAutoLock; otherwise HideUnHideService's cancelled flag is
        // set to true.
        if (mImagesSelected.size() != 0 || mVideosSelected.size() != 0) {
            try {
                startAutoLock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HideUnHideService.setCancelled(true);
        }
    }


    private boolean isAutoLockFileExist(FileInfo fi) {
        return mTagsDBHandler.isFileAlreadyAdded(fi);
    }

    /**
     * Converts the cursor's current row; the int picks image or video columns by FolderQueryType
     * ordinal, and isCloud is not read. Returns null when the reported size is zero or less and
     * the file is not on disk.
     */
    public FileInfo getFileInfoFromLocal(Cursor oCursor, boolean isCloud, int isAlbumMediaTable) {
        long filesizeExact = 0;
        long lastDateModified = 0;

        Integer iuri_ID = 0;

        String sphysicalFilePath = null;
        String sFilePath = "";
        String sFileName = "";

        Enumeration.FileFlags mFileFlag = Enumeration.FileFlags.Notset;
        boolean isHighlited;

        // Any other ordinal leaves the path empty and the size zero, and new File("") does not
        // exist, so the method returns null.
        if (isAlbumMediaTable == Enumeration.FolderQueryType.Photos.ordinal()) {
            lastDateModified = oCursor.getLong(oCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            filesizeExact = oCursor.getLong(oCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            iuri_ID = oCursor.getInt(oCursor.getColumnIndex(MediaStore.Images.Media._ID));
            sFilePath = oCursor.getString(oCursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } else if (isAlbumMediaTable == Enumeration.FolderQueryType.Video.ordinal()) {
            lastDateModified = oCursor.getLong(oCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
            filesizeExact = oCursor.getLong(oCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            iuri_ID = oCursor.getInt(oCursor.getColumnIndex(MediaStore.Video.Media._ID));
            sFilePath = oCursor.getString(oCursor.getColumnIndex(MediaStore.Video.Media.DATA));
        }

        sFileName = GSUtilities.getFileName(sFilePath);
        isHighlited = false;
        sphysicalFilePath = sFilePath;

        mFileFlag = Enumeration.FileFlags.NotUploaded;

        // A zero size from the media store falls back to File.length(), so a row with SIZE 0 for a
        // 2048-byte file gets 2048.
        if (filesizeExact <= 0) {
            File osFile = new File(sFilePath);
            if (osFile != null && osFile.exists())
                filesizeExact = osFile.length();
            else
                return null;
        }

        FileInfo objFileInfo = new FileInfo(sFileName, sFilePath, "", filesizeExact, lastDateModified, "");
        objFileInfo.setFileID(iuri_ID);
        objFileInfo.setFileFlags(mFileFlag.ordinal());
        objFileInfo.setIsHighlited(isHighlited);
        // DATE_ADDED is in seconds, so the fallback divides current milliseconds by 1000 to keep
        // the same unit.
        if (lastDateModified > 0)
            objFileInfo.setLastDateModified(lastDateModified);
        else
            objFileInfo.setLastDateModified(System.currentTimeMillis() / 1000);
        objFileInfo.setFileType(isAlbumMediaTable);
        objFileInfo.setFileAbsolutePath(sFilePath);
        objFileInfo.setDeviceId(G9Utility.getInstance(mContext).getCurrentDeviceId());
        objFileInfo.setPhysicalFilePath(sphysicalFilePath);
        objFileInfo.setFileHiddenPath(G9Utility.getInstance(mContext).GetFileHiddenPath(sFilePath, filesizeExact));
        objFileInfo.setFileSize(filesizeExact);

        Uri baseUri = MediaStore.Files.getContentUri("external");
        Uri posterUri = Uri.withAppendedPath(baseUri, iuri_ID + "");

        if (posterUri != null)
            objFileInfo.setFileUri(posterUri);

        G9File objGFile = null;
        objGFile = G9FileGenerator.getInstance(mContext).generate(sFilePath);

        // The label joins a fixed prefix, the name decoded from G9File's Base64 name, the date
        // after "*M" and the G9File length after "*S", then Base64-encodes the whole; the
        // thumbnail URL carries it as the path parameter.
        String lbl = GSUtilities.sEncBase64("0/zz/b/t" + GSUtilities.sDecodeBase64(objGFile.getFileNameBase64()) + "*M" + lastDateModified + "*S" + objGFile.getFileLength());
        String thumbUrl = "file://" + sFilePath + "?path=" + lbl + "&type=";

        int sep = objFileInfo.getFileName().lastIndexOf("_");
        if (sep > 0) {
            String fname = objFileInfo.getFileName().substring(0, sep).toLowerCase(Locale.US);
        } else {
            String fname = objFileInfo.getFileName().toLowerCase(Locale.US);
        }

        // A path counts as internal unless the external root is known and the path starts with it;
        // with root /storage/ABCD, /storage/ABCD/DCIM/x.jpg is external.
        boolean bIsInternal = true;
        if (!GSUtilities.isNullOrEmpty(sPathExternalSdCard) && sFilePath.startsWith(sPathExternalSdCard))
            bIsInternal = false;
        boolean bInternalMemory = bIsInternal;

        // Paths containing the $ExternalStorage$ marker, matched case-insensitively, use external
        // memory for the folder-type extension and build the name from the virtual path;
        // bIsInternal is still passed unchanged.
        if (objFileInfo.getFileAbsolutePath().toLowerCase().contains("$ExternalStorage$".toLowerCase())) {
            bInternalMemory = false;

            String sExt = GSUtilities.sGetFileExtension(objFileInfo.getFileAbsolutePath().toLowerCase(Locale.US));
            if (true)
                sExt = G9Utility.getInstance(mContext).sAppendFolderTypeAccordingToExt(bInternalMemory, sExt, true);

            objFileInfo.generateFileNameBase64FromVirtualPath(sExt,
                    bIsInternal,
                    sPathExternalSdCard,
                    sPathInternalSdCard
            );
        } else {
            String sExt = GSUtilities.sGetFileExtension(objFileInfo.getFileAbsolutePath().toLowerCase(Locale.US));
            if (true)
                sExt = G9Utility.getInstance(mContext).sAppendFolderTypeAccordingToExt(bInternalMemory, sExt, true);

            objFileInfo.generateFileNameBase64(sExt,
                    bIsInternal,
                    sPathExternalSdCard,
                    sPathInternalSdCard
            );
        }

        // The trailing "&type=" takes "s" for the small thumbnail URL and "l" for the large one.
        objFileInfo.setThumbURL(thumbUrl + "s");
        objFileInfo.setThumbLargeURL(thumbUrl + "l");
        return objFileInfo;
    }

    /**
     * Checks again when the delay expires, so a hide operation started meanwhile suppresses the
     * pass.
     */
    private class LockTimer extends TimerTask {
        @Override
        public void run() {
            if (!HideUnHideService.isServiceRunning()) {
                autoHideOperation();
            }
        }
    }
}
