/*
 * Stores and queries an Android gallery's local SQLite data: free-text tags linked to files,
 * favorites, per-file rotation, hidden directories and auto-lock file records. Every method runs
 * against the static mDb handle, which the first constructor call opens and which stays open
 * because close() does nothing. Tags live in an FTS3 virtual table and are joined to the Files
 * table through Files_Tags, so each tag query joins all three tables. Several queries return open
 * Cursors already moved to their first row, and the caller must close them. Date-range queries for
 * the timeline come back as a one-row MatrixCursor holding a Gson-serialised Calendar.
 */
package com.obrono.gallery.Managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.LockedDirs.FileAutoLockInfo;
import com.obrono.gallery.LockedDirs.GLockHiddenDirs;
import com.obrono.gallery.Utility.DataBaseHandler;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.SharedPrefUtil;
import com.obrono.gallery.timeline.RestoreCacheFiles;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Database helper that also acts as the data-access layer. Instances share one static connection,
 * so creating many handlers does not open many databases.
 */
public class TagsDBHandler extends SQLiteOpenHelper {

    private static final String TAG = TagsDBHandler.class.getSimpleName();

    /**
     * Name of the SQLite file Android creates in the app's database directory; every TagsDBHandler
     * points at this same file.
     */
    private static final String DATABASE_NAME = "CloudGalleryDB";
    /**
     * Raising this number makes Android call onUpgrade on existing installs, whose blocks are
     * keyed to old versions below this value.
     */
    private static final int DATABASE_VERSION = 3;
    private final Context mContext;
    /**
     * Static and public, so every instance and any other class using it share one connection; the
     * constructor assigns it only when it is still null, and open() replaces it.
     */
    public static SQLiteDatabase mDb;

    /**
     * Used by getFileInfo to rebuild video frame paths when it makes a video thumbnail URL.
     */
    private RestoreCacheFiles mRestoreCacheFiles;
    private G9Log mLog;
    /**
     * Used by getFileInfo to rebuild name, date and length details for files whose flags mark them
     * as not uploaded.
     */
    private final G9FileGenerator mFile;

    /**
     * Table-name constants used both in the CREATE statements and in every query, so a rename here
     * changes the schema for new installs only.
     */
    public interface TableName {
        String TAGS_FTS = "Tags";
        String FILES = "Files";
        String FILES_TAGS = "Files_Tags";
        String FAVORITES = "Favorites";
        String ROTATION = "Rotation";
        String FILES_AUTO_LOCK = "files_auto_lock";
        String G_HIDDEN_DIRECTORIES = "G_Hidden_Dirs";
    }

    /**
     * Columns of the FTS3 tag table; FTS3 ignores the declared column types, so tag_id is stored
     * as an ordinary column, while the table's own row id is reached as docid.
     */
    public interface TableTags_Columns {
        String TAG_ID = "tag_id";
        String TAG_NAME = "tag_name";
    }

    /**
     * Extends BaseColumns so _ID resolves to "_id", the row-id column name that Android cursor
     * adapters expect.
     */
    public interface TableFiles_Columns extends BaseColumns {
        String FILE_ID = "file_id";
        String FILE_PATH = "file_path";
        String FILE_MODIFICATION_DATE = "file_modification_date";
        String FILE_SIZE = "file_size";
        String FILE_BASE64 = "file_base64";
        String FILE_TYPE = "file_type";
        String FILE_FLAGS = "file_flags";
        String FILE_DEVICE_ID = "file_device_id";
    }

    /**
     * Link table rows pair one file_id from Files with one tag_id from the tag table.
     */
    public interface TableFilesTags_Columns {
        String FILE_ID = "file_id";
        String TAG_ID = "tag_id";
    }

    /**
     * Favorites keep their own copy of the file columns instead of pointing at Files, so a
     * favorite can be read without a join.
     */
    public interface TableFavorites_Columns {
        String ID = "id";
        String FILE_ID = "file_id";
        String FILE_PATH = "file_path";
        String FILE_MODIFICATION_DATE = "file_modification_date";
        String FILE_SIZE = "file_size";
        String FILE_BASE64 = "file_base64";
        String FILE_TYPE = "file_type";
        String FILE_FLAGS = "file_flags";
        String FILE_DEVICE_ID = "file_device_id";
    }

    /**
     * Rotation rows are keyed by the file's base64 path value, with one angle per file.
     */
    public interface TableRotation_Colomns {
        String ID = "id";
        String FILE_BASE64 = "file_base64";
        String FILE_ROTATION = "Rotation_degree";
    }

    /**
     * Each hidden-directory row is keyed by its unique directory path, and dir_hide is read as 1
     * for hidden.
     */
    public  interface TableG_Hideen_Dirs_Colomns {
        String ID = "id";
        String DIR_NAME = "dir_name";
        String DIR_PATH = "dir_path";
        String DIR_HIDE = "dir_hide";
    }

    /**
     * Auto-lock rows are looked up by the base64 column, and auto_file_is_auto_lock is stored as 1
     * or 0.
     */
    public  interface TableFilesAutoLock_Columns {
        String ID = "id";
        String AUTO_FILE_NAME = "auto_file_name";
        String AUTO_FILE_PATH = "auto_file_path";
        String AUTO_FILE_IS_AUTO_LOCK = "auto_file_is_auto_lock";
        String AUTO_FILE_BASE64 = "auto_file_base64";
        String AUTO_FILE_MODIFICATION_DATE = "auto_file_modification_date";
        String AUTO_FILE_SIZE = "auto_file_size";
        String AUTO_FILE_TYPE = "auto_file_type";
    }

    /**
     * Alias used for the per-tag COUNT(*) column in searchTagsWithFiles and getTagsWithFiles, so
     * readers fetch the count by this name.
     */
    public interface SpecialQueryParams {
        String FILES_COUNT = "FilesCount";
    }


    /**
     * Runs only when the database file does not exist yet, and creates all seven tables in one
     * pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // FTS3 lets tag names be searched as text; its implicit docid is what the tag queries
        // below alias as _id.
        String CREATE_VIRTUAL_TAGS_TABLE = "CREATE VIRTUAL TABLE " + TableName.TAGS_FTS + " USING fts3(" +
                TableTags_Columns.TAG_ID + " integer primary key autoincrement," +
                TableTags_Columns.TAG_NAME + ");";
        Log.w(TAG, CREATE_VIRTUAL_TAGS_TABLE);
        db.execSQL(CREATE_VIRTUAL_TAGS_TABLE);


        // file_id and file_path are both UNIQUE, which is what lets addFiles skip rows that repeat
        // either one when it uses CONFLICT_IGNORE.
        String CREATE_TAGS_TABLE = "CREATE TABLE " + TableName.FILES + "(" +
                TableFiles_Columns._ID + " integer primary key autoincrement, " +
                TableFiles_Columns.FILE_ID + " integer UNIQUE , " +
                TableFiles_Columns.FILE_PATH + " TEXT UNIQUE, " +
                TableFiles_Columns.FILE_MODIFICATION_DATE + " long, " +
                TableFiles_Columns.FILE_SIZE + " long, " +
                TableFiles_Columns.FILE_BASE64 + " TEXT, " +
                TableFiles_Columns.FILE_TYPE + " integer, " +
                TableFiles_Columns.FILE_FLAGS + " integer, " +
                TableFiles_Columns.FILE_DEVICE_ID + " integer);";
        Log.w(TAG, CREATE_TAGS_TABLE);
        db.execSQL(CREATE_TAGS_TABLE);

        // The UNIQUE pair stops the same file being tagged twice with one tag. Nothing here turns
        // on SQLite foreign-key enforcement, so the REFERENCES clauses do not cascade; deleteFiles
        // and deleteTag remove link rows themselves.
        String CREATE_FILES_TAGS_TABLE = "CREATE TABLE " + TableName.FILES_TAGS + "(" +
                TableFilesTags_Columns.FILE_ID + " INTEGER  REFERENCES " + TableName.FILES + "," +
                TableFilesTags_Columns.TAG_ID + " INTEGER  REFERENCES " + TableName.TAGS_FTS + ", " +
                "UNIQUE (" + TableFilesTags_Columns.FILE_ID + ", " + TableFilesTags_Columns.TAG_ID + "));";
        Log.w(TAG, CREATE_FILES_TAGS_TABLE);
        db.execSQL(CREATE_FILES_TAGS_TABLE);

        // file_path is UNIQUE, so adding a favorite whose path is already stored is rejected by
        // SQLite rather than duplicated.
        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TableName.FAVORITES + "(" +
                TableFavorites_Columns.ID + " integer primary key autoincrement, " +
                TableFavorites_Columns.FILE_ID + " integer, " +
                TableFavorites_Columns.FILE_PATH + " TEXT UNIQUE, " +
                TableFavorites_Columns.FILE_MODIFICATION_DATE + " long, " +
                TableFavorites_Columns.FILE_SIZE + " long, " +
                TableFavorites_Columns.FILE_BASE64 + " TEXT, " +
                TableFavorites_Columns.FILE_TYPE + " integer, " +
                TableFavorites_Columns.FILE_FLAGS + " integer, " +
                TableFavorites_Columns.FILE_DEVICE_ID + " integer);";
        Log.w(TAG, CREATE_FAVORITES_TABLE);
        db.execSQL(CREATE_FAVORITES_TABLE);

        // The UNIQUE base64 key allows at most one rotation row per file, which addRotationValue
        // keeps by updating or deleting an existing row.
        String CREATE_ROTATION_TABLE = "CREATE TABLE " + TableName.ROTATION + "(" +
                TableRotation_Colomns.ID + " integer primary key autoincrement, " +
                TableRotation_Colomns.FILE_BASE64 + " TEXT UNIQUE, " +
                TableRotation_Colomns.FILE_ROTATION + " integer);";
        Log.w(TAG, CREATE_ROTATION_TABLE);
        db.execSQL(CREATE_ROTATION_TABLE);

        // dir_path is UNIQUE, so getGHiddenDirsMap can safely key its map by path.
        String CREATE_G_HIDDEN_DIRS_TABLE = "CREATE TABLE " + TableName.G_HIDDEN_DIRECTORIES + "(" +
                TableG_Hideen_Dirs_Colomns.ID + " integer primary key autoincrement, " +
                TableG_Hideen_Dirs_Colomns.DIR_NAME + " TEXT, " +
                TableG_Hideen_Dirs_Colomns.DIR_PATH + " TEXT UNIQUE, " +
                TableG_Hideen_Dirs_Colomns.DIR_HIDE + " integer);";
        Log.w(TAG, CREATE_G_HIDDEN_DIRS_TABLE);
        db.execSQL(CREATE_G_HIDDEN_DIRS_TABLE);

        // Here the base64 column has no UNIQUE constraint, so a fresh install can hold several
        // rows for one base64 value.
        String CREATE_FILES_AUTOLOCK_TABLE = "CREATE TABLE " + TableName.FILES_AUTO_LOCK + "(" +
                TableFilesAutoLock_Columns.ID + " integer primary key autoincrement, " +
                TableFilesAutoLock_Columns.AUTO_FILE_NAME + " TEXT , " +
                TableFilesAutoLock_Columns.AUTO_FILE_PATH + " TEXT , " +
                TableFilesAutoLock_Columns.AUTO_FILE_BASE64 + " TEXT , " +
                TableFilesAutoLock_Columns.AUTO_FILE_SIZE + " long, " +
                TableFilesAutoLock_Columns.AUTO_FILE_TYPE + " integer, " +
                TableFilesAutoLock_Columns.AUTO_FILE_MODIFICATION_DATE + " long, " +
                TableFilesAutoLock_Columns.AUTO_FILE_IS_AUTO_LOCK + " integer);";
        Log.w(TAG, CREATE_FILES_AUTOLOCK_TABLE);
        db.execSQL(CREATE_FILES_AUTOLOCK_TABLE);
    }


    /**
     * Only adds tables; existing tables and their rows are never dropped or altered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 1 or 2 lack the hidden-directory and auto-lock tables, so both are
        // created here. Version 3 databases skip this block.
        if (oldVersion < 3){
            String CREATE_G_HIDDEN_DIRS_TABLE = "CREATE TABLE " + TableName.G_HIDDEN_DIRECTORIES + "(" +
                    TableG_Hideen_Dirs_Colomns.ID + " integer primary key autoincrement, " +
                    TableG_Hideen_Dirs_Colomns.DIR_NAME + " TEXT, " +
                    TableG_Hideen_Dirs_Colomns.DIR_PATH + " TEXT UNIQUE, " +
                    TableG_Hideen_Dirs_Colomns.DIR_HIDE + " integer);";
            db.execSQL(CREATE_G_HIDDEN_DIRS_TABLE);

            // In this upgrade path the base64 column is declared UNIQUE, so an insert that repeats
            // a base64 value is rejected on upgraded databases.
            String CREATE_FILES_AUTOLOCK_TABLE = "CREATE TABLE " + TableName.FILES_AUTO_LOCK + "(" +
                    TableFilesAutoLock_Columns.ID + " integer primary key autoincrement, " +
                    TableFilesAutoLock_Columns.AUTO_FILE_NAME + " TEXT , " +
                    TableFilesAutoLock_Columns.AUTO_FILE_PATH + " TEXT , " +
                    TableFilesAutoLock_Columns.AUTO_FILE_BASE64 + " TEXT UNIQUE, " +
                    TableFilesAutoLock_Columns.AUTO_FILE_SIZE + " long, " +
                    TableFilesAutoLock_Columns.AUTO_FILE_TYPE + " integer, " +
                    TableFilesAutoLock_Columns.AUTO_FILE_MODIFICATION_DATE + " long, " +
                    TableFilesAutoLock_Columns.AUTO_FILE_IS_AUTO_LOCK + " integer);";
            db.execSQL(CREATE_FILES_AUTOLOCK_TABLE);
        }
    }



    /**
     * Opening the database here can trigger onCreate or onUpgrade on first use. The helper objects
     * are fetched through getInstance calls, so all instances share them as well.
     */
    public TagsDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Later instances reuse the connection the first one opened instead of calling
        // getWritableDatabase again.
        if (mDb == null)
            mDb = getWritableDatabase();
        mRestoreCacheFiles = RestoreCacheFiles.getInstance(context);
        mLog = new G9Log(getClass());
        mFile = G9FileGenerator.getInstance(mContext);
    }

    /**
     * Replaces the shared handle with the helper's writable database and returns this, so calls
     * can be chained.
     */
    public TagsDBHandler open() throws SQLException {
        mDb = this.getWritableDatabase();
        return this;
    }

    // The shared database stays open.
    @Override
    public void close() {
    }


    /**
     * Writes one auto-lock row for the file, marked as locked, and asks the hidden view to
     * refresh. The result is true when no exception escaped; insert reports a rejected row by
     * returning -1 instead of throwing, and that value is not read here.
     */
    public boolean AddNewFileAutoLock(FileInfo mFileInfo) {
        boolean bSuccessful;
        mDb.beginTransaction();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_NAME, mFileInfo.getFileName());
            initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_PATH, mFileInfo.getFileAbsolutePath());
            initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_BASE64, mFileInfo.getFileNameBase64());
            initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_SIZE, mFileInfo.getFileSize());
            initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_TYPE, mFileInfo.getFileType());
            // New entries always start locked (1); UpdateFileAutoLockValue flips the flag later.
            initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_IS_AUTO_LOCK, 1);
            initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_MODIFICATION_DATE, mFileInfo.getLastDateModified());

            mDb.insert(TableName.FILES_AUTO_LOCK, null, initialValues);
            bSuccessful = true;
            // Runs before the commit, so the refresh flag is set even if the transaction is later
            // rolled back by an exception after this point.
            SharedPrefUtil.setShouldRefreshHidden(mContext, true);
            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            bSuccessful = false;
            e.printStackTrace();
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran; after an exception it
            // rolls the insert back.
            mDb.endTransaction();
        }
        return bSuccessful;

    }
    /**
     * Toggles the stored lock flag for every row whose base64 value matches, writing the opposite
     * of the flag held by the given object.
     */
    public boolean UpdateFileAutoLockValue(FileAutoLockInfo mFile) {

        ContentValues initialValues = new ContentValues();
        // Example: an object whose flag is true stores 0, and one whose flag is false stores 1, so
        // the object must hold the current state, not the wanted one.
        initialValues.put(TableFilesAutoLock_Columns.AUTO_FILE_IS_AUTO_LOCK, !mFile.getAutoLockFileFlags() ? 1 : 0);

        boolean isSuccessful;
        try {
            mDb.update(TableName.FILES_AUTO_LOCK,
                    initialValues,
                    TableFilesAutoLock_Columns.AUTO_FILE_BASE64 + " =? ", new String[]{mFile.getsAutoLockFilePathBase64()});

            isSuccessful = true;
        } catch (Exception e) {
            isSuccessful = false;
            e.printStackTrace();
        }

        return isSuccessful;
    }

    /**
     * Removes all auto-lock rows whose base64 value matches. Deleting nothing still returns true,
     * because only an exception gives false.
     */
    public boolean deleteAutoLockFileValue(String fileBase64) {
        ContentValues initialValues = new ContentValues();
        boolean isSuccessful;
        try {
            try {
                mDb.delete(TableName.FILES_AUTO_LOCK, TableFilesAutoLock_Columns.AUTO_FILE_BASE64 + " =? ", new String[]{fileBase64});
                isSuccessful = true;
            } catch (Exception e) {
                isSuccessful = false;
                e.printStackTrace();
            }
        } finally {
        }
        return isSuccessful;
    }

    /**
     * Builds a map of every auto-lock row keyed by its base64 value; an empty table or a query
     * error gives an empty map.
     */
    public HashMap<String, FileAutoLockInfo> getFilesAutoLockMap() {
        HashMap<String, FileAutoLockInfo> mFilesAutoLockMap = new HashMap<String, FileAutoLockInfo>();

        String query = "SELECT * FROM " + TableName.FILES_AUTO_LOCK;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int cName = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_NAME);
            int cPath = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_PATH);
            int cAutoLock = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_IS_AUTO_LOCK);
            int cBase64Path = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_BASE64);
            int cModifiDate = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_MODIFICATION_DATE);
            int cSize = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_SIZE);
            int cType = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_TYPE);

            if (cursor.moveToFirst()) {
                do {
                    FileAutoLockInfo mFileAutoLock = new FileAutoLockInfo();
                    mFileAutoLock.setsAutoLockFileName(cursor.getString(cName));
                    mFileAutoLock.setsAutoLockFilePath(cursor.getString(cPath));
                    // The integer column is converted to a boolean; only the value 1 counts as
                    // locked.
                    mFileAutoLock.setAutoLockFileFlags((cursor.getInt(cAutoLock)==1)?true:false);
                    mFileAutoLock.setsAutoLockFilePathBase64(cursor.getString(cBase64Path));
                    mFileAutoLock.setlAutoLockLastDateModified(cursor.getLong(cModifiDate));
                    mFileAutoLock.setlAutoLockFileSize(cursor.getLong(cSize));
                    mFileAutoLock.setnAutoLockFileType(cursor.getInt(cType));
                    // If several rows share one base64 value, the row read last replaces the
                    // earlier ones in the map.
                    mFilesAutoLockMap.put(mFileAutoLock.getsAutoLockFilePathBase64(), mFileAutoLock);
                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return mFilesAutoLockMap;
    }


    /**
     * Returns the base64 values of rows whose lock flag equals the request: true selects flag 1
     * and false selects flag 0.
     */
    public ArrayList<String> getFilesAutoLockList(boolean isHidden) {
        ArrayList<String> gFilesAutoLockPathsList = new ArrayList<>();

        int isHide = 0;
        if (isHidden) isHide = 1;

        // The flag is a local 0 or 1, so concatenating it into the SQL adds only that digit.
        String query = "SELECT * FROM " + TableName.FILES_AUTO_LOCK + " WHERE " + TableFilesAutoLock_Columns.AUTO_FILE_IS_AUTO_LOCK + " = " + isHide + " ;";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int cPath = cursor.getColumnIndex(TableFilesAutoLock_Columns.AUTO_FILE_BASE64);

            if (cursor.moveToFirst()) {
                do {
                    String dirPathValue = cursor.getString(cPath);
                    // Empty strings are skipped, while a null column value is still added because
                    // "".equals(null) is false.
                    if (!"".equals(dirPathValue)) {
                        gFilesAutoLockPathsList.add(dirPathValue);
                    }
                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return gFilesAutoLockPathsList;
    }

    /**
     * True only when a row matches both the file's base64 name and a stored size equal to the
     * file's size plus 11; any error gives false.
     */
    public boolean isFileAlreadyAdded(FileInfo fileInfo) {
        boolean bRetun = false;
        Cursor cursor = null;
        try {
            // The size is passed as a string argument, built from the long sum, so the comparison
            // uses the summed value.
            cursor = mDb.query(TableName.FILES_AUTO_LOCK, null, TableFilesAutoLock_Columns.AUTO_FILE_BASE64 + " =? AND " + TableFilesAutoLock_Columns.AUTO_FILE_SIZE + " =?", new String[]{fileInfo.getFileNameBase64(), String.valueOf(fileInfo.getFileSize() + 11)}, null, null, null);

            if (cursor.moveToFirst()) {
                bRetun = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return bRetun;
    }

    /**
     * Looser check that matches on the base64 value alone, ignoring size.
     */
    public boolean isFileAlreadyAdded(String nameBase64) {
        boolean bRetun = false;
        Cursor cursor = null;
        try {
            cursor = mDb.query(TableName.FILES_AUTO_LOCK, null, TableFilesAutoLock_Columns.AUTO_FILE_BASE64 + " =?", new String[]{nameBase64}, null, null, null);

            if (cursor.moveToFirst()) {
                bRetun = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return bRetun;
    }

    /**
     * Adds or removes a hidden-directory row depending on the flag. A path already stored is
     * deleted when the flag is 0 and left unchanged otherwise; a new path is inserted only when
     * the flag is nonzero. The no-change cases return true.
     */
    public boolean addGlockHiddenValue(String dirName, String dirPath, int dir_is_hidden) {
        boolean bSuccessful = true;
        // Loads every row to test one path, so the cost grows with the size of the table.
        HashMap<String, GLockHiddenDirs> gHiddenDirMap = getGHiddenDirsMap();
        // Example: "/a" stored and flag 0 deletes it; "/a" stored and flag 1 does nothing; "/b"
        // absent and flag 1 inserts it; "/b" absent and flag 0 does nothing.
        if (gHiddenDirMap.containsKey(dirPath)){
            if (dir_is_hidden == 0){
                bSuccessful = deleteHiddenDirValue(dirPath);
            }
        }
        else {
            if (dir_is_hidden != 0) {
                mDb.beginTransaction();
                try {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put(TableG_Hideen_Dirs_Colomns.DIR_NAME, dirName);
                    initialValues.put(TableG_Hideen_Dirs_Colomns.DIR_PATH, dirPath);
                    initialValues.put(TableG_Hideen_Dirs_Colomns.DIR_HIDE, dir_is_hidden);
                    mDb.insert(TableName.G_HIDDEN_DIRECTORIES, null, initialValues);
                    bSuccessful = true;
                    mDb.setTransactionSuccessful();

                } catch (Exception e) {
                    bSuccessful = false;
                    e.printStackTrace();
                } finally {
                    mDb.endTransaction();
                }
            }
        }
        return bSuccessful;
    }

    /**
     * Sets dir_hide for the row with this path; the name argument does not take part, and a path
     * with no row changes nothing but still returns true.
     */
    public boolean UpdateGlockDirHiddenValue(String dirName, String dirPath, int dir_is_hidden) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(TableG_Hideen_Dirs_Colomns.DIR_HIDE, dir_is_hidden);
        boolean isSuccessful;
        try {
            mDb.update(TableName.G_HIDDEN_DIRECTORIES,
                    initialValues,
                    TableG_Hideen_Dirs_Colomns.DIR_PATH + " =? ", new String[]{dirPath});

            isSuccessful = true;
        } catch (Exception e) {
            isSuccessful = false;
            e.printStackTrace();
        }

        return isSuccessful;
    }

    /**
     * True only when the path has a row whose dir_hide is 1; errors give false.
     */
    public boolean isHiddenDir(String dirPath){
        boolean bRetun = false;
        Cursor cursor = null;
        try {

            // The "1" argument is compared to an integer-affinity column, so SQLite converts it to
            // the number 1 before comparing.
            cursor = mDb.query(TableName.G_HIDDEN_DIRECTORIES, new String[]{TableG_Hideen_Dirs_Colomns.DIR_PATH},
                    TableG_Hideen_Dirs_Colomns.DIR_PATH + " =? AND " + TableG_Hideen_Dirs_Colomns.DIR_HIDE + " =? ",
                    new String[]{dirPath, "1"},
                    null, null, null);

            if (cursor.moveToFirst()){
                bRetun = true;
            }
            else{
                bRetun = false;
            }

        } catch (Exception e) {
            bRetun = false;
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return bRetun;
    }

    /**
     * Deletes the row for this path; returns true even when no row existed, and false only on an
     * exception.
     */
    public boolean deleteHiddenDirValue(String dirPath) {
        ContentValues initialValues = new ContentValues();
        boolean isSuccessful;
        try {
            try {
                mDb.delete(TableName.G_HIDDEN_DIRECTORIES, TableG_Hideen_Dirs_Colomns.DIR_PATH + " =? ", new String[]{dirPath});
                isSuccessful = true;
            } catch (Exception e) {
                isSuccessful = false;
                e.printStackTrace();
            }
        } finally {
        }
        return isSuccessful;
    }

    /**
     * Reads every hidden-directory row into a map keyed by path, so addGlockHiddenValue can test
     * whether a path is present.
     */
    public HashMap<String, GLockHiddenDirs> getGHiddenDirsMap() {
        HashMap<String, GLockHiddenDirs> gHiddenDirsMap = new HashMap<String, GLockHiddenDirs>();

        String query = "SELECT " + TableG_Hideen_Dirs_Colomns.DIR_NAME + ", " + TableG_Hideen_Dirs_Colomns.DIR_PATH + ", " + TableG_Hideen_Dirs_Colomns.DIR_HIDE + " FROM " + TableName.G_HIDDEN_DIRECTORIES;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int dirName = cursor.getColumnIndex(TableG_Hideen_Dirs_Colomns.DIR_NAME);
            int dirPath = cursor.getColumnIndex(TableG_Hideen_Dirs_Colomns.DIR_PATH);
            int dir_is_hidden = cursor.getColumnIndex(TableG_Hideen_Dirs_Colomns.DIR_HIDE);
            if (cursor.moveToFirst()) {
                do {
                    String dirPathValue = cursor.getString(dirPath);
                    // Rows with a null or empty path are skipped so they never become map keys.
                    if (!TextUtils.isEmpty(dirPathValue)) {
                        GLockHiddenDirs mHiddenDir = new GLockHiddenDirs();
                        mHiddenDir.setDirName(cursor.getString(dirName));
                        mHiddenDir.setDirPath(dirPathValue);
                        mHiddenDir.setIsHidden(cursor.getInt(dir_is_hidden));
                        gHiddenDirsMap.put(dirPathValue, mHiddenDir);
                    }

                }
                while (cursor.moveToNext());
            }

            Log.d("getHiddenDirs()", gHiddenDirsMap.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return gHiddenDirsMap;    }

    /**
     * Returns every stored directory path whatever its dir_hide value, so rows set to 0 through
     * UpdateGlockDirHiddenValue are included too.
     */
    public ArrayList<String> getHiddenDirPathsList(){
        ArrayList<String> gHiddenDirsPathsList = new ArrayList<>();

        String query = "SELECT " + TableG_Hideen_Dirs_Colomns.DIR_PATH + " FROM " + TableName.G_HIDDEN_DIRECTORIES + "";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int cPath = cursor.getColumnIndex(TableG_Hideen_Dirs_Colomns.DIR_PATH);
            if (cursor.moveToFirst()) {
                do {
                    String dirPathValue = cursor.getString(cPath);
                    // Empty strings are left out, but a null path is still added.
                    if (!"".equals(dirPathValue)) {
                        gHiddenDirsPathsList.add(dirPathValue);
                    }
                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return gHiddenDirsPathsList;
    }

    /**
     * Matches any row for the path whatever its dir_hide value, unlike isHiddenDir, which also
     * requires the value 1.
     */
    public boolean isAnAutoLockDir(String dirPath) {
        boolean bReturn = false;

        Cursor cursor = null;
        try {
            cursor = mDb.query(TableName.G_HIDDEN_DIRECTORIES, null, TableG_Hideen_Dirs_Colomns.DIR_PATH + " =? ", new String[]{dirPath}, null, null, null);

            if (cursor.moveToFirst()) {
                bReturn = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return bReturn;
    }

    /**
     * Keeps at most one rotation row per file. An existing row is deleted when the new angle is 0
     * and updated otherwise; a file without a row always gets an insert, even for an angle of 0.
     */
    public boolean addRotationValue(PSObject fileInfo){
        boolean bSuccessful = true;
        // Reads the whole rotation table to check one key before deciding which branch to take.
        HashMap<String, Integer> rotationMap = getRotationMap();
        // Example: a new file at 90 is inserted; later 180 updates the row; later 0 deletes it, so
        // the absence of a row then means 0.
        if (rotationMap.containsKey(fileInfo.getFilePathBase64())) {
            if(fileInfo.getRotation() == 0){
                bSuccessful = DeleteRotationValue(fileInfo);
            }else {
                bSuccessful = UpdateRotationValue(fileInfo);
            }
        }else {
            // The transaction wraps only the insert branch; the update and delete branches run
            // without one.
            mDb.beginTransaction();
            try {
                ContentValues initialValues = new ContentValues();
                initialValues.put(TableRotation_Colomns.FILE_BASE64, fileInfo.getFilePathBase64());
                initialValues.put(TableRotation_Colomns.FILE_ROTATION, fileInfo.getRotation());

                mDb.insert(TableName.ROTATION, null, initialValues);
                bSuccessful = true;
                mDb.setTransactionSuccessful();

            } catch (Exception e) {
                bSuccessful = false;
                e.printStackTrace();
            } finally {
                mDb.endTransaction();
            }
        }

        return bSuccessful;

    }

    /**
     * Overwrites the angle for every row whose base64 value matches; if none match, nothing
     * changes but true is returned.
     */
    public boolean UpdateRotationValue(PSObject fileInfo){

        ContentValues initialValues = new ContentValues();
        initialValues.put(TableRotation_Colomns.FILE_ROTATION, fileInfo.getRotation());
        boolean isSuccessful;
        try {
            mDb.update(TableName.ROTATION,
                    initialValues,
                    TableRotation_Colomns.FILE_BASE64 + " =? ", new String[]{fileInfo.getFilePathBase64()});

            isSuccessful = true;
        } catch (Exception e) {
            isSuccessful = false;
            e.printStackTrace();
        } finally {
        }
        return isSuccessful;
    }

    /**
     * Removes the file's rotation row; only an exception gives false.
     */
    public boolean DeleteRotationValue(PSObject fileInfo){
        ContentValues initialValues = new ContentValues();
        boolean isSuccessful;
        try {
            try {
                mDb.delete(TableName.ROTATION, TableRotation_Colomns.FILE_BASE64 + " =? ", new String[]{fileInfo.getFilePathBase64()});
                isSuccessful = true;
            } catch (Exception e) {
                isSuccessful = false;
                e.printStackTrace();
            }
        } finally {
        }
        return isSuccessful;
    }

    /**
     * Loads all stored angles keyed by base64 value; files missing from the map have no row.
     */
    public HashMap<String, Integer> getRotationMap() {
        HashMap<String, Integer> rotationMap = new HashMap<String, Integer>();

        String query = "SELECT " + TableRotation_Colomns.FILE_BASE64 + ", " + TableRotation_Colomns.FILE_ROTATION + " FROM " + TableName.ROTATION;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int filepathBase64 = cursor.getColumnIndex(TableRotation_Colomns.FILE_BASE64);
            int fileRotation = cursor.getColumnIndex(TableRotation_Colomns.FILE_ROTATION);
            if (cursor.moveToFirst()) {
                do {
                    String file_pathBase64 = cursor.getString(filepathBase64);
                    rotationMap.put(file_pathBase64, cursor.getInt(fileRotation));
                }
                while (cursor.moveToNext());
            }

            Log.d("getRotationMap()", rotationMap.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return rotationMap;    }

    /**
     * Inserts one favorite. A path already present breaks the UNIQUE constraint, and since insert
     * reports that by returning -1 rather than throwing, this still returns true.
     */
    public boolean addToFavorites(FileInfo fileInfo) {

        boolean bSuccessful;
        mDb.beginTransaction();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(TableFavorites_Columns.FILE_ID, fileInfo.getFileID());
            initialValues.put(TableFavorites_Columns.FILE_PATH, fileInfo.getFilePath());
            initialValues.put(TableFavorites_Columns.FILE_MODIFICATION_DATE, fileInfo.getLastDateModified());
            initialValues.put(TableFavorites_Columns.FILE_SIZE, fileInfo.getFileSize());
            initialValues.put(TableFavorites_Columns.FILE_BASE64, fileInfo.getFilePathBase64());
            initialValues.put(TableFavorites_Columns.FILE_TYPE, fileInfo.getFileType());
            initialValues.put(TableFavorites_Columns.FILE_FLAGS, fileInfo.getFileFlags());
            initialValues.put(TableFavorites_Columns.FILE_DEVICE_ID, fileInfo.getDeviceId());

            // Stores the file's base64 path value, while addFiles fills the Files base64 column
            // from the remote path instead.
            mDb.insert(TableName.FAVORITES, null, initialValues);
            bSuccessful = true;
            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            bSuccessful = false;
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

        return bSuccessful;
    }

    /**
     * Adds many favorites in one transaction; CONFLICT_IGNORE skips any whose path is already
     * stored, so one repeat does not abort the rest.
     */
    public boolean addToFavorites(List<FileInfo> files) {

        boolean bSuccessful;
        mDb.beginTransaction();
        try {
            for (FileInfo fileInfo : files) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(TableFavorites_Columns.FILE_ID, fileInfo.getFileID());
                initialValues.put(TableFavorites_Columns.FILE_PATH, fileInfo.getFilePath());
                initialValues.put(TableFavorites_Columns.FILE_MODIFICATION_DATE, fileInfo.getLastDateModified());
                initialValues.put(TableFavorites_Columns.FILE_SIZE, fileInfo.getFileSize());
                initialValues.put(TableFavorites_Columns.FILE_BASE64, fileInfo.getFilePathBase64());
                initialValues.put(TableFavorites_Columns.FILE_TYPE, fileInfo.getFileType());
                initialValues.put(TableFavorites_Columns.FILE_FLAGS, fileInfo.getFileFlags());
                initialValues.put(TableFavorites_Columns.FILE_DEVICE_ID, fileInfo.getDeviceId());

                mDb.insertWithOnConflict(TableName.FAVORITES, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            }

            // Reached only if the whole loop finished; an exception part-way rolls back every
            // insert done so far.
            bSuccessful = true;
            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            bSuccessful = false;
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

        return bSuccessful;
    }


    /**
     * Returns an open cursor over all favorites, newest modification date first, already on its
     * first row; the caller must close it.
     */
    public Cursor getFavorites() {
        // Columns are renamed to the names Android's MediaStore uses (_id, _data, datetaken,
        // _size, media_type), so code written for media cursors can read favorites too.
        // IsHighlited is fixed at 1 here, while getFilesCursorFromTag fixes it at 0.
        String query = "SELECT " +
                TableFavorites_Columns.FILE_ID + " AS " + TableFiles_Columns._ID + ", " +
                TableFavorites_Columns.FILE_PATH + " AS _data, " +
                TableFavorites_Columns.FILE_MODIFICATION_DATE + " AS datetaken, " +
                TableFavorites_Columns.FILE_SIZE + " AS _size, " +
                TableFavorites_Columns.FILE_BASE64 + ", " +
                TableFavorites_Columns.FILE_TYPE + " AS media_type, " +
                TableFavorites_Columns.FILE_FLAGS + ", " +
                TableFavorites_Columns.FILE_DEVICE_ID + ", " +
                " 1 AS IsHighlited" +
                " FROM " + TableName.FAVORITES +
                " ORDER BY " + TableFavorites_Columns.FILE_MODIFICATION_DATE + " DESC;";
        Log.w(TAG, query);
        Cursor cursor = mDb.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Deletes favorites whose file no longer exists on disk, checking each stored path with
     * File.exists.
     */
    public void cleanFavourite() {
        Cursor mCursor = getFavorites();
        String favPath;
        int favFileId;
        if (mCursor.moveToFirst()) {
            do {
                favPath = mCursor.getString(mCursor.getColumnIndex("_data"));
                // The _id alias holds file_id, so the delete below matches by file id and removes
                // any other favorite sharing that id too.
                favFileId = mCursor.getInt(mCursor.getColumnIndex(TableFiles_Columns._ID));
                File f = new File(favPath);
                if (!f.exists()) {
                    String deleteFromFavorites =
                            TableFavorites_Columns.FILE_ID + " IN " + "(" + String.valueOf(favFileId) + ")";

                    // The id comes from an int column, so the IN clause holds a single number, for
                    // example "file_id IN (42)".
                    mDb.delete(TableName.FAVORITES, deleteFromFavorites, null);
                }
            } while (mCursor.moveToNext());
        }
        // Closed here because getFavorites hands ownership of the cursor to its caller.
        GSUtilities.closeRes(mCursor);
    }

    /**
     * Collects every favorite's file_id into a set, so repeated ids collapse to one; errors give
     * an empty set.
     */
    public HashSet<Integer> getFavoritesIds() {
        HashSet<Integer> favoritesIds = new HashSet<Integer>();
        String query = "SELECT " + TableFavorites_Columns.FILE_ID + " FROM " + TableName.FAVORITES;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int fileId = cursor.getColumnIndex(TableFavorites_Columns.FILE_ID);
            if (cursor.moveToFirst()) {
                do {
                    favoritesIds.add(cursor.getInt(fileId));
                } while (cursor.moveToNext());
            }

            Log.d("getFavoritesIds()", favoritesIds.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return favoritesIds;

    }

    /**
     * Collects every favorite path into a set; errors give an empty set.
     */
    public HashSet<String> getFavoritesPaths(){
        HashSet<String> favoritesPaths = new HashSet<>();
        String query = "SELECT " + TableFavorites_Columns.FILE_PATH + " FROM " + TableName.FAVORITES;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int filePath = cursor.getColumnIndex(TableFavorites_Columns.FILE_PATH);
            if (cursor.moveToFirst()) {
                do {
                    String file_path = cursor.getString(filePath);
                    favoritesPaths.add(file_path);
                } while (cursor.moveToNext());
            }

            Log.d("getFavoritesIds()", favoritesPaths.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return favoritesPaths;
    }

    /**
     * Returns the distinct file ids that have at least one tag link, deduplicated by GROUP BY in
     * SQL and again by the set.
     */
    public HashSet<Integer> getTagsIdsList(){
        HashSet<Integer> favoritesIds = new HashSet<Integer>();
        String query = "SELECT " + TableFilesTags_Columns.FILE_ID + " FROM " + TableName.FILES_TAGS + " GROUP BY " +TableFilesTags_Columns.FILE_ID;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int fileId = cursor.getColumnIndex(TableFilesTags_Columns.FILE_ID);
            if (cursor.moveToFirst()) {
                do {
                    favoritesIds.add(cursor.getInt(fileId));
                } while (cursor.moveToNext());
            }

            Log.d("getFavoritesIds()", favoritesIds.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return favoritesIds;
    }

    /**
     * Removes favorites whose file_id is in the list. The list must not be empty: with size 0 the
     * loop is skipped and files.get(-1) throws IndexOutOfBoundsException.
     */
    public void removeFavorites(List<FileInfo> files) {
        StringBuilder filesIdsBuilder = new StringBuilder();
        // Every id but the last gets a trailing comma, and the last is added alone, so ids 5, 9
        // and 12 give "5,9,12" and the clause "file_id IN (5,9,12)".
        for (int i = 0; i < files.size() - 1; i++) {
            filesIdsBuilder.append(files.get(i).getFileID() + ",");
        }
        filesIdsBuilder.append(files.get(files.size() - 1).getFileID());

        String deleteFromFavorites =
                TableFavorites_Columns.FILE_ID + " IN " + "(" + filesIdsBuilder.toString() + ")";

        Log.d(TAG, "removeFavorites(): " + filesIdsBuilder.toString());
        mDb.delete(TableName.FAVORITES, deleteFromFavorites, null);
    }

    /**
     * Inserts file rows in one transaction so tags can be linked to them; rows repeating an
     * existing file_id or file_path are skipped by CONFLICT_IGNORE.
     */
    public boolean addFiles(List<FileInfo> files) {

        boolean bSuccessful;
        mDb.beginTransaction();
        try {
            for (FileInfo fileInfo : files) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(TableFiles_Columns.FILE_ID, fileInfo.getFileID());
                initialValues.put(TableFiles_Columns.FILE_PATH, fileInfo.getFilePath());
                initialValues.put(TableFiles_Columns.FILE_MODIFICATION_DATE, fileInfo.getLastDateModified());
                initialValues.put(TableFiles_Columns.FILE_SIZE, fileInfo.getFileSize());
                // The base64 column is filled from the remote path; getFileInfo reads it back as
                // the remote path, and getFilesFromTag as the base64 path.
                initialValues.put(TableFiles_Columns.FILE_BASE64, fileInfo.getRemotePath());
                initialValues.put(TableFiles_Columns.FILE_TYPE, fileInfo.getFileType());
                initialValues.put(TableFiles_Columns.FILE_FLAGS, fileInfo.getFileFlags());
                initialValues.put(TableFiles_Columns.FILE_DEVICE_ID, fileInfo.getDeviceId());

                mDb.insertWithOnConflict(TableName.FILES, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            }

            bSuccessful = true;
            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            bSuccessful = false;
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }

        return bSuccessful;
    }


    /**
     * Removes tag links only; Files rows stay. Both builders must already hold comma-separated
     * numbers, because they are placed straight inside IN (...).
     */
    public void deleteFile(StringBuilder filesIdsBuilder, StringBuilder tagIdsBuilder,
                           boolean hasNoTags) throws SQLException {
        // With hasNoTags every link of the listed files goes, for example "file_id IN (3,4)".
        if (hasNoTags) {
            String deleteQuery = TableFilesTags_Columns.FILE_ID + " IN (" + filesIdsBuilder.toString() + ")";
            mDb.delete(TableName.FILES_TAGS, deleteQuery, null);
        } else {
            // Otherwise only links to the listed tags go: files 3,4 and tags 7 give "file_id IN
            // (3,4) AND tag_id IN (7)", leaving the files' other tags.
            String deleteQuery = TableFilesTags_Columns.FILE_ID + " IN (" + filesIdsBuilder.toString() + ")" +
                    " AND " + TableFilesTags_Columns.TAG_ID + " IN (" + tagIdsBuilder.toString() + ")";
            mDb.delete(TableName.FILES_TAGS, deleteQuery, null);
        }
    }

    /**
     * Deletes the listed files and all their tag links. As in removeFavorites, an empty list
     * throws IndexOutOfBoundsException on files.get(-1).
     */
    public void deleteFiles(List<FileInfo> files) {
        StringBuilder filesIdezBuilder = new StringBuilder();
        for (int i = 0; i < files.size() - 1; i++) {
            filesIdezBuilder.append(files.get(i).getFileID() + ",");
        }
        filesIdezBuilder.append(files.get(files.size() - 1).getFileID());

        String deleteFromFilesTags =
                TableFilesTags_Columns.FILE_ID + " IN " + "(" + filesIdezBuilder.toString() + ")";

        String deleteFromFiles =
                TableFiles_Columns.FILE_ID + " IN " + "(" + filesIdezBuilder.toString() + ")";

        Log.d(TAG, "deleteFiles(): " + filesIdezBuilder.toString());

        // Links go first so no Files_Tags row is left pointing at a deleted file; the two deletes
        // are not wrapped in a transaction, so a failure between them leaves the links already
        // removed.
        mDb.delete(TableName.FILES_TAGS, deleteFromFilesTags, null);
        mDb.delete(TableName.FILES, deleteFromFiles, null);
    }

    /**
     * Runs one multi-row INSERT into Files_Tags from pre-built tuples such as "(1,7),(2,7)". A
     * repeated file and tag pair breaks the UNIQUE constraint and execSQL throws, failing the
     * whole statement.
     */
    public void insertFile(StringBuilder insertValues) throws SQLException {
        String values = insertValues.toString();
        // Strips one leading and one trailing comma, so ",(1,7),(2,7)," becomes "(1,7),(2,7)"; the
        // text must still hold at least one tuple or the SQL is invalid.
        if (values.startsWith(",")) {
            values = values.substring(1);
        }
        if (values.endsWith(",")) {
            values = values.substring(0, values.length() - 1);
        }
        Log.d(" Values: ", values.toString());

        String insertQuery = "INSERT INTO " + TableName.FILES_TAGS +
                " (" + TableFilesTags_Columns.FILE_ID +
                ", " + TableFilesTags_Columns.TAG_ID + ") " +
                " VALUES " + values + ";";

        mDb.execSQL(insertQuery);
    }

    /**
     * Returns an open cursor of tags whose name contains the input, positioned on the first row;
     * the caller must close it.
     */
    public Cursor searchTag(String inputText) throws SQLException {
        Log.w(TAG, inputText);

        String query = "SELECT docid AS _id, "+TableTags_Columns.TAG_NAME+", "+ TableTags_Columns.TAG_ID+
                " FROM "+TableName.TAGS_FTS+
                " WHERE "+TableTags_Columns.TAG_NAME+
                " LIKE ?" +
                ";";

        Log.w(TAG, query);

        // Asterisks are removed and the text is wrapped in %, so "cat*" becomes "%cat%" and
        // matches "Cats" as well, since SQLite LIKE ignores ASCII case by default. The value is
        // bound as an argument, not concatenated.
        Cursor cursor = mDb.rawQuery(query, new String[]{"%" + inputText.replace("*", "") + "%"});

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Same name match as searchTag, but only tags linked to at least one file are returned, one
     * row per tag with its file count.
     */
    public Cursor searchTagsWithFiles(String inputText) throws SQLException {
        Log.w(TAG, inputText);
        // With GROUP BY, COUNT(*) gives the number of linked files per tag, while the bare Files
        // columns come from one row of the group chosen by SQLite, giving a sample file per tag.
        String query = "SELECT docid AS _id, "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_ID+", "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_NAME+" AS FolderPath, " +
                " COUNT(*) AS " + SpecialQueryParams.FILES_COUNT + ", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_PATH+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_MODIFICATION_DATE+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_SIZE+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_BASE64+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_TYPE+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_FLAGS+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_DEVICE_ID +
                " FROM "+TableName.TAGS_FTS+
                " INNER JOIN "+TableName.FILES_TAGS+" ON "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_ID +" = "+TableName.FILES_TAGS+"."+TableFilesTags_Columns.TAG_ID+
                " INNER JOIN "+TableName.FILES+" ON "+TableName.FILES_TAGS+"."+TableFilesTags_Columns.FILE_ID +" = "+TableName.FILES+"."+TableFiles_Columns.FILE_ID+
                " WHERE "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_NAME+
                " LIKE ?" +
                " GROUP BY "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_ID +";";

        Log.w(TAG, query);

        Cursor cursor = mDb.rawQuery(query, new String[]{"%" + inputText.replace("*", "") + "%"});

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Lists every tag, linked or not, sorted by lowercase name so "apple" and "Banana" sort
     * alphabetically; returned open on its first row.
     */
    public Cursor getTagsFromCursor() {
        String query = "SELECT docid AS _id, " +
                TableTags_Columns.TAG_NAME +
                " FROM " + TableName.TAGS_FTS +
                " ORDER BY LOWER(" + TableTags_Columns.TAG_NAME + ") ASC;";

        Log.w(TAG, query);

        Cursor cursor = mDb.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Lists only tags that have files, with file count and a sample file per tag, sorted by
     * lowercase tag name; the inner joins drop tags with no links.
     */
    public Cursor getTagsWithFiles() throws SQLException {

        String query = "SELECT docid AS _id, "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_ID+", " +
                TableName.TAGS_FTS+"."+TableTags_Columns.TAG_NAME + " AS FolderPath , " +
                " COUNT(*) AS " + SpecialQueryParams.FILES_COUNT + ", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_PATH+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_MODIFICATION_DATE+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_SIZE+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_BASE64+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_TYPE+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_FLAGS+", " +
                TableName.FILES+"."+ TableFiles_Columns.FILE_DEVICE_ID +
                " FROM "+TableName.TAGS_FTS+
                " INNER JOIN "+TableName.FILES_TAGS+" ON "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_ID +" = "+TableName.FILES_TAGS+"."+TableFilesTags_Columns.TAG_ID+
                " INNER JOIN "+TableName.FILES+" ON "+TableName.FILES_TAGS+"."+TableFilesTags_Columns.FILE_ID +" = "+TableName.FILES+"."+TableFiles_Columns.FILE_ID+
                " GROUP BY "+TableName.TAGS_FTS+"."+TableTags_Columns.TAG_ID+
                " ORDER BY  LOWER(FolderPath) ASC";

        Log.w(TAG, query);

        Cursor cursor = mDb.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }



    /**
     * Returns an open cursor of all files linked to the tag, newest first, with columns named for
     * getFileInfo and IsHighlited fixed at 0.
     */
    public Cursor getFilesCursorFromTag(int tagId) {

        // file_id is aliased as _id, which is the column getFileInfo reads for the file id.
        String query = "SELECT "+TableName.FILES+"."+ TableFiles_Columns.FILE_ID + " AS " + TableFiles_Columns._ID + ", " +
                TableFiles_Columns.FILE_PATH + ", " +
                TableFiles_Columns.FILE_MODIFICATION_DATE + ", " +
                TableFiles_Columns.FILE_SIZE + ", " +
                TableFiles_Columns.FILE_BASE64 + ", " +
                TableFiles_Columns.FILE_TYPE + ", " +
                TableFiles_Columns.FILE_FLAGS + ", " +
                TableFiles_Columns.FILE_DEVICE_ID + ", " +
                " 0 AS IsHighlited" +
                " FROM " + TableName.FILES +
                " INNER JOIN " + TableName.FILES_TAGS + " ON " + TableName.FILES_TAGS+"."+TableFilesTags_Columns.FILE_ID +" = "+TableName.FILES+"."+TableFiles_Columns.FILE_ID +
                " WHERE " + TableName.FILES_TAGS + "." + TableFilesTags_Columns.TAG_ID + " = " + tagId +" ORDER BY "+TableFiles_Columns.FILE_MODIFICATION_DATE+" DESC;";

        Log.w(TAG, query);

        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }


    /**
     * Any sType other than exactly "First" gives the latest date. The result is a one-row cursor
     * with columns Key and Value, where Key is "FirstOperationDate" or "LastOperationDate" and
     * Value is the date as Gson JSON.
     */
    public Cursor getTagsDate(
            String sType,
            int nFileType,
            String prefix,
            int tagId,
            boolean isHightlight,
            boolean isContainsLocations
    ) {


        return sType.equals("First") ? getTagsFirstDate(nFileType, prefix, tagId, isHightlight, isContainsLocations) : getTagsLastDate(nFileType, prefix, tagId, isHightlight, isContainsLocations);
    }


    /**
     * "First" maps to the earliest favorite date and any other string to the latest, each returned
     * as a Calendar.
     */
    public Calendar getFavouritesDate(String sType, int nFileType) {
        return sType.equals("First") ? getFavoutitesMillisDateCreated("min", nFileType) : getFavoutitesMillisDateCreated("max", nFileType);
    }


    /**
     * Finds the min or max favorite modification date below DataBaseHandler.lMaxDateForTimeLine.
     * An empty result reads as 0, so the Calendar is then set to epoch time 0, the same as after
     * an error.
     */
    private Calendar getFavoutitesMillisDateCreated(String groupType, int nFileType) {
        long millis = 0;
        Cursor cursor = null;
        try {
            // groupType is concatenated as the SQL function name, so only "min" or "max" work;
            // both values come from getFavouritesDate.
            String query = "SELECT " + groupType + " (" + TableFavorites_Columns.FILE_MODIFICATION_DATE + ") FROM " + TableName.FAVORITES +
                    " WHERE " + TableFavorites_Columns.FILE_MODIFICATION_DATE + " < " + DataBaseHandler.lMaxDateForTimeLine;

            Log.w(TAG, "Calendar query: " + query);
            cursor = mDb.rawQuery(query, null);
            cursor.moveToFirst();
            // MIN or MAX over no rows gives NULL, which getLong reads as 0.
            millis = cursor.getLong(0);

            if (millis < 0) {
                millis = 0;
            }
        } catch (Exception ex) {
            mLog.i("getMillisDateCreated", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Wraps the earliest matching file date for the tag in a Calendar, serialises it to JSON and
     * returns it as a single Key/Value row.
     */
    private MatrixCursor getTagsFirstDate(
            int nFileType,
            String prefix,
            int tagId,
            boolean isHighlighted,
            boolean isContainsLocations
    ) {

        String groupType = "min";
        long minDateUploadedFiles = getMillisDateCreated(groupType, TableName.FILES, nFileType, prefix, tagId, isHighlighted, isContainsLocations);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minDateUploadedFiles);


        Gson gson = new Gson();
        // The Calendar is turned into JSON text because a MatrixCursor cell here holds the value
        // as a plain object, and readers take it back out as a string.
        String json = gson.toJson(calendar);

        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"Key", "Value"});
        matrixCursor.addRow(new Object[]{"FirstOperationDate", json});

        return matrixCursor;

    }

    /**
     * Same as getTagsFirstDate but with max, so the row key is "LastOperationDate".
     */
    private MatrixCursor getTagsLastDate(
            int nFileType,
            String prefix,
            int tagId,
            boolean isHighlighted,
            boolean isContainsLocations


    ) {
        String groupType = "max";
        long maxDateUploadedFiles = getMillisDateCreated(groupType, TableName.FILES, nFileType, prefix, tagId, isHighlighted, isContainsLocations);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(maxDateUploadedFiles);


        Gson gson = new Gson();
        String json = gson.toJson(calendar);

        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"Key", "Value"});
        matrixCursor.addRow(new Object[]{"LastOperationDate", json});

        return matrixCursor;

    }

    /**
     * Returns the min or max modification date among the tag's files. The query uses only
     * groupType, tableName, tagId and the fixed filters, and returns 0 on error, on no match or
     * when the result is negative.
     */
    private long getMillisDateCreated(String groupType, String tableName, int nFileType, String prefix, int tagId, boolean isHightlight, boolean isContainsLocations) {
        Cursor cursor = null;
        long millis = 0;
        Log.d(TAG, "Is contains location:" + isContainsLocations);
        try {
            String query;

            // Keeps rows with a date above 0 and below DataBaseHandler.lMaxDateForTimeLine, and
            // only flag values 0, 3, 4 and 5. tableName must be Files, since the select and join
            // name Files columns directly.
            query = "SELECT " + groupType + " (" + TableName.FILES + "." + TableFiles_Columns.FILE_MODIFICATION_DATE + ") " +
                    "FROM " + tableName + " INNER JOIN " + TableName.FILES_TAGS + " ON " + TableName.FILES_TAGS + "." + TableFilesTags_Columns.FILE_ID + " = " + TableName.FILES + "." + TableFiles_Columns.FILE_ID +
                    " WHERE " + TableName.FILES_TAGS + "." + TableFilesTags_Columns.TAG_ID + " = " + tagId + " AND " + TableName.FILES + "." + TableFiles_Columns.FILE_MODIFICATION_DATE + " > 0" +
                    " AND " + TableName.FILES + "." + TableFiles_Columns.FILE_FLAGS +
                    " IN (0,3,4,5) " +
                    " AND " + TableName.FILES + "." + TableFiles_Columns.FILE_MODIFICATION_DATE + " < " + DataBaseHandler.lMaxDateForTimeLine;

            Log.w(TAG, "Calendar query: " + query);
            cursor = mDb.rawQuery(query, null);
            cursor.moveToFirst();
            millis = cursor.getLong(0);

            // Negative values are clamped so callers always build a Calendar at or after epoch
            // time 0.
            if (millis < 0) {
                millis = 0;
            }
        } catch (Exception ex) {
            mLog.i("getMillisDateCreated", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return millis;
    }

    /**
     * Builds a FileInfo from the cursor's current row. The cursor must have _id and the Files
     * column names, as getFilesCursorFromTag provides; a missing column gives index -1 and the
     * read throws.
     */
    public FileInfo getFileInfo(Cursor cursor) {
        int fileType = cursor.getInt(cursor.getColumnIndex(TableFiles_Columns.FILE_TYPE));
        String base64 = cursor.getString(cursor.getColumnIndex(TableFiles_Columns.FILE_BASE64));
        long modificationDate = cursor.getLong(cursor.getColumnIndex(TableFiles_Columns.FILE_MODIFICATION_DATE));
        String filePath = cursor.getString(cursor.getColumnIndex(TableFiles_Columns.FILE_PATH));
        long fileSize = cursor.getLong(cursor.getColumnIndex(TableFiles_Columns.FILE_SIZE));

        FileInfo fileInfo = new FileInfo(GSUtilities.getFileName(filePath), filePath, "", fileSize, modificationDate, "");
        fileInfo.setFileID(cursor.getInt(cursor.getColumnIndex(TableFiles_Columns._ID)));
        // This large-thumbnail URL is set first and then replaced below when the file is marked
        // not uploaded.
        fileInfo.setThumbLargeURL(GSUtilities.sGenerateThumbUrl(mContext, base64, "" + modificationDate, fileSize, "l"));
        fileInfo.SetRemotePath(base64);
        fileInfo.setFileFlags(cursor.getInt(cursor.getColumnIndex(TableFiles_Columns.FILE_FLAGS)));
        String deviceId = cursor.getString(cursor.getColumnIndex(TableFiles_Columns.FILE_DEVICE_ID));
        fileInfo.setDeviceId(deviceId);
        fileInfo.setLastDateModified(modificationDate);
        fileInfo.setFileType(fileType);


        String thumbUrl;
        // For video rows the first restored frame path becomes the thumbnail base; an empty frame
        // list makes get(0) throw.
        if (fileType == Enumeration.FolderQueryType.Video.ordinal()) {
            List<String> paths = mRestoreCacheFiles.vRestoreVideoFrames(fileInfo.getFilePath(), fileInfo.getFileSize(), String.valueOf(fileInfo.getLastDateModified()), fileInfo.getRemotePath());
            thumbUrl = paths.get(0);
        } else {
            thumbUrl = GSUtilities.sGenerateThumbUrl(mContext, base64, "" + modificationDate, fileSize, "s");
        }
        if (fileInfo.getFileFlags() == Enumeration.FileFlags.NotUploaded.ordinal()) {
            G9File generate = mFile.generate(filePath);
            String sBase64 = GSUtilities.sEncBase64("0/zz/" + "b" + "/" + "t" + GSUtilities.sDecodeBase64(generate.getFileNameBase64()) + "*M" + generate.getLastDateModified() + "*S" + generate.getFileLength());
            thumbUrl = "file://" + filePath + "?path=" + sBase64 + "&type=";
            fileInfo.setThumbURL(thumbUrl + "s");
            fileInfo.setThumbLargeURL(thumbUrl + "l");
        } else {
            // Uploaded files instead expand the base thumbnail, from the frame path or the "s" URL
            // above, into a full URL, and only the small thumbnail is replaced here.
            thumbUrl = GSUtilities.getThumbFullUrl(thumbUrl, fileInfo);
            fileInfo.setThumbURL(thumbUrl);
        }
        return fileInfo;
    }

    /**
     * Returns the tag ids linked to the file's id, in cursor order; no links or an error give an
     * empty list.
     */
    public List<Integer> getTagIdsForSpecificFileId(FileInfo fileInfo) {
        List<Integer> tagIds = new ArrayList<>();
        String query = "SELECT " + TableFilesTags_Columns.TAG_ID + " FROM " + TableName.FILES_TAGS +
                " WHERE " + TableFilesTags_Columns.FILE_ID + " = " + fileInfo.getFileID();

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            // Checking for emptiness first lets the do-while below read the first row without a
            // moveToFirst test.
            if (GSUtilities.isCursorEmpty(cursor)) {
                return tagIds;
            }

            int colTagId = cursor.getColumnIndex(TableFilesTags_Columns.TAG_ID);
            cursor.moveToFirst();
            do {
                tagIds.add(cursor.getInt(colTagId));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return tagIds;
    }

    /**
     * Empties the tag table only; Files_Tags links are left in place. Returns true when at least
     * one tag row was deleted.
     */
    public boolean deleteAllTags() {
        int doneDelete = mDb.delete(TableName.TAGS_FTS, null, null);
        Log.w(TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Loads every file linked to the tag as a FileInfo list; errors give whatever was read before
     * the failure.
     */
    public List<FileInfo> getFilesFromTag(int tagId) {
        List<FileInfo> files = new ArrayList<>();
        String query = "SELECT * FROM " + TableName.FILES + " i" +
                " INNER JOIN " + TableName.FILES_TAGS + " t" +
                " ON t." + TableFilesTags_Columns.FILE_ID + "=i." + TableFiles_Columns.FILE_ID +
                " WHERE t." + TableFilesTags_Columns.TAG_ID + "=" + tagId + ";";

        Cursor cursor = null;

        try {
            cursor = mDb.rawQuery(query, null);
            // SELECT * over the join returns file_id from both tables; either column found has the
            // same value because the join makes them equal.
            int fileId = cursor.getColumnIndex(TableFiles_Columns.FILE_ID);
            int filePath = cursor.getColumnIndex(TableFiles_Columns.FILE_PATH);
            int fileModificationDate = cursor.getColumnIndex(TableFiles_Columns.FILE_MODIFICATION_DATE);
            int fileSize = cursor.getColumnIndex(TableFiles_Columns.FILE_SIZE);
            int fileBase64 = cursor.getColumnIndex(TableFiles_Columns.FILE_BASE64);
            int fileType = cursor.getColumnIndex(TableFiles_Columns.FILE_TYPE);
            int fileFlags = cursor.getColumnIndex(TableFiles_Columns.FILE_FLAGS);
            int fileDeviceId = cursor.getColumnIndex(TableFiles_Columns.FILE_DEVICE_ID);

            if (cursor.moveToFirst()) {
                do {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileID(cursor.getInt(fileId));
                    fileInfo.setFilePath(cursor.getString(filePath));
                    fileInfo.setLastDateModified(cursor.getLong(fileModificationDate));
                    fileInfo.setFileSize(cursor.getLong(fileSize));
                    // The Files base64 column, filled by addFiles from the remote path, is stored
                    // here as the base64 path.
                    fileInfo.setFilePathBase64(cursor.getString(fileBase64));
                    fileInfo.setFileType(cursor.getInt(fileType));
                    fileInfo.setFileFlags(cursor.getInt(fileFlags));
                    fileInfo.setDeviceId(cursor.getString(fileDeviceId));

                    files.add(fileInfo);
                }
                while (cursor.moveToNext());
            }

            Log.d("getFilesFromTag(): ", files.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                GSUtilities.closeRes(cursor);
            }
        }

        return files;
    }

    // gets the id of a Tag from its name
    public int getTagIdFromTagName(String tagName) {

        // Exact name match on the tag table's own tag_id column, not on docid; 0 is returned when
        // no tag has the name or the query fails.
        int tagId = 0;
        String query = "SELECT " + TableTags_Columns.TAG_ID + " FROM " + TableName.TAGS_FTS + " WHERE " + TableTags_Columns.TAG_NAME + " = ?";

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, new String[]{tagName});

            int tagIdColIndex = cursor.getColumnIndex(TableTags_Columns.TAG_ID);

            if (cursor.moveToFirst()) {
                tagId = cursor.getInt(tagIdColIndex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return tagId;
    }

    /**
     * Renames the tag whose tag_id column matches; an unknown id changes nothing.
     */
    public void editTag(String newTagName, int tagId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TableTags_Columns.TAG_NAME, newTagName);

        mDb.update(TableName.TAGS_FTS, contentValues, TableTags_Columns.TAG_ID + " = " + tagId, null);
    }

    /**
     * Removes the tag and every link to it, so its files lose that tag but stay in Files.
     */
    public void deleteTag(int tagId) {
        String deleteFromTags =
                TableTags_Columns.TAG_ID + " = " + tagId;

        String deleteFromFilesTags =
                TableFilesTags_Columns.TAG_ID + " = " + tagId;

        // The tag row goes first and the links second, without a transaction, so a failure in
        // between leaves links to a removed tag.
        mDb.delete(TableName.TAGS_FTS, deleteFromTags, null);
        mDb.delete(TableName.FILES_TAGS, deleteFromFilesTags, null);
    }

    /**
     * Reads every row of the Files table, which addFiles fills with files that are to be tagged,
     * into a list; errors give whatever was read so far.
     */
    public List<FileInfo> getTaggedFiles() {

        List<FileInfo> files = new LinkedList<>();
        String query = "SELECT * FROM " + TableName.FILES;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            int fileId = cursor.getColumnIndex(TableFiles_Columns.FILE_ID);
            int filePath = cursor.getColumnIndex(TableFiles_Columns.FILE_PATH);
            int fileModificationDate = cursor.getColumnIndex(TableFiles_Columns.FILE_MODIFICATION_DATE);
            int fileSize = cursor.getColumnIndex(TableFiles_Columns.FILE_SIZE);
            int fileBase64 = cursor.getColumnIndex(TableFiles_Columns.FILE_BASE64);
            int fileType = cursor.getColumnIndex(TableFiles_Columns.FILE_TYPE);
            int fileFlags = cursor.getColumnIndex(TableFiles_Columns.FILE_FLAGS);
            int fileDeviceId = cursor.getColumnIndex(TableFiles_Columns.FILE_DEVICE_ID);

            if (cursor.moveToFirst()) {
                do {
                    FileInfo file = new FileInfo();
                    file.setFileID(cursor.getInt(fileId));
                    file.setFilePath(cursor.getString(filePath));
                    file.setLastDateModified(cursor.getLong(fileModificationDate));
                    file.setFileSize(cursor.getLong(fileSize));
                    file.setFilePathBase64(cursor.getString(fileBase64));
                    file.setFileType(cursor.getInt(fileType));
                    file.setFileFlags(cursor.getInt(fileFlags));
                    file.setDeviceId(cursor.getString(fileDeviceId));

                    files.add(file);
                }
                while (cursor.moveToNext());
            }

            Log.d("getTaggedFiles()", files.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return files;
    }

    // Getting Counts
    public int getCount(String tableName) {

        // The table name is concatenated, so it must be one of the TableName values; an unknown
        // name throws inside the try and 0 is returned.
        String countQuery = "SELECT COUNT(*) FROM " + tableName;
        int count = 0;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(countQuery, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        Log.d(tableName + " Count: ", String.valueOf(count));
        return count;
    }

    /**
     * Returns the largest FTS docid in the given table, or 0 when the table is empty or the query
     * fails, since MAX over no rows is NULL and getInt reads it as 0.
     */
    public int getMaxTagId(String tableName) {

        // docid exists only in FTS tables, so this works for the Tags table but fails, giving 0,
        // on ordinary tables.
        String countQuery = "SELECT MAX(docid) FROM " + tableName;
        int count = 0;

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(countQuery, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            } else {
                count = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(cursor);
        }

        Log.d(tableName + " Count: ", String.valueOf(count));
        return count;
    }

    /**
     * Counts rows through DatabaseUtils.queryNumEntries; unlike getCount, errors are not caught
     * here and reach the caller.
     */
    public long getTableCount(String tableName){
        return DatabaseUtils.queryNumEntries(mDb, tableName);
    }


}
