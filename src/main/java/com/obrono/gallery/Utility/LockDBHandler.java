/*
 * Keeps the app's local SQLite store of hidden files and of pending upload, delete, lock and share
 * work, built on SQLiteOpenHelper. Table layouts come from ordered column maps that createTable
 * turns into CREATE TABLE statements, on create and on upgrade to version 2. Apart from
 * vGetImportedDBData, which opens a separate database file, instances work through one shared
 * static handle. vOpenDBConnection or open must set that handle before any query, insert, update
 * or delete; until then those calls fail inside their own catch blocks and return their defaults.
 * Paths are written after replaceStoragePathWithVariable with true, and read methods such as
 * getPendingUpload pass them back through it with false.
 */
package com.obrono.gallery.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.PSObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LockDBHandler extends SQLiteOpenHelper {

    public static final String TAQ = "DataBaseHandler";

    /**
     * Name of the database file. Both constructors pass it to SQLiteOpenHelper, and open() only
     * attaches to the shared handle when mDBName equals it.
     */
    public static final String DATABASE_NAME = "GLockDB";
    /**
     * Schema version given to SQLiteOpenHelper. A file still at version 1 is taken to 2 by
     * onUpgrade, which adds the lock-pending and share-pending tables.
     */
    private static final int CUR_DATABASE_VERSION = 2;

    /**
     * Monitor held by vOpenDBConnection and open, so that only one thread at a time checks and
     * fills the shared static handle.
     */
    private static final Object oLockObject = new Object();
    /**
     * Process-wide flag shared by all instances. The first successful insert through vAddFile,
     * addFilesToLockPendingTable or addFileToShare writes the IsSuccessInsert preference; later
     * inserts see the flag already set and skip that write.
     */
    public static Boolean bSuccessInsert = false;

    /**
     * Delete the existence primary connection of LOcalDatabase
     */
    public static void forceCloseDBConnections() {
        // Closes the shared handle and clears it, so the next vOpenDBConnection or open call
        // fetches a new one from its helper. Instances that already copied it into
        // _localDBConnection keep that closed object until they open again.
        GSUtilities.closeRes(_localPrimaryDBConnection);
        _localPrimaryDBConnection = null;
    }


    /**
     * A static connection holding to local Data Base.
     * <p>
     * It only one connection.
     */
    private static SQLiteDatabase _localPrimaryDBConnection = null;

    /**
     * Instance represent an small connection for local Data base
     * its wrapping the same local DB connection
     */
    private SQLiteDatabase _localDBConnection = null;


    GSUtilities gsUtilities = new GSUtilities();
    private Context mContext;
    G9Utility mUtility;
    private G9Log mLog;
    /**
     * Name checked by onCreate through bCheckDataBaseExistance and compared with DATABASE_NAME in
     * open(). It does not change which file the helper itself opens.
     */
    private String mDBName;
    public int dbSelector = 0;
    private G9Utility oUtility;
    private G9SharedPreferences mSharedPreferences;

    /**
     * Reads one hidden-file row from a second GLockDB file kept under the first storage path, in a
     * .GLock folder inside Photo Shield. Slots 0 to 7 receive hidden path, last modified, parent,
     * folder path, type, flags, length and absolute path as strings, and slot 8 is left null. With
     * no match, or on any exception, every slot stays null.
     */
    public String[] vGetImportedDBData(String hiddenPath) {
        String[] scolumns = {hiddenPath};

        String selection = ColumnsUpload.HIDDEN_PATH + "=" + "'"
                + hiddenPath + "'";
        // Index 0 of the storage path list is the root the imported database is looked for under.
        // This line runs before the try, so an exception here goes to the caller instead of being
        // logged.
        String storagePath = GSUtilities.getStoragePaths().get(0);
        SQLiteDatabase ImportedDBConnection = null;

        Cursor cursor = null;
        String[] resultsArray = new String[9];
        try {
            ImportedDBConnection = SQLiteDatabase.openDatabase(storagePath + "/Photo Shield/.GLock/GLockDB", null,
                    SQLiteDatabase.OPEN_READWRITE);
            ImportedDBConnection.setVersion(1);
            // The lookup key drops every "/Photo Shield" segment from the given path and converts
            // it with replaceStoragePathWithVariable(…, true), the same conversion this class
            // applies when it writes hidden paths.
            cursor = ImportedDBConnection.rawQuery("SELECT * FROM hiddenfiles WHERE FileHiddenPath=?",
                    new String[]{GSUtilities.replaceStoragePathWithVariable(hiddenPath.replace("/Photo Shield", ""), true)});

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the array stays all null.
            cursor.moveToFirst();

            // When several rows share the hidden path, each pass overwrites the slots, so the last
            // row returned wins.
            while (!cursor.isAfterLast()) {
                resultsArray[0] = cursor.getString(cursor.getColumnIndex("FileHiddenPath"));
                resultsArray[1] = cursor.getString(cursor.getColumnIndex("LastDateModified"));
                resultsArray[2] = cursor.getString(cursor.getColumnIndex("FileParent"));
                resultsArray[3] = cursor.getString(cursor.getColumnIndex("FolderFullPath"));
                resultsArray[4] = cursor.getString(cursor.getColumnIndex("FileType"));
                resultsArray[5] = cursor.getString(cursor.getColumnIndex("FileFlags"));
                resultsArray[6] = cursor.getString(cursor.getColumnIndex("FileLength"));
                resultsArray[7] = cursor.getString(cursor.getColumnIndex("FileAbsolutePath"));

                cursor.moveToNext();

            }
            // The finally block closes both again, which also covers the case where the query or a
            // column read throws before these lines.
            cursor.close();
            ImportedDBConnection.close();

        } catch (Exception e) {
            Log.i("LockDBHandler",
                    "Error Reading Database: " + e.toString());
        } finally {
            GSUtilities.closeRes(cursor);
            GSUtilities.closeRes(ImportedDBConnection);
        }
        return resultsArray;

    }

    public void vCloseDBConnection() {

    }

    /**
     * Uses DATABASE_NAME as mDBName as well, so open() on such an instance attaches to the shared
     * handle.
     */
    public LockDBHandler(Context oContext) {

        this(oContext, DATABASE_NAME);

    }

    /**
     * Whatever DBName is passed, SQLiteOpenHelper is built on DATABASE_NAME at version 2; DBName
     * is kept only for onCreate's existence check and open()'s name test. The utility, log and
     * preference helpers fetched here are used by the other methods for logging, error text and
     * the IsSuccessInsert preference.
     */
    public LockDBHandler(Context oContext, String DBName) {
        super(oContext, DATABASE_NAME, null, CUR_DATABASE_VERSION);
        mUtility = G9Utility.getInstance(oContext);
        mDBName = DBName;
        mContext = oContext;
        mLog = new G9Log(getClass());
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);
    }

    /**
     * Builds a CREATE TABLE IF NOT EXISTS statement from the map in iteration order. A
     * LinkedHashMap iterates in insertion order, so columns appear in the order the getMap methods
     * put them. For a map {A: TEXT, B: INTEGER} the text is "CREATE TABLE IF NOT EXISTS t (  A
     * TEXT  ,  B  INTEGER  ) "; the extra spaces do not matter to SQLite. An empty map leaves the
     * statement without parentheses, and execSQL then throws.
     */
    private void createTable(SQLiteDatabase database, String tableName,
                             LinkedHashMap<String, String> columns) {
        String nameColumn, colmunType;
        String commandSql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( ";
        int count = 0;
        for (Map.Entry<String, String> item : columns.entrySet()) {
            nameColumn = " " + item.getKey() + " ";
            colmunType = " " + item.getValue() + " ";

            commandSql += nameColumn + colmunType;
            count++;
            // count reaches columns.size() only on the last entry, which gets the closing
            // parenthesis; every earlier entry is followed by a comma.
            if (columns.size() == count) {
                commandSql += " ) ";
            } else {
                commandSql += " , ";
            }
        }
        // IF NOT EXISTS lets onCreate and onUpgrade call this for a table that already exists
        // without failing. An existing table keeps its old columns even if the map has changed.
        database.execSQL(commandSql);
    }

    /**
     * Creates the five tables in a fixed order inside one try. An exception from any createTable
     * stops the remaining ones and is only logged; the caller is not told.
     */
    private void createTables(SQLiteDatabase db) {
        LinkedHashMap<String, String> mapFormat;
        try {
            // HIDDEN FILES TABLE
            mapFormat = getMapUploadTable();
            createTable(db, TableType.HIDDENFILES.getTableName(), mapFormat);
            mLog.i("DataBaseHandler::onCreate :: Success creating Uploaded Files Table");

            // UPLOAD PENDING TABLE
            mapFormat = getMapPendingTable();
            createTable(db, TableType.UPLOADPENDING.getTableName(), mapFormat);
            mLog.i("DataBaseHandler::onCreate :: Success creating Pending Upload Files Table");

            // DELETE PENDING TABLE
            mapFormat = getMapPendingDeleteTable();
            createTable(db, TableType.DELETEPENDING.getTableName(), mapFormat);
            mLog.i("DataBaseHandler::onCreate :: Success creating Pending Delete Files Table");

            // LOCK PENDING TABLE
            mapFormat = getMapPendingLockTable();
            createTable(db, TableType.LOCK_PENDING.getTableName(), mapFormat);
            mLog.i("DataBaseHandler::onCreate :: Success creating Pending Delete Files Table");

            // SharePending TABLE
            mapFormat = getMapSharePending();
            createTable(db, TableType.SHARE_PENDING.getTableName(), mapFormat);
            mLog.i("DataBaseHandler::onCreate :: Success creating Pending Delete Files Table");

        } catch (Exception ex) {
            mLog.i("DataBaseHandler::onCreate :: Exception :: " + oUtility.getErrorMessage(this.getClass(), ex));
        }
    }

    /**
     * The primary connection method which will be implemented in the whole
     * System. Its creates first local DB connection singleton object.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    public void vOpenDBConnection() {
        // Holding oLockObject makes the null check and the assignment one step, so threads opening
        // at the same time end up with the same shared handle.
        synchronized (oLockObject) {
            try {
                Log.d("DataBaseHadler", "vOpenDBConnection ... START");

                // The first instance to open in the process fills the static handle from its own
                // helper. Later instances reuse that handle instead of calling their own
                // getWritableDatabase.
                if (this._localPrimaryDBConnection == null) {
                    // create the local SQLite DB
                    Log.d("DataBaseHadler",
                            "vOpenDBConnection ... _localPrimaryDBConnection == NULL");
                    this._localPrimaryDBConnection = this.getWritableDatabase();
                    Log.d("DataBaseHadler",
                            "vOpenDBConnection ... sucess Get DB object ... ");
                }

                // create an instance for this connection.
                this._localDBConnection = this._localPrimaryDBConnection;
                // From here on, every query, insert, update and delete of this instance goes
                // through _localDBConnection, which now points at the shared handle.
                Log.d("DataBaseHadler",
                        "vOpenDBConnection ... sucess Get DB object ... "
                                + this._localPrimaryDBConnection.getPath());
                Log.d("DataBaseHadler",
                        "vOpenDBConnection ... EXIT TWO CONDITIONS " );

            } catch (Exception ex) {
                // If getWritableDatabase throws, the failure is only logged. _localDBConnection
                // keeps its previous value, null for a new instance, so later calls fail in their
                // own catch blocks.
                Log.d("DataBaseHadler",
                        "vOpenDBConnection ... Exception : " + ex.getMessage());
                mLog.i("DataBaseHandler::vOpenDBConnection:: Ex:" + ex.getMessage());
            }
            Log.d("DataBaseHadler", "vOpenDBConnection ... END");
        }

    }

    /**
     * SQLite declared types, placed as the values of the column maps that createTable turns into
     * column definitions.
     */
    public interface ColumnsType {

        public static final String INT = "INTEGER";

        public static final String INT_PRIMARY = "INTEGER PRIMARY KEY";

        public static final String TEXT = "TEXT";

    }

    /**
     * Column names of the hidden-files, upload-pending and delete-pending tables. Each pending
     * table uses the subset chosen by its getMap method.
     */
    public static interface ColumnsUpload {
        public static final String ABSOLUTE_PATH = "FileAbsolutePath";
        public static final String HIDDEN_PATH = "FileHiddenPath";
        public static final String FILE_PARENT = "FileParent";
        public static final String UPLOAD_ID = "UploadID";
        public static final String LAST_DATE_MODIFIED = "LastDateModified";
        public static final String FILE_MD5 = "FileMD5";
        public static final String FILE_LENGTH = "FileLength";
        public static final String FILE_BACKUP_DATE = "FileBackupDate";
        public static final String FILE_TYPE = "FileType";
        public static final String FILE_FLAGS = "FileFlags";
        public static final String DATE_CREATED = "DateCreated";
        public static final String DEVICE_ID = "DeviceId";
        public static final String FOLDER_FULL_PATH = "FolderFullPath";
        public static final String IS_HIGHLITED = "IsHighlited";
        public static final String FILE_NAME_BASE64 = "FileNameBase64";
        public static final String CHUNK_UPLOADED = "ChunkUploaded";
        public static final String FILE_CHUNK = "FileChunk";
        public static final String FILE_COUNT = "FileCount";
        public static final String APP_NAME = "AppName";
    }


    /**
     * Same column strings as ColumnsUpload, used for the lock-pending table. Because the strings
     * match, a lock row can be read with either interface's constants, as getPendingLockFiles
     * does.
     */
    public static interface ColumnsLock {
        public static final String ABSOLUTE_PATH = "FileAbsolutePath";
        public static final String HIDDEN_PATH = "FileHiddenPath";
        public static final String FILE_PARENT = "FileParent";
        public static final String UPLOAD_ID = "UploadID";
        public static final String LAST_DATE_MODIFIED = "LastDateModified";
        public static final String FILE_MD5 = "FileMD5";
        public static final String FILE_LENGTH = "FileLength";
        public static final String FILE_BACKUP_DATE = "FileBackupDate";
        public static final String FILE_TYPE = "FileType";
        public static final String FILE_FLAGS = "FileFlags";
        public static final String DATE_CREATED = "DateCreated";
        public static final String DEVICE_ID = "DeviceId";
        public static final String FOLDER_FULL_PATH = "FolderFullPath";
        public static final String IS_HIGHLITED = "IsHighlited";
        public static final String FILE_NAME_BASE64 = "FileNameBase64";
        public static final String CHUNK_UPLOADED = "ChunkUploaded";
        public static final String FILE_CHUNK = "FileChunk";
        public static final String FILE_COUNT = "FileCount";
        public static final String APP_NAME = "AppName";
    }

    /**
     * Single column of the SHAREPENDING table. It holds a URI in string form, which
     * getPendingShare parses back with Uri.parse.
     */
    public static interface ColumsSharePending {
        public static final String FILEURI = "FILEURI";
    }

    /**
     * Table name strings used by the query methods. They equal the names in TableType, which the
     * insert, update and delete methods use, so both refer to the same tables.
     */
    public static interface TableName {
        public static final String HIDDEN_FILES = "hiddenfiles";
        public static final String UPLOAD_PENDING = "UploadPending";
        public static final String DELETE_PENDING = "DeletePending";
        public static final String LOCK_PENDING = "LockPending";
        public static final String SHAREPENDING = "SHAREPENDING";
    }

    /**
     * Binds each table to its name, for the methods that take the target table as a parameter.
     */
    public enum TableType {
        HIDDENFILES("hiddenfiles"),
        UPLOADPENDING("UploadPending"),
        DELETEPENDING("DeletePending"),
        LOCK_PENDING("LockPending"),
        SHARE_PENDING("SHAREPENDING"),;

        private String tableName;

        TableType(String tableName) {
            this.tableName = tableName;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /*
     * ============================================================================
     * = ONCREATE / ONUPGRADE
     * ============================================================================
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate when the database has no schema version yet. Tables are
        // built only when bCheckDataBaseExistance cannot open mDBName as a database; if that open
        // succeeds, the new file is left without tables.
        if (!bCheckDataBaseExistance(this.mDBName))
            createTables(db);

    }

    /**
     * Column layout of the hidden-files table. FileFlags is put twice; a LinkedHashMap keeps a key
     * at its first position when it is put again, so the column appears once, right after
     * FileType.
     */
    private LinkedHashMap<String, String> getMapUploadTable() {
        LinkedHashMap<String, String> mapFormat;
        mapFormat = new LinkedHashMap<String, String>();
        mapFormat.put(ColumnsUpload.ABSOLUTE_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.HIDDEN_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_PARENT, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.UPLOAD_ID, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.LAST_DATE_MODIFIED, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_MD5, ColumnsType.TEXT);
        // FileLength is TEXT here but INTEGER in the upload-pending and delete-pending tables, so
        // sorting by it is numeric only in those two.
        mapFormat.put(ColumnsUpload.FILE_LENGTH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_BACKUP_DATE, ColumnsType.INT);
        mapFormat.put(ColumnsUpload.FILE_TYPE, ColumnsType.INT);
        mapFormat.put(ColumnsUpload.FILE_FLAGS, ColumnsType.INT);
        mapFormat.put(ColumnsUpload.DATE_CREATED, ColumnsType.INT);
        mapFormat.put(ColumnsUpload.DEVICE_ID, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FOLDER_FULL_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_FLAGS, ColumnsType.INT);
        return mapFormat;
    }

    /**
     * Upload-pending layout: both paths, the Base64 key that updatePendingUpload and deleteFile
     * use to find rows, chunk progress fields, length, upload id and modification date.
     */
    private LinkedHashMap<String, String> getMapPendingTable() {
        LinkedHashMap<String, String> mapFormat;
        mapFormat = new LinkedHashMap<String, String>();
        mapFormat.put(ColumnsUpload.ABSOLUTE_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.HIDDEN_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_NAME_BASE64, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.CHUNK_UPLOADED, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_CHUNK, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_COUNT, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_LENGTH, ColumnsType.INT);
        mapFormat.put(ColumnsUpload.UPLOAD_ID, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.LAST_DATE_MODIFIED, ColumnsType.TEXT);
        return mapFormat;
    }

    /**
     * Delete-pending layout, the upload-pending columns without chunk progress.
     * getContentValuesPendingDeleteTable fills all of them except UploadID.
     */
    private LinkedHashMap<String, String> getMapPendingDeleteTable() {
        LinkedHashMap<String, String> mapFormat;
        mapFormat = new LinkedHashMap<String, String>();
        mapFormat.put(ColumnsUpload.ABSOLUTE_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.HIDDEN_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_NAME_BASE64, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.FILE_LENGTH, ColumnsType.INT);
        mapFormat.put(ColumnsUpload.UPLOAD_ID, ColumnsType.TEXT);
        mapFormat.put(ColumnsUpload.LAST_DATE_MODIFIED, ColumnsType.TEXT);
        return mapFormat;
    }

    /**
     * Lock-pending layout, the widest one: the hidden-table columns together with the chunk
     * fields, FileNameBase64 and AppName.
     */
    private LinkedHashMap<String, String> getMapPendingLockTable() {
        LinkedHashMap<String, String> mapFormat;
        mapFormat = new LinkedHashMap<String, String>();

        mapFormat.put(ColumnsLock.CHUNK_UPLOADED, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_NAME_BASE64, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_CHUNK, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_COUNT, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.UPLOAD_ID, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.LAST_DATE_MODIFIED, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_MD5, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_LENGTH, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.APP_NAME, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.ABSOLUTE_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.HIDDEN_PATH, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_PARENT, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_BACKUP_DATE, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FILE_TYPE, ColumnsType.INT);
        mapFormat.put(ColumnsLock.FILE_FLAGS, ColumnsType.INT);
        mapFormat.put(ColumnsLock.DATE_CREATED, ColumnsType.INT);
        mapFormat.put(ColumnsLock.IS_HIGHLITED, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.DEVICE_ID, ColumnsType.TEXT);
        mapFormat.put(ColumnsLock.FOLDER_FULL_PATH, ColumnsType.TEXT);
        return mapFormat;
    }

    /**
     * One-column layout for queued share URIs.
     */
    private LinkedHashMap<String, String> getMapSharePending() {
        LinkedHashMap<String, String> mapFormat;
        mapFormat = new LinkedHashMap<String, String>();

        mapFormat.put(ColumsSharePending.FILEURI, ColumnsType.TEXT);

        return mapFormat;
    }


    /**
     * Returns hidden-file rows with every column, newest first by LastDateModified. Rows are
     * limited to the given type, or to photos and videos when filter is the NotSet ordinal, and to
     * the listed album folders. The cursor comes back unpositioned and the caller must close it;
     * on error null is returned.
     */
    public Cursor vGetHiddenFilesInFolderNew(ArrayList<PSObject> albumsList, int filter) {

        Cursor cursor = null;
        try {

            String typeSelection;
            // filter holds a FolderQueryType ordinal, and any value other than NotSet is compared
            // directly with FileType. Example: the Video ordinal with two albums gives
            // "FileType=<that ordinal> AND (FolderFullPath =? OR FolderFullPath =?)".
            if (filter != Enumeration.FolderQueryType.NotSet.ordinal())
                typeSelection = ColumnsUpload.FILE_TYPE + "=" + filter;
            else
                typeSelection = "(" + ColumnsUpload.FILE_TYPE + "=" + Enumeration.FolderQueryType.Photos.ordinal() + " OR " +
                        ColumnsUpload.FILE_TYPE + "=" + Enumeration.FolderQueryType.Video.ordinal() + ")";

            // Appends " AND (FolderFullPath =?" for the first album and " OR FolderFullPath =?" for
            // each further one, after the type filter, then closes the parenthesis. There is one placeholder per album, so
            // selectionArgs.length always equals albumsList.size(). An empty list leaves only the
            // type filter.
            String prefixSelection = "";
            String[] selectionArgs = new String[albumsList.size()];
            int i = 0;
            for (PSObject sObjShell : albumsList) {
                if (!GSUtilities.isNullOrEmpty(prefixSelection))
                    prefixSelection += " OR " + ColumnsUpload.FOLDER_FULL_PATH + " =?";
                else
                    prefixSelection += (!GSUtilities.isNullOrEmpty(typeSelection) ? " AND " : "")
                            + "(" + ColumnsUpload.FOLDER_FULL_PATH + " =?";

                // Album paths are converted with the same flag used when folder paths are stored.
                // No NOCASE collation is added, so the equality uses SQLite's default
                // case-sensitive comparison.
                selectionArgs[i] = GSUtilities.replaceStoragePathWithVariable(sObjShell.folderPath, true);
                i++;
            }
            // The closing parenthesis is added only when at least one album opened the group. With
            // no albums the selection is just the type filter and selectionArgs is empty.
            String selection = typeSelection + prefixSelection + (GSUtilities.isNullOrEmpty(prefixSelection) ? "" : ")");

            cursor = _localDBConnection.query(TableName.HIDDEN_FILES, null, selection, selectionArgs, null, null, ColumnsUpload.LAST_DATE_MODIFIED + " DESC", null);

        } catch (Exception ex) {
            mLog.i("DataBaseHandler::getPendingItems:: "
                    + oUtility.getErrorMessage(this.getClass(), ex));
        }
        return cursor;
    }

    /**
     * Returns one page of hidden-file rows for a folder, or for all folders when Folder is null or
     * empty, newest first. rowid is exposed as _id, the column name Android's CursorAdapter
     * requires. The cursor comes back on its first row if there is one; null is returned on error.
     */
    public Cursor vGetHiddenFilesInFolder(String Folder, Enumeration.Filters filter, int take, int skip) {

        String selection = "";
        String[] selectionArgs = null;
        Cursor cursor = null;
        try {

            // AllSet and Albums both mean photos or videos. Any other filter compares FileType
            // with the filter's ordinal, so Filters ordinals must line up with the stored type
            // numbers.
            if (filter == Enumeration.Filters.AllSet || filter == Enumeration.Filters.Albums)
                selection = "(" + ColumnsUpload.FILE_TYPE + "=" + Enumeration.Filters.Photos.ordinal() + " OR " +
                        ColumnsUpload.FILE_TYPE + "=" + Enumeration.Filters.Video.ordinal() + ")";
            else
                selection = ColumnsUpload.FILE_TYPE + "=" + filter.ordinal();

            if (!GSUtilities.isNullOrEmpty(Folder)) {

                // selection always holds the type filter at this point, so " AND " is always added
                // when a folder is given.
                if (!GSUtilities.isNullOrEmpty(selection))
                    selection += " AND ";

                selection += ColumnsUpload.FOLDER_FULL_PATH + " =?";
                // The folder is converted like stored folder paths before it is bound. The
                // comparison is case-sensitive.
                Folder = GSUtilities.replaceStoragePathWithVariable(Folder, true);
                selectionArgs = new String[]{Folder};

            }
            String[] columnsSelected = new String[]{"rowid as _id ", ColumnsUpload.LAST_DATE_MODIFIED, ColumnsUpload.HIDDEN_PATH, ColumnsUpload.ABSOLUTE_PATH, ColumnsUpload.FILE_LENGTH, ColumnsUpload.FILE_TYPE, ColumnsUpload.FILE_FLAGS };

            // The limit string "skip,take" is SQLite's offset,count form. For example, skip 20 and
            // take 10 give "20,10": the 21st to 30th newest rows.
            cursor = _localDBConnection.query(TableName.HIDDEN_FILES,columnsSelected, selection, selectionArgs, null, null, ColumnsUpload.LAST_DATE_MODIFIED + " DESC", skip + "," + take);

            cursor.moveToFirst();


        } catch (Exception ex) {
            mLog.i("DataBaseHandler::getPendingItems:: "
                    + oUtility.getErrorMessage(this.getClass(), ex));
        }
        return cursor;
    }

    /**
     * Any upgrade to version 2 adds the lock-pending and share-pending tables; other target
     * versions do nothing. IF NOT EXISTS makes this harmless when the tables already exist, and no
     * existing table is altered or dropped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LinkedHashMap<String, String> mapFormat;
        if (newVersion == 2) {
            // LOCK PENDING TABLE
            mapFormat = getMapPendingLockTable();
            createTable(db, TableType.LOCK_PENDING.getTableName(), mapFormat);
            // SharePending TABLE
            mapFormat = getMapSharePending();
            createTable(db, TableType.SHARE_PENDING.getTableName(), mapFormat);

        }
    }

    /*
     * ============================================================================
     * = INSERT
     * ============================================================================
     */

    /**
     * Adds the file to the given table unless a row with the same hidden path
     * already exists. UploadID, FileMD5 and DeviceId are stored as "null".
     */
    public void vAddFile(FileInfo oFile, TableType enumType, boolean replaceStroagePath) {
        mLog.i("vAddFile:: try Adding File to DB, Table = " + enumType.getTableName());


        String filePath = oFile.getFilePath();
        if (replaceStroagePath) {
            filePath = GSUtilities.replaceStoragePathWithVariable(oFile.getFilePath(), true).toLowerCase(Locale.US);

        }

        Cursor cursor = null;
        try {

            // The duplicate test matches the hidden path case-insensitively after converting it
            // with AppUtil.replaceStoragePathWithVariable. A second add of the same hidden file
            // therefore leaves the table unchanged.
            cursor = _localDBConnection.query(enumType.getTableName(), null, ColumnsUpload.HIDDEN_PATH
                    + "=?" + " COLLATE NOCASE", new String[]{AppUtil.replaceStoragePathWithVariable(oFile.getFileHiddenPath(), true)}, null, null, null);

            if (cursor.moveToFirst()) {
                // file already exists in DB
                mLog.i("vAddFile:: File already exists in DB");
                cursor.close();
                return;
            } else {
                ContentValues values = getContentValuesHiddenTable(oFile);

                // insert returns the new rowid, or -1 on failure, so a result above 0 marks
                // success.
                if (_localDBConnection.insert(enumType.getTableName(), null, values) > 0) {
                    if (!this.bSuccessInsert)
                        mSharedPreferences.setBooleanPreferences("IsSuccessInsert", true);
                    this.bSuccessInsert = true;
                    mLog.i("vAddFile:: Success Adding File to DB");
                } else
                    mLog.i("vAddFile:: Error Adding File to DB");
            }

        } catch (Exception ex) {
            mLog.i("vAddFile:: Ex:" + ex.getMessage());
        }

        // This close covers the insert branch and the exception path; the existing-row branch has
        // already closed the cursor and returned.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Builds a hidden-table row from a FileInfo. Both paths are converted, the hidden path with
     * any "//" collapsed to "/", and the folder path is lowercased before conversion. UploadID,
     * FileMD5 and DeviceId get the text "null" and FileBackupDate gets "0". vDeleteFile applies
     * the same collapse to its key, so the two stay in step.
     */
    private ContentValues getContentValuesHiddenTable(FileInfo oFile) {
        ContentValues values = new ContentValues();
        values.put(ColumnsUpload.ABSOLUTE_PATH, GSUtilities.replaceStoragePathWithVariable(oFile.getFilePath(), true));
        values.put(ColumnsUpload.HIDDEN_PATH, GSUtilities.replaceStoragePathWithVariable(oFile.getFileHiddenPath(), true).replace("//", "/"));
        values.put(ColumnsUpload.FILE_PARENT, oFile.getFileParent());
        values.put(ColumnsUpload.UPLOAD_ID, "null");

        values.put(ColumnsUpload.LAST_DATE_MODIFIED, oFile.getLastDateModified());
        values.put(ColumnsUpload.FILE_MD5, "null");

        values.put(ColumnsUpload.FILE_LENGTH, oFile.getFileSize());
        values.put(ColumnsUpload.FILE_BACKUP_DATE, "0");
        values.put(ColumnsUpload.FILE_TYPE, oFile.getFileType());
        values.put(ColumnsUpload.FILE_FLAGS, oFile.getFileFlags());
        values.put(ColumnsUpload.DATE_CREATED, oFile.getDateCreated());
        values.put(ColumnsUpload.DEVICE_ID, "null");
        values.put(ColumnsUpload.FOLDER_FULL_PATH, GSUtilities.replaceStoragePathWithVariable(oFile.getFolderFullPath().toLowerCase(Locale.US), true));
        return values;
    }

    /**
     * Inserts into the upload-pending or delete-pending table using the matching value builder;
     * for any other TableType, values stays null. Unlike vAddFile, there is no duplicate check, so
     * calling this twice adds two rows.
     */
    public void addFile(FileInfo oFile, TableType enumType) {
        mLog.i("addFile:: try Adding File DB, TableType = " + enumType.getTableName());
        ContentValues values = null;

        try {
            if (enumType == TableType.UPLOADPENDING) {
                values = getContentValuesPendingUploadTable(oFile);
            } else if (enumType == TableType.DELETEPENDING) {
                values = getContentValuesPendingDeleteTable(oFile);
            }

            if (_localDBConnection.insert(enumType.getTableName(), null, values) > 0) {
                mLog.i("addFile:: Success Adding File to DB");

            } else {
                mLog.i("addFile:: Error Adding File to DB");
            }
        } catch (Exception ex) {
            mLog.i("addFile:: Ex:" + ex.getMessage());
        }
    }


    /*
     * ============================================================================
     * = DELETE
     * ============================================================================
     */
    public long deleteFile(FileInfo oFile, TableType enumType,
                           boolean bUpdatePendingUpload) {
        mLog.i("deleteFile:: try Deleting File from DB, TableType = "
                + enumType.getTableName());

        // Holds the number of rows delete removed. It is returned, and stays 0 if the delete
        // throws.
        long lInsertResult = 0;

        try {
            // Pending rows are found by FileNameBase64, not by path, so the FileInfo must carry
            // the same key that was stored with the row.
            lInsertResult = _localDBConnection
                    .delete(enumType.getTableName(),
                            ColumnsUpload.FILE_NAME_BASE64 + "=?",
                            new String[]{oFile.getFileNameBase64()});

            if (lInsertResult > 0)
                mLog.i("deleteFile:: Success Deleting Pending Upload to DB");
            else
                mLog.i("deleteFile:: Error Deleting Pending Upload to DB");

            // With bUpdatePendingUpload the FileInfo is changed in place: its flags become the
            // Uploaded ordinal, and updateHiddenTable then writes them to the hidden-files row.
            // This step runs even when no pending row was deleted.
            if (bUpdatePendingUpload) {
                // mark the file as uploaded in the hidden files table
                oFile.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                updateHiddenTable(oFile);
            }
        } catch (Exception ex) {
            mLog.i("deleteFile:: Ex:" + ex.getMessage());
        }

        return lInsertResult;
    }

    /**
     * Removes the rows of the table whose hidden path is this one, compared as stored (root
     * substituted) and ignoring case.
     */
    public void vDeleteFile(String hiddenFilePath, TableType enumType) {
        try {
            // The "//" collapse mirrors the one applied when hidden-table rows are written, so a
            // key built from a path with a double slash still finds its row.
            int nDeleteResult = _localDBConnection.delete(enumType.getTableName(),
                    ColumnsUpload.HIDDEN_PATH + "= ?" + " COLLATE NOCASE",
                    new String[]{GSUtilities.replaceStoragePathWithVariable(hiddenFilePath, true).replace("//", "/")});
            mLog.i("vDeleteFile:: Deleted rows: " + nDeleteResult);
        } catch (Exception ex) {
            mLog.i("vDeleteFile:: Ex:" + ex.getMessage());
        }
    }

    /*
     * ============================================================================
     * = UPDATE
     * ============================================================================
     */
    public void updatePendingUpload(FileInfo oFile, TableType enumType) {
        mLog.i("updatePendingUpload:: try Updating Pending Upload to DB");

        try {
            // Every pending column, the key included, is rewritten from the FileInfo on the rows
            // whose FileNameBase64 matches. When no row matches, only a log line is written and
            // nothing is inserted.
            ContentValues values = getContentValuesPendingUploadTable(oFile);
            if (_localDBConnection.update(enumType.getTableName(), values,
                    ColumnsUpload.FILE_NAME_BASE64 + "=?",
                    new String[]{oFile.getFileNameBase64()}) > 0) {
                mLog.i("updatePendingUpload:: Success Updating Pending Upload to DB");

            } else {
                mLog.i("updatePendingUpload:: Error Updating Pending Upload to DB");
            }

        } catch (Exception ex) {
            mLog.i("updatePendingUpload:: Ex:" + ex.getMessage());
        }

    }

    /**
     * Changes only FileFlags, in the hidden-files row whose hidden path equals this FileInfo's
     * getFilePath after conversion and lowercasing. The comparison ignores case. deleteFile calls
     * this after setting the Uploaded flag.
     */
    public void updateHiddenTable(FileInfo oFile) {
        mLog.i("updateHiddenTable:: try Updating HiddenTable DB");

        try {
            ContentValues values = new ContentValues();
            values.put(ColumnsUpload.FILE_FLAGS, oFile.getFileFlags());
            if (_localDBConnection
                    .update(TableType.HIDDENFILES.getTableName(),
                            values,
                            ColumnsUpload.HIDDEN_PATH
                                    + " = ?" + " COLLATE NOCASE",
                            new String[]{GSUtilities.replaceStoragePathWithVariable(oFile.getFilePath(), true).toLowerCase(Locale.US)}) > 0) {
                mLog.i("updateHiddenTable:: Success Updating HiddenTable");
            } else {
                mLog.i("updateHiddenTable:: Error Updating HiddenTable");
            }

        } catch (Exception ex) {
            mLog.i("updateHiddenTable:: Ex:" + ex.getMessage());
        }
    }

    /*
     * ============================================================================
     * = GET
     * ============================================================================
     */

    public LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> getPendingUpload() {
        mLog.i("getPendingUpload:: try Getting Pending Upload to DB");

        ArrayList<FileInfo> pendingList = new ArrayList<FileInfo>();
        ArrayList<FileInfo> pendingVideoThumbsList = new ArrayList<FileInfo>();
        // The result always holds both keys, VideoThumbs first and Files second in insertion
        // order, even when the table is empty or the query fails, so callers can fetch either list
        // without a null check.
        LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> pendingFiles = new LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>>();
        pendingFiles.put(Enumeration.PendingFilesType.VideoThumbs, pendingVideoThumbsList);
        pendingFiles.put(Enumeration.PendingFilesType.Files, pendingList);

        Cursor cursor = null;

        try {

            String sAbsoultPath;
            String sHiddenPath;
            String sFileNameBase64;
            int nChunkUploaded;
            int nFileChunk;
            int nFileCount;
            long lFileLength;
            String sUploadId;
            long lastModified;

            // The index comments only document the order. Values below are read by column name, so
            // reordering this array does not change the result.
            String[] columns = new String[]{
                    ColumnsUpload.ABSOLUTE_PATH,// 0
                    ColumnsUpload.HIDDEN_PATH, // 1
                    ColumnsUpload.FILE_NAME_BASE64, // 2
                    ColumnsUpload.CHUNK_UPLOADED, // 3
                    ColumnsUpload.FILE_CHUNK, // 4
                    ColumnsUpload.FILE_COUNT, // 5
                    ColumnsUpload.FILE_LENGTH, // 6
                    ColumnsUpload.UPLOAD_ID, // 7
                    ColumnsUpload.LAST_DATE_MODIFIED // 8
            };
            // Smallest files come first; FileLength is INTEGER in this table, so the order is
            // numeric.
            String orderBy = " FileLength ASC";
            String limit = null;

            cursor = _localDBConnection.query(
                    TableName.UPLOAD_PENDING, columns, null, null, null,
                    null, orderBy, limit);

            while (cursor.moveToNext()) {
                sAbsoultPath = cursor.getString(cursor.getColumnIndex(ColumnsUpload.ABSOLUTE_PATH));
                // Stored paths are passed through replaceStoragePathWithVariable with false, the
                // opposite flag to the one used when rows are written.
                sAbsoultPath = GSUtilities.replaceStoragePathWithVariable(sAbsoultPath, false);
                sHiddenPath = cursor.getString(cursor.getColumnIndex(ColumnsUpload.HIDDEN_PATH));
                sHiddenPath = GSUtilities.replaceStoragePathWithVariable(sHiddenPath, false);
                sFileNameBase64 = cursor.getString(cursor.getColumnIndex(ColumnsUpload.FILE_NAME_BASE64));
                nChunkUploaded = cursor.getInt(cursor.getColumnIndex(ColumnsUpload.CHUNK_UPLOADED));
                nFileChunk = cursor.getInt(cursor.getColumnIndex(ColumnsUpload.FILE_CHUNK));
                nFileCount = cursor.getInt(cursor.getColumnIndex(ColumnsUpload.FILE_COUNT));
                lFileLength = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.FILE_LENGTH));
                sUploadId = cursor.getString(cursor.getColumnIndex(ColumnsUpload.UPLOAD_ID));
                lastModified = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.LAST_DATE_MODIFIED));
                // The name and the second constructor argument both come from the hidden path; the
                // absolute path is set separately below.
                FileInfo fileInfo = new FileInfo(GSUtilities.getFileName(sHiddenPath),
                        sHiddenPath,
                        "", lFileLength, lastModified, "");

                fileInfo.setFileAbsolutePath(sAbsoultPath);
                fileInfo.setFileNameBase64(sFileNameBase64);
                fileInfo.setChunkUploaded(nChunkUploaded);
                fileInfo.setFileChunk(nFileChunk);
                fileInfo.setFileCount(nFileCount);
                fileInfo.setUploadID(sUploadId);
                fileInfo.setFileHiddenPath(sHiddenPath);

                // for encrypted videos also queue the large thumb from cache
                FileInfo LargeVideoThumbFileInfo = null;
                // For an encrypted video, a large thumbnail built from cache with the argument "l"
                // is queued as well. When that helper returns null, only the video itself is
                // queued.
                if (mUtility.isEncryptedVideo(fileInfo.getFilePath()))
                    LargeVideoThumbFileInfo = mUtility.generateThumbFileInfoFromCacheForUPLOAD(fileInfo, "l");

                if (LargeVideoThumbFileInfo != null)
                    pendingVideoThumbsList.add(LargeVideoThumbFileInfo);
                pendingList.add(fileInfo);
            }

        } catch (Exception ex) {
            // An error part-way keeps the rows already read, and the map is still returned.
            mLog.i("getPendingUpload", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return pendingFiles;
    }

    public int getPendingUploadCount() {
        mLog.i("getPendingUploadCount:: try getting Pending Upload Count");

        int Count = 0;

        Cursor cursor = null;

        try {


            String[] columns = new String[]{
                    ColumnsUpload.ABSOLUTE_PATH,// 0
                    ColumnsUpload.HIDDEN_PATH, // 1
                    ColumnsUpload.FILE_NAME_BASE64, // 2
                    ColumnsUpload.CHUNK_UPLOADED, // 3
                    ColumnsUpload.FILE_CHUNK, // 4
                    ColumnsUpload.FILE_COUNT, // 5
                    ColumnsUpload.FILE_LENGTH, // 6
                    ColumnsUpload.UPLOAD_ID, // 7
                    ColumnsUpload.LAST_DATE_MODIFIED // 8
            };
            String orderBy = " FileLength ASC";
            String limit = null;

            cursor = _localDBConnection.query(
                    TableName.UPLOAD_PENDING, columns, null, null, null,
                    null, orderBy, limit);


            // getCount covers the whole result, so the value is the number of upload-pending rows;
            // the projection and order do not change it. On error 0 is returned.
            Count = cursor.getCount();

        } catch (Exception ex) {
            mLog.i("getPendingUploadCount", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return Count;
    }

    /**
     * Copies the paths exactly as the FileInfo holds them, without conversion, unlike the
     * hidden-table builder. getPendingUpload still passes them through the false conversion when
     * reading.
     */
    private ContentValues getContentValuesPendingUploadTable(FileInfo oFile) {
        ContentValues values = new ContentValues();
        values.put(ColumnsUpload.ABSOLUTE_PATH,
                oFile.getFileAbsolutePath());
        values.put(ColumnsUpload.HIDDEN_PATH,
                oFile.getFileHiddenPath());
        values.put(ColumnsUpload.FILE_NAME_BASE64,
                oFile.getFileNameBase64());
        values.put(ColumnsUpload.CHUNK_UPLOADED,
                oFile.getChunkUploaded());
        values.put(ColumnsUpload.FILE_CHUNK, oFile.getFileChunk());
        values.put(ColumnsUpload.FILE_COUNT, oFile.getFileCount());
        values.put(ColumnsUpload.FILE_LENGTH, oFile.getFileSize());
        values.put(ColumnsUpload.UPLOAD_ID, oFile.getUploadID());
        values.put(ColumnsUpload.LAST_DATE_MODIFIED,
                oFile.getLastDateModified());

        return values;
    }

    public ArrayList<FileInfo> getPendingDelete() {
        mLog.i("getPendingUpload:: try Getting Pending Delete from DB");

        ArrayList<FileInfo> pendingList = new ArrayList<FileInfo>();
        Cursor cursor = null;

        try {

            String sAbsoultPath;
            String sHiddenPath;
            String sFileNameBase64;
            String sUploadId;
            long lFileLength;
            long lastModified;

            String[] columns = new String[]{
                    ColumnsUpload.ABSOLUTE_PATH, // 0
                    ColumnsUpload.HIDDEN_PATH, // 1
                    ColumnsUpload.FILE_NAME_BASE64, // 2
                    ColumnsUpload.FILE_LENGTH, // 3
                    ColumnsUpload.UPLOAD_ID, // 4
                    ColumnsUpload.LAST_DATE_MODIFIED // 5
            };
            // No order is requested, so rows come back in whatever order SQLite scans them.
            String orderBy = null;
            String limit = null;

            cursor = _localDBConnection.query(
                    TableName.DELETE_PENDING, columns, null, null, null,
                    null, orderBy, limit);

            while (cursor.moveToNext()) {

                sAbsoultPath = cursor.getString(cursor.getColumnIndex(ColumnsUpload.ABSOLUTE_PATH));
                // Both paths are converted with false before the FileInfo is built, as in
                // getPendingUpload.
                sAbsoultPath = GSUtilities.replaceStoragePathWithVariable(sAbsoultPath, false);
                sHiddenPath = cursor.getString(cursor.getColumnIndex(ColumnsUpload.HIDDEN_PATH));
                sHiddenPath = GSUtilities.replaceStoragePathWithVariable(sHiddenPath, false);
                sFileNameBase64 = cursor.getString(cursor.getColumnIndex(ColumnsUpload.FILE_NAME_BASE64));
                lFileLength = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.FILE_LENGTH));
                sUploadId = cursor.getString(cursor.getColumnIndex(ColumnsUpload.UPLOAD_ID));
                lastModified = cursor.getLong(cursor.getColumnIndex(ColumnsUpload.LAST_DATE_MODIFIED));
                FileInfo fileInfo = new FileInfo(GSUtilities.getFileName(sHiddenPath),
                        sHiddenPath,
                        "", lFileLength, lastModified, "");

                fileInfo.setFileAbsolutePath(sAbsoultPath);
                fileInfo.setFileNameBase64(sFileNameBase64);
                fileInfo.setUploadID(sUploadId);

                pendingList.add(fileInfo);
            }

        } catch (Exception ex) {
            // Rows read before an error stay in the returned list.
            mLog.i("getPendingDelete", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return pendingList;
    }

    /**
     * Builds a key that ignores letter case. The path is lowercased, every occurrence of the
     * lowercased internal or external root is removed, the type string is prefixed, and the result
     * is Base64-encoded. Example: path /Root/Pics/A.JPG with root /root and type "1" gives
     * "1/pics/a.jpg" before encoding, whatever the letter case of the input.
     */
    public String generateFileNameBase64(String absolutePath, String type, boolean isInternal, String mExternalPath, String mInternalPath) {

        String element;
        if (isInternal)
            element = absolutePath.toLowerCase().replace(mInternalPath.toLowerCase(), "").toLowerCase(Locale.US);
        else
            element = absolutePath.toLowerCase().replace(mExternalPath.toLowerCase(), "").toLowerCase(Locale.US);

        String pathToEncode = type + element;

        return GSUtilities.sEncodeBase64(pathToEncode);

    }

    /**
     * Variant for paths that still carry the external-storage token. That token, lowercased, is
     * removed in place of a real root before the type is prefixed and the result is encoded.
     */
    public String generateFileNameBase64FromVirtualPath(String absolutePath, String type) {

        String element;
        element = absolutePath.toLowerCase().replace("$ExternalStorage$".toLowerCase(), "").toLowerCase(Locale.US);

        String pathToEncode = type + element;

        return GSUtilities.sEncodeBase64(pathToEncode);

    }

    public int getPendingDeleteCount() {
        mLog.i("getPendingDeleteCount:: try getting Pending Delete Count");

        int Count = 0;

        Cursor cursor = null;

        try {

            String[] columns = new String[]{
                    ColumnsUpload.ABSOLUTE_PATH,
                    ColumnsUpload.FILE_NAME_BASE64,
                    ColumnsUpload.FILE_LENGTH,
                    ColumnsUpload.LAST_DATE_MODIFIED
            };
            String orderBy = null;
            String limit = null;

            cursor = _localDBConnection.query(
                    TableName.DELETE_PENDING, columns, null, null, null,
                    null, orderBy, limit);


            // Counts every delete-pending row, or returns 0 on error.
            Count = cursor.getCount();

        } catch (Exception ex) {
            mLog.i("getPendingDeleteCount", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return Count;
    }

    /**
     * Delete-pending rows keep their paths as given, unconverted, alongside the key, length and
     * modification date.
     */
    private ContentValues getContentValuesPendingDeleteTable(FileInfo oFile) {
        ContentValues values = new ContentValues();
        values.put(ColumnsUpload.ABSOLUTE_PATH,
                oFile.getFileAbsolutePath());
        values.put(ColumnsUpload.HIDDEN_PATH,
                oFile.getFileHiddenPath());
        values.put(ColumnsUpload.FILE_NAME_BASE64,
                oFile.getFileNameBase64());
        values.put(ColumnsUpload.FILE_LENGTH, oFile.getFileSize());
        values.put(ColumnsUpload.LAST_DATE_MODIFIED,
                oFile.getLastDateModified());

        return values;
    }

    /**
     * Reports whether a database can be opened read-only at the given path; the handle is closed
     * at once. Only SQLiteException is caught, so other exceptions from openDatabase reach the
     * caller.
     */
    public boolean bCheckDataBaseExistance(String sDBFilePath) {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(sDBFilePath, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            mLog.i("bCheckDataBaseExistance:: DB NOT EXISTS");
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Works like vOpenDBConnection but fetches the shared handle with getReadableDatabase, which
     * normally returns a writable database unless it can only be opened read-only. Only an
     * instance whose mDBName is DATABASE_NAME attaches; any other leaves _localDBConnection unset.
     * Whichever of the two open methods runs first in the process supplies the handle every later
     * instance shares.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    public void open() {
        synchronized (oLockObject) {
            try {
                Log.d("DataBaseHadler", "open ... START");
                if (this.mDBName.equals(DATABASE_NAME)) {

                    if (this._localPrimaryDBConnection == null) {
                        // create the local SQLite DB
                        Log.d("DataBaseHadler",
                                "open ... _localPrimaryDBConnection == NULL");
                        this._localPrimaryDBConnection = this.getReadableDatabase();
                        Log.d("DataBaseHadler",
                                "open ... sucess Get DB object ... ");
                    }
                    // create an instance for this connection.
                    this._localDBConnection = this._localPrimaryDBConnection;
                    Log.d("DataBaseHadler",
                            "open ... sucess Get DB object ... "
                                    + this._localPrimaryDBConnection.getPath());


                }

                Log.d("DataBaseHadler", "open ... EXIT TWO CONDITIONS ");

            } catch (Exception ex) {
                Log.d("DataBaseHadler", "open ... Exception : " + ex.getMessage());
                mLog.i("open:: Ex:" + ex.getMessage());

            }

            Log.d("DataBaseHadler", "open ... END");

        }

    }


    /**
     * Returns queued lock files, newest first. Each FileInfo's name, path and URI come from the
     * converted absolute path, while the hidden path is kept as stored. LastDateModified is a TEXT
     * column in this table, so the order follows SQLite's text comparison of the stored values.
     */
    public ArrayList<FileInfo> getPendingLockFiles() {
        mLog.i("getPendingLockFiles:: attempting to get Lock Pending files from DB");

        ArrayList<FileInfo> pendingList = new ArrayList<FileInfo>();

        Cursor cursor = null;

        try {

            String sAbsoultPath;
            String sHiddenPath;
            String sFileNameBase64;
            int nChunkUploaded;
            int nFileChunk;
            int nFileCount;
            long lFileLength;
            String sUploadId;
            long lastModified;
            int iFileType;

            // Lock rows are read with a mix of ColumnsLock and ColumnsUpload names; both resolve
            // to the same column strings.
            String[] columns = new String[]{
                    ColumnsLock.ABSOLUTE_PATH,// 0
                    ColumnsLock.HIDDEN_PATH, // 1
                    ColumnsLock.FILE_NAME_BASE64, // 2
                    ColumnsUpload.CHUNK_UPLOADED, // 3
                    ColumnsUpload.FILE_CHUNK, // 4
                    ColumnsUpload.FILE_COUNT, // 5
                    ColumnsUpload.FILE_LENGTH, // 6
                    ColumnsUpload.UPLOAD_ID, // 7
                    ColumnsUpload.LAST_DATE_MODIFIED, // 8
                    ColumnsLock.FILE_TYPE // 9
            };
            String orderBy = " " + ColumnsUpload.LAST_DATE_MODIFIED + " DESC";
            String limit = null;

            cursor = _localDBConnection.query(TableName.LOCK_PENDING, columns, null, null, null, null, orderBy, limit);

            while (cursor.moveToNext()) {
                sAbsoultPath = cursor.getString(cursor.getColumnIndex(ColumnsLock.ABSOLUTE_PATH));
                sAbsoultPath = GSUtilities.replaceStoragePathWithVariable(sAbsoultPath, false);
                sFileNameBase64 = cursor.getString(cursor.getColumnIndex(ColumnsLock.FILE_NAME_BASE64));
                sHiddenPath = cursor.getString(cursor.getColumnIndex(ColumnsLock.HIDDEN_PATH));
                nChunkUploaded = cursor.getInt(cursor.getColumnIndex(ColumnsLock.CHUNK_UPLOADED));
                nFileChunk = cursor.getInt(cursor.getColumnIndex(ColumnsLock.FILE_CHUNK));
                nFileCount = cursor.getInt(cursor.getColumnIndex(ColumnsLock.FILE_COUNT));
                lFileLength = cursor.getLong(cursor.getColumnIndex(ColumnsLock.FILE_LENGTH));
                sUploadId = cursor.getString(cursor.getColumnIndex(ColumnsLock.UPLOAD_ID));
                lastModified = cursor.getLong(cursor.getColumnIndex(ColumnsLock.LAST_DATE_MODIFIED));
                iFileType = cursor.getInt(cursor.getColumnIndex(ColumnsLock.FILE_TYPE));
                FileInfo fileInfo = new FileInfo(GSUtilities.getFileName(sAbsoultPath),
                        sAbsoultPath,
                        "", lFileLength, lastModified, "");

                fileInfo.setFileAbsolutePath(sAbsoultPath);
                fileInfo.setFileNameBase64(sFileNameBase64);
                fileInfo.setFileHiddenPath(sHiddenPath);

                fileInfo.setChunkUploaded(nChunkUploaded);
                fileInfo.setFileChunk(nFileChunk);
                fileInfo.setFileCount(nFileCount);
                fileInfo.setUploadID(sUploadId);
                // The URI is a file-scheme URI of the converted absolute path.
                fileInfo.setFileUri(Uri.fromFile(new File(sAbsoultPath)));
                fileInfo.setFileType(iFileType);
                pendingList.add(fileInfo);
            }

        } catch (Exception ex) {
            // Rows read before an error are kept in the returned list.
            mLog.i("getPendingUpload", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return pendingList;
    }


    /**
     * Parses each stored share string back into a Uri and adds it to the list. No order is
     * requested, so the rows come back in SQLite's scan order.
     */
    public ArrayList<Uri> getPendingShare() {
        mLog.i("getPendingLockFiles:: attempting to get Lock Pending files from DB");

        ArrayList<Uri> pendingList = new ArrayList<Uri>();

        Cursor cursor = null;
        try {

            String FILEURI;
            String[] columns = new String[]{
                    ColumsSharePending.FILEURI,// 0
            };
            String orderBy = null;
            String limit = null;


            cursor = _localDBConnection.query(TableName.SHAREPENDING, columns, null, null, null, null, orderBy, limit);

            while (cursor.moveToNext()) {
                FILEURI = cursor.getString(cursor.getColumnIndex(ColumsSharePending.FILEURI));
                pendingList.add(Uri.parse(FILEURI));
            }

        } catch (Exception ex) {
            mLog.i("getPendingUpload", ex);
        } finally {
            GSUtilities.closeRes(cursor);
        }

        return pendingList;
    }


    /**
     * Queues each PSObject in the lock-pending table unless a row with the same absolute path and
     * file length already exists. With isImport, the merged path replaces the file path both in
     * the lookup and in the stored row. Each item has its own try, so one failure is logged and
     * the loop goes on.
     */
    public void addFilesToLockPendingTable(ArrayList<PSObject> mFileList, boolean isImport) {
        Cursor cursor = null;
        for (PSObject mFile : mFileList) {
            String filePath = mFile.getFilePath();

            try {

                // COLLATE NOCASE binds to the length comparison only, so the path match uses
                // SQLite's default case-sensitive comparison. The length is bound as a string,
                // which matches because FileLength is a TEXT column in this table.
                cursor = _localDBConnection.query(TableType.LOCK_PENDING.getTableName(), null, ColumnsLock.ABSOLUTE_PATH
                        + "=?" + " and " + ColumnsLock.FILE_LENGTH + "=?" + " COLLATE NOCASE", new String[]{AppUtil.replaceStoragePathWithVariable(isImport ? mFile.getFileMergedPath() : mFile.getFilePath(), true), String.valueOf(mFile.getFileSize())}, null, null, null);

                if (cursor.moveToFirst()) {
                    // file already exists in DB
                    mLog.i("addFilesToLockPendingTable:: File already exists in DB");

                } else {
                    ContentValues values = getContentValuesForLockPending(mFile, isImport);

                    if (_localDBConnection.insert(TableType.LOCK_PENDING.getTableName(), null, values) > 0) {
                        if (!this.bSuccessInsert)
                            mSharedPreferences.setBooleanPreferences("IsSuccessInsert", true);
                        this.bSuccessInsert = true;
                        mLog.i("addFilesToLockPendingTable:: Success Adding File to DB");

                    } else
                        mLog.i("addFilesToLockPendingTable:: Error Adding File to DB");
                }

            } catch (Exception ex) {
                mLog.i("addFilesToLockPendingTable:: Ex:" + ex.getMessage());
            }

            // Closing inside the loop releases each item's cursor before the next query reassigns
            // the variable.
            if (cursor != null)
                cursor.close();

        }
    }

    /**
     * Fills the hidden-table columns plus FileNameBase64, and DateCreated takes the modification
     * date as well. The stored absolute path uses the same isImport choice as the duplicate check,
     * so a re-queued item is found again.
     */
    private ContentValues getContentValuesForLockPending(PSObject file, boolean isImport) {
        ContentValues values = new ContentValues();

        values.put(ColumnsUpload.ABSOLUTE_PATH, GSUtilities.replaceStoragePathWithVariable(isImport ? file.getFileMergedPath() : file.getFilePath(), true));
        values.put(ColumnsUpload.HIDDEN_PATH, GSUtilities.replaceStoragePathWithVariable(file.getHiddenPath(), true).replace("//", "/"));
        values.put(ColumnsUpload.FILE_PARENT, file.getFileParent());
        values.put(ColumnsUpload.UPLOAD_ID, "null");

        values.put(ColumnsUpload.LAST_DATE_MODIFIED, file.getModificationDate());
        values.put(ColumnsUpload.FILE_MD5, "null");

        values.put(ColumnsUpload.FILE_LENGTH, file.getFileSize());
        values.put(ColumnsUpload.FILE_BACKUP_DATE, "0");
        values.put(ColumnsUpload.FILE_TYPE, file.getFileType());
        values.put(ColumnsUpload.FILE_FLAGS, file.getFileFlags());
        values.put(ColumnsUpload.DATE_CREATED, file.getModificationDate());
        values.put(ColumnsUpload.DEVICE_ID, "null");
        values.put(ColumnsUpload.FOLDER_FULL_PATH, GSUtilities.replaceStoragePathWithVariable(file.getParentPath().toLowerCase(Locale.US), true));
        values.put(ColumnsLock.FILE_NAME_BASE64, file.getFileNameBase64());
        return values;
    }

    public void deletePendingFile(String hiddenFilePath) {
        try {
            // Removes lock-pending rows whose hidden path matches the converted, lowercased key,
            // ignoring case. delete returns the row count, 0 when nothing matched.
            int nDeleteResult = _localDBConnection.delete(TableType.LOCK_PENDING.getTableName(),
                    ColumnsUpload.HIDDEN_PATH + "= ?" + " COLLATE NOCASE",
                    new String[]{GSUtilities.replaceStoragePathWithVariable(hiddenFilePath, true).toLowerCase(Locale.US)});


            if (nDeleteResult < 0)
                mLog.i("nUpdateFile:: Failed to Update Row ... nResult :  "
                        + nDeleteResult);
            else
                mLog.i("nUpdateFile:: Update Row Succedde ... nResult : "
                        + nDeleteResult);

        } catch (Exception ex) {
            mLog.i("vDeleteFile:: Ex:" + ex.getMessage());
        }

    }

    public void clearAllPendingLockFiles() {
        try {
            // A null where clause deletes every row in the lock-pending table; errors are only
            // logged.
            _localDBConnection.delete(TableType.LOCK_PENDING.getTableName(), null, null);
        } catch (Exception e) {
            mLog.i("clearAllPendingLockFiles:: Ex:" + e.getMessage());

        }
    }

    public void clearAllSharePending() {
        try {
            // A null where clause empties the share-pending table.
            _localDBConnection.delete(TableType.SHARE_PENDING.getTableName(), null, null);
        } catch (Exception e) {
            mLog.i("clearAllPendingLockFiles:: Ex:" + e.getMessage());
        }

    }

    /**
     * Builds an album list from the hidden-files table. It takes one grouped row per stored folder
     * path with its file count, merges groups by lowercased path, and copies the albums into a
     * MatrixCursor positioned on its first row. The database cursor is closed before returning.
     */
    public Cursor vGetAllHiddenFolders() {

        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<PSObject> mAlbumsList = new ArrayList<PSObject>();
        mAlbumsList.clear();
        Cursor cursor = null;
        try {

            // Grouping by FolderFullPath makes count() the number of files in each folder. The
            // other columns are bare columns that SQLite fills from one row of each group, so an
            // album's thumbnail, type and date come from one of its files with no guaranteed
            // choice.
            String[] columnsSelected = new String[]{"rowid as _id ", ColumnsUpload.FILE_PARENT, ColumnsUpload.FOLDER_FULL_PATH,ColumnsUpload.ABSOLUTE_PATH,ColumnsUpload.HIDDEN_PATH, ColumnsUpload.FILE_TYPE,
                    ColumnsUpload.LAST_DATE_MODIFIED, "count()"};

            // one row per folder
            cursor = _localDBConnection.query(TableName.HIDDEN_FILES, columnsSelected, null, null, ColumnsUpload.FOLDER_FULL_PATH, null, ColumnsUpload.LAST_DATE_MODIFIED + " DESC", null);

            String sFolderName;
            String sFolderPath;
            if (cursor != null) {
                // The do-while reads before it checks. On an empty result the first getString
                // throws, the exception is logged, and an empty matrix is returned.
                cursor.moveToFirst();
                do {

                    int columnIndex = cursor.getColumnIndex(ColumnsUpload.FILE_PARENT);
                    sFolderName = cursor.getString(columnIndex);
                    int FullPathcolumnIndex = cursor.getColumnIndex(ColumnsUpload.FOLDER_FULL_PATH);
                    sFolderPath = cursor.getString(FullPathcolumnIndex);
                    sFolderPath = GSUtilities.replaceStoragePathWithVariable(sFolderPath, false);
                    // Folder paths that differ only in letter case form separate SQL groups. This
                    // check keeps only the first of them in date order, and its count covers that
                    // group alone.
                    if (!ids.contains(sFolderPath.toLowerCase(Locale.US))) {

                        PSObject folder = new PSObject();
                        folder.albumId = sFolderName;
                        folder.setSmallThumbPath(GSUtilities
                                .replaceStoragePathWithVariable(cursor.getString(cursor
                                        .getColumnIndex(ColumnsUpload.HIDDEN_PATH)), false));
                        folder.setHiddenPath(folder.getSmallThumbPath());
                        folder.setDisplayName(sFolderName);
                        // LastDateModified is read as text and parsed with Long.valueOf. A
                        // non-numeric value throws, which ends the loop with the albums read so
                        // far.
                        folder.setModificationDate(Long.valueOf(cursor.getString(cursor
                                .getColumnIndex(ColumnsUpload.LAST_DATE_MODIFIED))));
                        folder.setFilePath(sFolderPath);
                        folder.setFileType(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(ColumnsUpload.FILE_TYPE))));
                        folder.count = cursor.getInt(cursor.getColumnIndex("count()"));
                        mAlbumsList.add(folder);
                        ids.add(sFolderPath.toLowerCase(Locale.US));
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (Exception ex) {
            mLog.i("DataBaseHandler::vGetAllHiddenFolders:: "
                    + oUtility.getErrorMessage(this.getClass(), ex));
        }
        finally {
            GSUtilities.closeRes(cursor);
        }

        // The column order here must match the Object array added per album: _id, bucket id and
        // name, data path, count, thumb path, media type, date, folder path and hidden path.
        MatrixCursor myMatrix = new MatrixCursor(new String[]{
                "_id", "bucket_id",
                "bucket_display_name", "_data", "myCount",
                "myThumbPath", "media_type", "datetaken", ColumnsUpload.FOLDER_FULL_PATH, ColumnsUpload.HIDDEN_PATH});


        for (PSObject myVideo : mAlbumsList) {
            // _id is "0" on every row. The hidden path of the group's chosen file fills both _data
            // and the last column, and the count is stored as a string.
            myMatrix.addRow(new Object[]{"0", myVideo.albumId, myVideo.getDisplayName(),
                    myVideo.getHiddenPath(), String.valueOf(myVideo.count),
                    myVideo.getSmallThumbPath(), myVideo.getFileType(),
                    myVideo.getModificationDate(),
                    myVideo.getFilePath(), myVideo.getHiddenPath()});

        }
        myMatrix.moveToFirst();
        return myMatrix;

    }

    /**
     * Inserts the URI string with no duplicate check, so adding the same URI twice queues it
     * twice. A success also writes the IsSuccessInsert preference, once per process through the
     * shared flag.
     */
    public void addFileToShare(String mFileURI) {
        try {
            ContentValues values = new ContentValues();
            values.put(ColumsSharePending.FILEURI, mFileURI);
            if (_localDBConnection.insert(TableType.SHARE_PENDING.getTableName(), null, values) > 0) {
                if (!this.bSuccessInsert)
                    mSharedPreferences.setBooleanPreferences("IsSuccessInsert", true);
                this.bSuccessInsert = true;
                mLog.i("addFilesToLockPendingTable:: Success Adding File to DB");

            } else
                mLog.i("addFilesToLockPendingTable:: Error Adding File to DB");
        } catch (Exception ex) {
            mLog.i("addFilesToLockPendingTable:: Ex:" + ex.getMessage());
        }
    }
}
