/*
 * Builds lists of PSObject entries for a gallery, either from the device's MediaStore or from the
 * hidden-file database reached through LockDBHandler. The public methods pick a path by filter:
 * Filters.Albums leads to album lists, and any other filter leads to a flat file list, with the
 * hidden-side methods mirroring the device-side ones. Each query's rows go through one of the
 * generate methods, which fill in name, size, type, thumbnail and hidden-path fields. Device
 * albums are built by a photo pass and then a video pass that share one list of bucket ids, so a
 * folder holding both kinds of media appears once with a combined count.
 */
package com.obrono.gallery.Managers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class is manager for the device media files
 * it loads device and hidden media files and albums
 */
public class DeviceMediaManager {
    /**
     * Activity used as the Context for content resolver queries, string resources and G9Utility.
     */
    BaseActivity mContext;
    /**
     * Database handler for hidden files and folders; each hidden-side query opens its connection
     * before reading.
     */
    LockDBHandler mLockDBHandler;

    public DeviceMediaManager(BaseActivity mContext) {
        this.mContext = mContext;
        mLockDBHandler = new LockDBHandler(mContext);
    }

    /**
     * Albums returns one entry per device folder; any other filter returns device media files from
     * all folders, newest modified first.
     */
    public ArrayList<PSObject> getDeviceFiles(Enumeration.Filters mFilter, boolean fullRefresh, boolean loadMoreEnabled) {
        return mFilter == Enumeration.Filters.Albums ? getDeviceAlbums() : getLocalDeviceFiles(mFilter, "", "", fullRefresh, loadMoreEnabled);
    }

    public ArrayList<PSObject> getDeviceAlbumContent(PSObject mSelectedAlbum, boolean fullRefresh, boolean loadMoreEnabled) {
        ArrayList<PSObject> mAllFilesList = new ArrayList<>();

        mAllFilesList.addAll(getLocalDeviceFiles(Enumeration.Filters.AllSet, mSelectedAlbum.getFilePath().replace("file://", ""), mSelectedAlbum.albumId, fullRefresh, loadMoreEnabled));

        return mAllFilesList;
    }

    /**
     * Describes a device file from the file system: size and modification time come from the file
     * itself, the type from its extension, and the thumbnail is the file's own URI.
     */
    private PSObject generatePSObjectFromFile(String filePath){
        File mFile = new File(filePath);

        PSObject mObject = new PSObject();
        mObject.setFilePath(filePath);
        mObject.setDisplayName(mFile.getName());
        mObject.setSelected(false);
        mObject.setExtension(AppUtil.getFileExtension(filePath));
        mObject.setFileSize(mFile.length());
        mObject.setModificationDate(mFile.lastModified());
        mObject.setFileTypeEnum(AppUtil.getFileTypeByExtension(mObject.getExtension()));
        mObject.setIsHidden(false);
        // Counts whole 5,242,880-byte chunks, rounded down by integer division: a 12,000,000-byte
        // file gives 2, and any smaller file gives 0.
        mObject.setFileChunk((int)(mObject.getFileSize() / 5242880));
        mObject.setFileType(mObject.getFileTypeEnum().ordinal());
        mObject.setFileName(mFile.getName());
        // The hidden path is derived by G9Utility from the original path and the file size.
        mObject.setHiddenPath(G9Utility.getInstance(mContext).GetFileHiddenPath(filePath, mObject.getFileSize()));
        mObject.setFileThumb("file://" + filePath);
        return mObject;
    }

    /**
     * Base album object; callers pass the folder name, then overwrite the file path, album id and
     * thumbnail from the first MediaStore row of that bucket.
     */
    private PSObject generateAlbumFromPath(String filePath){
        File mFile = new File(filePath);

        PSObject mObject = new PSObject();
        mObject.setFilePath(filePath);
        mObject.setDisplayName(mFile.getName());
        mObject.setSelected(false);
        mObject.setFileSize(mFile.length());
        mObject.setModificationDate(mFile.lastModified());
        mObject.setFileTypeEnum(Enumeration.FolderQueryType.Albums);
        mObject.setIsHidden(false);
        mObject.setFileChunk((int)(mObject.getFileSize() / 5242880));
        mObject.setFileType(mObject.getFileTypeEnum().ordinal());
        mObject.setFileName(mFile.getName());
        return mObject;
    }

    /**
     * Built purely from database values, with no file read; the original folder path goes in the
     * file path and the hidden location in the hidden path.
     */
    private PSObject generateAlbumFromHiddenPath(String albumID, String displayName, String thumbPath, String albumHiddenPath, String OriginalPath, long lastModified, int albumCount){

        PSObject mObject = new PSObject();
        mObject.setFilePath(OriginalPath);
        mObject.setDisplayName(displayName);
        mObject.setSelected(false);
        mObject.setModificationDate(lastModified);
        mObject.setFileTypeEnum(Enumeration.FolderQueryType.Albums);
        mObject.setHiddenPath(albumHiddenPath);
        mObject.setIsHidden(true);
        mObject.setFileChunk((int)(mObject.getFileSize() / 5242880));
        mObject.setFileType(mObject.getFileTypeEnum().ordinal());
        mObject.setFileName(displayName);
        mObject.setSmallThumbPath(thumbPath);
        mObject.albumId = albumID;
        mObject.count = albumCount;
        return mObject;
    }

    /**
     * This Method generates PSObject from HiddenFileDB.
     */
    private PSObject generatePSObjectFromHiddenFile(String filePath, String hiddenPath, long modificationDate){
        // Size comes from the hidden copy on disk, after the stored hidden path is passed through
        // AppUtil.replaceStoragePathWithVariable with false.
        File mHiddenFile = new File(AppUtil.replaceStoragePathWithVariable(hiddenPath, false));
        PSObject mObject = new PSObject();
        mObject.setFilePath(filePath);
        // Display name is the text after the last slash: "/a/b/c.jpg" gives "c.jpg", and a path
        // with no slash is kept whole because lastIndexOf returns -1.
        mObject.setDisplayName(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
        mObject.setSelected(false);
        mObject.setExtension(AppUtil.getFileExtension(filePath));
        mObject.setFileSize(mHiddenFile.length());
        mObject.setModificationDate(modificationDate);
        mObject.setFileTypeEnum(AppUtil.getFileTypeByExtension(mObject.getExtension()));
        mObject.setHiddenPath(hiddenPath);
        mObject.setIsHidden(true);
        // The thumbnail points at the hidden copy, not the original location.
        mObject.setFileThumb("file://" + AppUtil.replaceStoragePathWithVariable(hiddenPath, false));
        mObject.setSmallThumbPath(mObject.getFileThumb());
        return mObject;
    }

    /**
     * Non-album filters list hidden files from every folder by passing an empty album path, and
     * the load-more argument is replaced by false.
     */
    public ArrayList<PSObject> getHiddenImages(Enumeration.Filters mFilter, boolean fullrefresh, boolean loadMoreEnabled) {
        return mFilter == Enumeration.Filters.Albums ? getHiddenAlbums() :
                                                       getHiddenImages("", mFilter, fullrefresh, false);
    }
    private ArrayList<PSObject> getHiddenAlbums(){
        ArrayList<PSObject> mAlbumsList = new ArrayList<>();

        mLockDBHandler.vOpenDBConnection();
        Cursor mCursor = mLockDBHandler.vGetAllHiddenFolders();
        MatrixCursor complexCursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, "myCount", "myThumbPath", MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Images.Media.DATE_TAKEN, "FolderFullPath"});

        // The cursor is positioned before the row count is checked; the do-while reads the first
        // row before advancing, and an empty result adds nothing.
        mCursor.moveToFirst();
        String albumID, albumOriginalPath, displayName, thumbPath, hiddenPath;
        long modificationDate;
        int albumCount = 0;
        if (mCursor.getCount() > 0){
            do {
                albumID = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                thumbPath = mCursor.getString(mCursor.getColumnIndex("myThumbPath"));
                albumOriginalPath = mCursor.getString(mCursor.getColumnIndex("FolderFullPath"));
                hiddenPath = mCursor.getString(mCursor.getColumnIndex("FileHiddenPath"));
                // Count and thumbnail come from the database query's own columns rather than being
                // computed here.
                albumCount = mCursor.getInt(mCursor.getColumnIndex("myCount"));
                modificationDate = mCursor.getLong(mCursor.getColumnIndex("datetaken"));
                mAlbumsList.add(generateAlbumFromHiddenPath(albumID, displayName, thumbPath, hiddenPath, albumOriginalPath, modificationDate, albumCount));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return mAlbumsList;
    }

    public ArrayList<PSObject> getHiddenAlbumContents(PSObject mAlbum, boolean fullrefresh, boolean loadMoreEnabled){
       // Passes the album's original folder path together with the Albums filter, so the database
       // returns only that folder's hidden files.
       return getHiddenImages(mAlbum.getFilePath(), Enumeration.Filters.Albums, fullrefresh, false);
    }
    private ArrayList<PSObject> getHiddenImages(String albumPath, Enumeration.Filters mFilter, boolean fullrefresh, boolean loadMoreEnabled){
        ArrayList<PSObject> mHiddenImagesList = new ArrayList<>();

        mLockDBHandler.vOpenDBConnection();
        Cursor mCursor = mLockDBHandler.vGetHiddenFilesInFolder(albumPath, mFilter, 200000, 0);
        // A null cursor or a cursor with no rows yields an empty list.
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();
            String fileOriginalPath, hiddenPath;
            long modificationDate;
            do {
                fileOriginalPath = mCursor.getString(mCursor.getColumnIndex("FileAbsolutePath"));
                hiddenPath = mCursor.getString(mCursor.getColumnIndex("FileHiddenPath"));
                modificationDate = mCursor.getLong(mCursor.getColumnIndex("LastDateModified"));
                PSObject mObject = generatePSObjectFromHiddenFile(fileOriginalPath, hiddenPath, modificationDate);
                // The external flag is decided by AppUtil from the original path, not from the
                // hidden path.
                mObject.setExternalFile(AppUtil.checkIfExternalFilePath(fileOriginalPath));
                mHiddenImagesList.add(mObject);
            } while(mCursor.moveToNext());
        }
        if (mCursor != null) mCursor.close();
        return mHiddenImagesList;
    }

    private ArrayList<PSObject> getLocalDeviceFiles(Enumeration.Filters mSelectedFilter, String parentAlbumPath, String albumBucketdID, boolean fullRefresh, boolean loadMoreEnabled){
        ArrayList<PSObject> mFilesList = new ArrayList<>();

        Uri uri = MediaStore.Files.getContentUri("external");
        // MediaStore media_type values are 1 for image and 3 for video; a filter other than
        // Photos, Video or AllSet leaves 0, so the selection becomes media_type=0.
        int mSelectedFileType = 0;
        String [] imagesProjection = { MediaStore.Files.FileColumns._ID,
                                       MediaStore.Images.ImageColumns.DATE_TAKEN,
                                       MediaStore.Files.FileColumns.SIZE,
                                       MediaStore.Files.FileColumns.DATA,
                                       MediaStore.Files.FileColumns.MEDIA_TYPE,
                                       MediaStore.Images.ImageColumns.LATITUDE,
                                       MediaStore.Images.ImageColumns.LONGITUDE,
                                       MediaStore.Files.FileColumns.DATA + " AS FileHiddenPath" };

        if (mSelectedFilter == Enumeration.Filters.Photos) {
            mSelectedFileType = 1;
        } else if (mSelectedFilter == Enumeration.Filters.Video) {
            mSelectedFileType = 3;
        }

        String typeSelection = "";
        if (mSelectedFilter != Enumeration.Filters.AllSet) {
            typeSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                    + mSelectedFileType;
        } else {
            // AllSet gives "(media_type=1 OR media_type=3)"; the parentheses keep the OR grouped
            // when the bucket clause is appended with AND.
            typeSelection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    + ")";
        }
        String prefixToSelectionApproprietly = "";
        // The bucket filter is added only for album content. typeSelection is never empty here, so
        // the clause always starts with " AND ", giving for example "(media_type=1 OR
        // media_type=3) AND bucket_id = 12345". The bucket id is concatenated into the SQL text,
        // not passed as a selection argument.
        if (!GSUtilities.isNullOrEmpty(parentAlbumPath)) {
                prefixToSelectionApproprietly = (!GSUtilities.isNullOrEmpty(typeSelection) ? " AND " : "") + MediaStore.Images.ImageColumns.BUCKET_ID
                        + " = " + albumBucketdID;
        }

        String selection = typeSelection + prefixToSelectionApproprietly;

        String loadMoreQuery = "";

        Cursor cursorImages = null;
        try {
            // Orders newest modified first; loadMoreQuery is empty, so nothing is appended to the
            // sort order.
            String orderBy = "date_modified DESC" + loadMoreQuery;
            cursorImages = mContext.getContentResolver()
                    .query(uri, imagesProjection, selection, null, orderBy);
            if (cursorImages != null && cursorImages.getCount() > 0) {
                cursorImages.moveToFirst();
                String imagePath;
                do {
                    imagePath = cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // Each row becomes a PSObject from its path alone, so size and dates come from
                    // the file system rather than from the MediaStore row.
                    PSObject mObject = generatePSObjectFromFile(imagePath);
                    mObject.setExternalFile(AppUtil.checkIfExternalFilePath(imagePath));
                    mFilesList.add(mObject);
                } while(cursorImages.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when the query or the row building throws.
            if (cursorImages != null) {
                cursorImages.close();
            }
            GSUtilities.closeRes(cursorImages);
        }

        return mFilesList;
    }

    /**
     * Returns device albums with camera folders first, then every other folder sorted by name
     * ignoring case.
     */
    private ArrayList<PSObject> getDeviceAlbums(){
        String [] albumColumns = new String[] { "FolderPath", "FileVirtualPath", "FileNameBase64",
                                                "LastDateModified", "FileLength", "FileType",
                                                "FilesCount", "TableType",
                                                "_id", "DeviceId", "FileAbsolutePath"};
        //Gets all Albums belonging to Photos and Video
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<PSObject> mAlbums = new ArrayList<>();
        // The photo pass runs first on empty lists. ids and mAlbums are appended together, so an
        // id's index in ids is its album's index in mAlbums, and both passes rely on this to
        // increment counts.
        getPhotoAlbums(mAlbums, ids);
        getVideoAlbums(mAlbums, ids);

        ArrayList<String> alCameraFolders = new ArrayList<>(Arrays.asList(G9Constant.CameraFoldersNames));
        ArrayList<PSObject> mAlbumsListCamera = new ArrayList<>();

        // Walks backwards so that removing index i does not shift entries still to be visited; as
        // a result, camera albums collect in reverse of their list order.
        for (int i = mAlbums.size()-1; i >= 0; i--) {
            PSObject album = mAlbums.get(i);
            // An album counts as a camera folder when its display name exactly matches a name in
            // G9Constant.CameraFoldersNames, or equals the app_Camera string ignoring case.
            if(alCameraFolders.contains(album.getDisplayName()) || album.getDisplayName().equalsIgnoreCase(mContext.getString(R.string.app_Camera))) {
                mAlbums.remove(i);
                mAlbumsListCamera.add(album);
            }
        }

        // compareToIgnoreCase puts "beach" before "Birds" because the comparison ignores the
        // capital B.
        Collections.sort(mAlbums, new Comparator<PSObject>() {
            @Override
            public int compare(PSObject v1, PSObject v2) {
                return v1.getDisplayName().compareToIgnoreCase(v2.getDisplayName());
            }
        });

        // Camera albums are inserted at the front, unsorted, ahead of the sorted rest.
        mAlbums.addAll(0, mAlbumsListCamera);

        return mAlbums;
    }

    /**
     * Adds one album per image bucket to mAlbumsList and counts that bucket's images; it returns
     * the same list it was given.
     */
    private ArrayList<PSObject> getPhotoAlbums(ArrayList<PSObject> mAlbumsList, ArrayList<String> ids) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String [] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };

        // Sorted newest-taken first, so the first row seen for each bucket supplies the album's
        // thumbnail, which is its newest image.
        Cursor cursorImages = mContext.getContentResolver().query(uri, projection, null, null, "datetaken DESC");

        try {
        if (cursorImages != null && cursorImages.getCount()>0){
            cursorImages.moveToFirst();

            do{
                int columnIndex = cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                String ObjectID = cursorImages.getString(columnIndex);

                String folderName = cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                // The first row of a bucket creates the album; later rows only raise its count.
                if(!ids.contains(ObjectID)) {
                    PSObject mAlbum = generateAlbumFromPath(folderName);
                    mAlbum.albumId = ObjectID;
                    mAlbum.setSmallThumbPath("file://" + cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DATA)));

                    mAlbum.setFilePath(mAlbum.getSmallThumbPath().substring(0,mAlbum.getSmallThumbPath().lastIndexOf("/")));

                    mAlbum.setDisplayName(folderName);

                    // When no slash remains past the start of the path, "/" is used instead.
                    if(mAlbum.getFilePath().lastIndexOf('/') <= 0 ) mAlbum.setFilePath("/");

                    mAlbum.setExternalFile(AppUtil.checkIfExternalFilePath(mAlbum.getSmallThumbPath()));
                    mAlbumsList.add(mAlbum);
                    ids.add(mAlbum.albumId);
                }
                // Runs for every row, including the first, so a bucket with 3 images ends with
                // count 3; the lookup depends on ids and mAlbumsList sharing indexes.
                mAlbumsList.get(ids.indexOf(ObjectID)).count++;
            }while(cursorImages.moveToNext());
        }
        } finally {
            if (cursorImages != null) cursorImages.close();
        }

        return mAlbumsList;
    }

    /**
     * Repeats the photo pass over the video table; a bucket already added from photos only gains
     * to its count and keeps the photo thumbnail.
     */
    private ArrayList<PSObject> getVideoAlbums(ArrayList<PSObject> mAlbumsList, ArrayList<String> ids) {

        Uri uriVideos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String [] videosProjection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA };

        Cursor cursorVidoes = mContext.getContentResolver().query(uriVideos, videosProjection, null, null, "datetaken DESC");

        try {
        if (cursorVidoes != null && cursorVidoes.getCount()>0) {
            cursorVidoes.moveToFirst();
            do{
                // Uses the images BUCKET_ID name, which is the same column name as the video one.
                int columnIndex = cursorVidoes.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                String ObjectID = cursorVidoes.getString(columnIndex);

                String folderName = cursorVidoes.getString(cursorVidoes.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

                if(!ids.contains(ObjectID)) {
                    PSObject mAlbum = generateAlbumFromPath(folderName);
                    mAlbum.albumId = ObjectID;
                    mAlbum.setSmallThumbPath("file://" + cursorVidoes.getString(cursorVidoes.getColumnIndex(MediaStore.Video.Media.DATA)));

                    mAlbum.setFilePath(mAlbum.getSmallThumbPath().substring(0,mAlbum.getSmallThumbPath().lastIndexOf("/")));

                    mAlbum.setExternalFile(AppUtil.checkIfExternalFilePath(mAlbum.getSmallThumbPath()));

                    if(mAlbum.getFilePath().lastIndexOf('/') <= 0 ) mAlbum.setFilePath("/");

                    mAlbumsList.add(mAlbum);
                    ids.add(mAlbum.albumId);
                }
                // A folder with 2 photos and 3 videos ends with count 5.
                mAlbumsList.get(ids.indexOf(ObjectID)).count++;
            }while(cursorVidoes.moveToNext());
        }
        } finally {
            if (cursorVidoes != null) cursorVidoes.close();
        }

        return mAlbumsList;
    }
}
