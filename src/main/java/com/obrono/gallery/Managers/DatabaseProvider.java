/*
 * Reads and updates upload records for gallery files, and turns cursor rows into FileInfo and
 * G9File objects. A single shared instance decides through setIsMainDevice whether records are
 * reached through an external content provider (main device) or a local DataBaseHandler database
 * named for the device. Each query method branches on that flag. Table rows become G9File through
 * getG9FileFromTable. getFileInfoFromLocal builds a FileInfo from either a MediaStore row or a
 * hidden-file row and derives its thumbnail URLs from the path, date and length.
 */
package com.obrono.gallery.Managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Utility.DataBaseHandler;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.timeline.RestoreCacheFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class DatabaseProvider {

    private Context mContext;
    private RestoreCacheFiles mRestoreCacheFiles;
    private G9Log mLog;
    /**
     * True when records go through the content provider, in which case mDataBaseHandler is null;
     * otherwise the local handler is used.
     */
    private boolean mIsMainDevice;
    private DataBaseHandler mDataBaseHandler;
    private BaseActivity mActivity;
    private G9Utility mUtility;
    private G9FileGenerator mFile;
    /**
     * Storage roots taken from the first two entries of GSUtilities.getStoragePaths when the
     * instance is built.
     */
    String sPathInternalSdCard, sPathExternalSdCard;
    private static DatabaseProvider sDatabaseProvider;

    /**
     * The first caller's context is kept for the life of the instance, and contexts passed on
     * later calls are ignored.
     */
    public static DatabaseProvider getInstance(Context context) {
        if (sDatabaseProvider == null)
            sDatabaseProvider = new DatabaseProvider(context);
        return sDatabaseProvider;
    }

    /**
     * getStoragePaths must return at least two entries, or get(1) throws and no instance is
     * created; mActivity stays null unless the context is a BaseActivity.
     */
    private DatabaseProvider(Context context) {
        mContext = context;
        mUtility = G9Utility.getInstance(mContext);
        mFile =  G9FileGenerator.getInstance(mContext);
        mRestoreCacheFiles = RestoreCacheFiles.getInstance(context);
        mLog = new G9Log(getClass());
        setIsMainDevice();
        if (mContext instanceof BaseActivity)
            mActivity = (BaseActivity) mContext;

        ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();
        sPathInternalSdCard = MountsPaths.get(0);
        sPathExternalSdCard = MountsPaths.get(1);
    }

    //region DB
    public void setIsMainDevice(){
        // Public so the data source can be chosen again; on a non-main device each call opens a
        // new DataBaseHandler for the device's database name.
        mIsMainDevice = mUtility.isMainDevice();
        if(mIsMainDevice){
            mDataBaseHandler=null;
        }
        else{
            mDataBaseHandler = new DataBaseHandler(mContext, mUtility.getDeviceDBName());
        }
    }
    /**
     * Builds a content URI on the backup provider's authority with the table name as its path, for
     * example path uploadstore for pending records.
     */
    private Uri getUri(String tableName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority("com.obrono.gcloudbackup.GCloudContentProvider");
        builder.path(tableName);
        return builder.build();
    }
    /**
     * Pending uploads live in uploadstore and finished ones in uploadedfile; getTableName gives
     * the same names for the local database.
     */
    private String getTablePath(boolean isPending) {
        return isPending ? "uploadstore" : "uploadedfile";
    }

    private String getTableName(boolean isPending){
        return isPending? "uploadstore" : "uploadedfile";
    }
    /**
     * Marks matching rows with the flag's ordinal. With bIgnoreMDate false, rows are matched by
     * Base64 remote path and size; otherwise they are matched by absolute path alone. Returns the
     * updated row count, 0 on a non-main device because no update is issued there, and -1 if
     * anything throws.
     */
    public int updateDeletedFile(FileInfo oOldFile, Enumeration.FileFlags enumflags, boolean isPending, boolean bIgnoreMDate) {
        int numberOfRowsUpdated = 0;
        try {
            Uri uri = getUri(getTablePath(isPending));
            ContentValues newUpdValues = new ContentValues();
            newUpdValues.put("FileFlags", enumflags.ordinal());
            String sWhereClause = "";
            String[] aWhereArgs = null;

            if (!bIgnoreMDate) {
                sWhereClause = "FileNameBase64=? and FileLength=? ";
                aWhereArgs = new String[]{oOldFile.getRemotePath(), String.valueOf(oOldFile.getFileSize())};
            } else {
                sWhereClause = "FileAbsolutePath=?";
                aWhereArgs = new String[]{oOldFile.getFilePath()};
            }

            if (mIsMainDevice)
                numberOfRowsUpdated = mContext.getContentResolver().update(uri, newUpdValues, sWhereClause, aWhereArgs);
            mLog.i("updateDeletedFile :: NumberOfRowsUpdated: " + String.valueOf(numberOfRowsUpdated));
        } catch (Exception ex) {
            mLog.i("updateDeletedFile", ex);
            return -1;
        }
        return numberOfRowsUpdated;
    }
    /**
     * Collects uploadedfile rows whose FileFlags equals the PendingDeleted ordinal. A row that
     * fails to parse is logged and skipped, and an outer failure returns whatever was gathered so
     * far.
     */
    public ArrayList<FileInfo> getFilesPendingDeleted(){
        ArrayList<FileInfo> lstFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = getUri(getTablePath(false));
            String selection = "FileFlags=?";
            String[] selectionArgs = new String[]{String.valueOf(Enumeration.FileFlags.PendingDeleted.ordinal())};

            if(mIsMainDevice)
                cursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, null);
            else
                cursor = mDataBaseHandler.rawQuery("uploadedfile", null, selection, selectionArgs );

            while (cursor != null && cursor.moveToNext()) {
                String sFilePath = "";
                try {
                    // Columns are read by fixed position, so this depends on the table's column
                    // order: 0 path, 6 date, 9 length, 10 app name, 11 package, 13 folder flag and
                    // 19 flags; only DeviceId is looked up by name.
                    sFilePath = cursor.getString(0);
                    sFilePath = GSUtilities.sDecodeBase64(sFilePath);
                    // The first character of the decoded path is dropped before it is stored.
                    sFilePath = sFilePath.substring(1);
                    FileInfo oFile = new FileInfo();
                    oFile.setFilePath(sFilePath);
                    oFile.setLastDateModified(Long.valueOf(cursor.getString(6)));
                    oFile.setFileSize(Long.parseLong(cursor.getString(9)));
                    oFile.setPackageName(cursor.getString(11));
                    oFile.setIsFolder(Boolean.parseBoolean(cursor.getString(13)));
                    oFile.setFileFlags(Integer.parseInt(cursor.getString(19)));
                    oFile.setAppName(cursor.getString(10));
                    oFile.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
                    lstFiles.add(oFile);
                } catch (Exception ex) {
                    mLog.i("getFilesPendingDeleted :: sFilePath: " + sFilePath, ex);
                }
            }
        } catch (Exception ex) {
            mLog.i("getFilesPendingDeleted", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return lstFiles;
    }
    /**
     * Returns the first row whose FileNameBase64 matches, converted by getG9FileFromTable, or null
     * when no row matches or the query throws; the finally block closes the cursor on both paths.
     */
    public G9File getG9FileFromDB(String sBase64Path, boolean isPending){
        G9File oTemp = null;
        Cursor cursor = null;
        try {
            mLog.i("getG9FileFromDB:: BEGIN");
            Uri uri = getUri(getTablePath(isPending));
            String selection = "FileNameBase64=?";
            String[] selectionArgs = new String[]{sBase64Path};
            if(mIsMainDevice)
               cursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, null);
            else
                cursor = mDataBaseHandler.rawQuery(getTableName(isPending), null, selection, selectionArgs );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    oTemp = getG9FileFromTable(cursor);
                }
            }
        } catch (Exception ex) {
            mLog.i("getG9FileFromDB", ex);
            return null;
        } finally {
            mLog.i("getG9FileFromDB:: END");
            GSUtilities.closeRes(cursor);
        }
        return oTemp;
    }
    //endregion


    //region File Converter

    public FileInfo getFileInfoFromLocal(Cursor cur, boolean bIsHidden) {
        //get data from cursor
        FileInfo oTemp = null;
        // bIsHidden picks which column set is read: the app's own hidden-file table columns, or
        // MediaStore columns for other rows.
        int iFileType = 0;
        long iFileModificationDate = 0;
        long iFileSize = 0;
        if (!bIsHidden) {
            iFileType = cur.getInt(cur.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
            iFileModificationDate = cur.getLong(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            iFileSize = cur.getLong(cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        } else {
            iFileType = cur.getInt(cur.getColumnIndex("FileType"));
            iFileModificationDate = cur.getLong(cur.getColumnIndex("LastDateModified"));
            iFileSize = cur.getLong(cur.getColumnIndex("FileLength"));
        }

        // Any type other than video becomes Photos, for example a MediaStore image row or a hidden
        // row stored with the Photos ordinal.
        if (iFileType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO || iFileType == Enumeration.FolderQueryType.Video.ordinal()) {
            iFileType = Enumeration.FolderQueryType.Video.ordinal();
        } else {
            iFileType = Enumeration.FolderQueryType.Photos.ordinal();
        }

        String sFilePath = "";
        String sFileAbsolutePath = "";
        String sFileHiddenPath = "";
        int iFileFlags = Enumeration.FileFlags.Notset.ordinal();
        Integer iFileId = 0;
        // Only MediaStore rows carry an _ID and start as NotUploaded. Hidden rows keep id 0, so
        // their file URI ends in /0, and they take their stored flags.
        if (!bIsHidden) {
            sFilePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
            sFileAbsolutePath = sFilePath;
            iFileFlags = Enumeration.FileFlags.NotUploaded.ordinal();
            iFileId = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        } else { // it's hidden file
            sFileHiddenPath = cur.getString(cur.getColumnIndex("FileHiddenPath"));
            // For hidden files the display path is the hidden path passed through
            // replaceStoragePathWithVariable, while the absolute path is read from its own column.
            sFilePath = GSUtilities.replaceStoragePathWithVariable(sFileHiddenPath, false);
            sFileAbsolutePath = cur.getString(cur.getColumnIndex("FileAbsolutePath"));
            iFileFlags = cur.getInt(cur.getColumnIndex("FileFlags"));
        }
        // A zero size falls back to the length of the file on disk, which File reports as 0 when
        // the file does not exist; for hidden files 11 is then subtracted from that length.
        if (iFileSize == 0) {
            iFileSize = new File(sFileAbsolutePath).length();
            if (bIsHidden) iFileSize = iFileSize - 11;
        }
        oTemp = new FileInfo(GSUtilities.getFileName(sFilePath), sFilePath, "", iFileSize, iFileModificationDate, "");
        oTemp.setFileID(iFileId);
        oTemp.setFileFlags(iFileFlags);
        oTemp.setIsHighlited(false);
        oTemp.setLastDateModified(iFileModificationDate);
        oTemp.setFileType(iFileType);
        oTemp.setFileAbsolutePath(sFileAbsolutePath);
        oTemp.setDeviceId(mUtility.getCurrentDeviceId());
        oTemp.setPhysicalFilePath(sFileAbsolutePath);
        oTemp.setFileVirtualPath(sFileAbsolutePath);
        oTemp.setFileHiddenPath(sFileHiddenPath);
        oTemp.setFileUri(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + iFileId));

        //region thumb path
        G9File oTempFile = mFile.generate(sFilePath);
        // The thumbnail key joins a fixed prefix, the decoded Base64 name from G9FileGenerator,
        // the modification date after *M and the length after *S, and is then Base64-encoded
        // again.
        String sFileBase = "0/zz/b/t" + GSUtilities.sDecodeBase64(oTempFile.getFileNameBase64()) + "*M" + iFileModificationDate + "*S" + oTempFile.getFileLength();
        sFileBase = GSUtilities.sEncBase64(sFileBase);
        String sTemp = oTemp.getFileName();
        // The name is cut at its last underscore and lowercased, for example IMG_0042.jpg gives
        // img; an underscore at index 0 is not treated as a cut point.
        int lastIndexof_ = sTemp.lastIndexOf("_");
        if (lastIndexof_ > 0) {
            sTemp = oTemp.getFileName().substring(0, lastIndexof_).toLowerCase(Locale.US);
        } else {
            sTemp = oTemp.getFileName().toLowerCase(Locale.US);
        }
        if (!GSUtilities.isNullOrEmpty(sPathExternalSdCard) && sFileAbsolutePath.startsWith(sPathExternalSdCard)) {

        }
        String sPathURL = "file://" + sFilePath + "?path=" + sFileBase;
        if (!bIsHidden) {
            sPathURL = sPathURL + "&type=";
        } else {
            sPathURL = sPathURL + "&ishidden=1&type=";
        }
        //endregion

        oTemp.setThumbURL(sPathURL + 's');
        oTemp.setThumbLargeURL(sPathURL + 'l');
        return oTemp;
    }

    /**
     * Maps a row by column name, parsing most values from strings. A null or non-numeric field
     * throws and is logged, and the object comes back with only the fields set before that point,
     * or null if reading FileAbsolutePath failed.
     */
    private G9File getG9FileFromTable(Cursor cursor) {
        G9File oTemp = null;
        try {
            long t = System.currentTimeMillis();

            oTemp = new G9File(cursor.getString(cursor.getColumnIndex("FileAbsolutePath")));
            oTemp.setChunkUploaded(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ChunkUploaded"))));
            oTemp.setFileNameBase64(cursor.getString(cursor.getColumnIndex("FileNameBase64")));
            oTemp.setFileVirtualPath(cursor.getString(cursor.getColumnIndex("FileVirtualPath")));
            oTemp.setFileChunk(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileChunk"))));
            oTemp.setFileCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileCount"))));
            oTemp.setUploadID(cursor.getString(cursor.getColumnIndex("UploadID")));
            oTemp.setLastDateModified(cursor.getString(cursor.getColumnIndex("LastDateModified")));
            oTemp.setFileMD5(cursor.getString(cursor.getColumnIndex("FileMD5")));
            oTemp.setFileLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("FileLength"))));
            oTemp.setAppName(cursor.getString(cursor.getColumnIndex("AppName")));
            oTemp.setPackageName(cursor.getString(cursor.getColumnIndex("PackageName")));
            oTemp.setIsProcessed(Boolean.parseBoolean((cursor.getString(cursor.getColumnIndex("IsProcessed")))));
            // region Folder
            oTemp.setIsFolder(Boolean.parseBoolean((cursor.getString(cursor.getColumnIndex("IsFolder")))));
            // endregion
            oTemp.setBackupDate(Long.valueOf(cursor.getString(cursor.getColumnIndex("FileBackupDate"))));
            // region FileType
            oTemp.setFileType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileType"))));
            // endregion
            // region FLAGS
            oTemp.setFileFlags(Integer.parseInt(cursor.getString(cursor.getColumnIndex("FileFlags"))));
            // endregion
            // region Metadata
            oTemp.setDateCreated(Long.valueOf(cursor.getString(cursor.getColumnIndex("DateCreated"))));
            oTemp.setDuration(Long.valueOf(cursor.getString(cursor.getColumnIndex("Duration"))));
            // IsCamera and IsHighlited are read as integers where only 1 counts as true, while
            // IsProcessed and IsFolder count as true only for the text true.
            oTemp.setIsCamera(cursor.getInt(cursor.getColumnIndex("IsCamera")) == 1);
            oTemp.setLocation(cursor.getString(cursor.getColumnIndex("Location")));
            oTemp.setIsHighlited(cursor.getInt(cursor.getColumnIndex("IsHighlited")) == 1);
            oTemp.setDeviceId(cursor.getString(cursor.getColumnIndex("DeviceId")));
            // endregion
            Log.d("HiHiHi", String.valueOf(System.currentTimeMillis() - t));
        } catch (Exception ex) {
            mLog.i("getG9FileFromTable", ex);
        }
        return oTemp;

    }

    //endregion
}
