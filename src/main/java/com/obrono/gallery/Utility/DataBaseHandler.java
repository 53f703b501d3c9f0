/*
 * SQLite helper whose nested interfaces hold the table names, column names and path patterns used
 * with the database, plus a thin query wrapper. The constructor gathers singletons from G9Utility,
 * FileCacheUtility and DataStorage and picks the files cache directory. It then opens a writable
 * connection straight away, except for the database named DATABASE_NAME, which it leaves unopened.
 * onCreate and onUpgrade are empty, so the helper itself never creates or alters tables.
 * getLocationSelectionString turns a location list saved on disk into an SQL IN condition.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper
{
   private static final int VER_RELEASE_GCLOUD_4 = 1;
   private static final int VER_RELEASE_GCLOUD_5 = 5;
   private static final int VER_RELEASE_GCLOUD_5_1 = 7;

   /**
    * Passed to SQLiteOpenHelper; with onUpgrade empty, raising it only updates the stored version
    * number.
    */
   private static final int CUR_DATABASE_VERSION = VER_RELEASE_GCLOUD_5_1;
   private DataStorage mDataStorage;
   private File mFilesCacheDir;
   private FileCacheUtility mCacheUtility;
   public boolean isMigratedDevice = true;
   public static boolean isSecondaryDBModified = false;
   public static long lMinimumDateForTimeLine = 1262353830000L;
   public static long lMaxDateForTimeLine = 4073796509000L;

   /**
    * Maps each kind to its table name; MYAPP maps to an empty string.
    */
   public enum TableType
   {
      STOREDB(TableName.UPLOAD_STORE), UPLOADEDFILES(TableName.UPLOADED_FILES), MYAPP("");
      private String tableName;

      TableType(String name)
      {
         tableName = name;
      }

      public String getTableName()
      {
         return tableName;
      }
   }

   /**
    * Patterns for virtual paths: a single digit segment, then a two-digit category. Example:
    * "/1/50/DCIM/a.jpg" matches both PHOTO and SOURCE_INTERNAL.
    */
   public interface Regex
   {
      String PHOTO = "^/\\d/50/.+";
      String VIDEO = "^/\\d/70/.+";
      String MUSIC = "^/\\d/60/.+";
      String SMS = "^/\\d/30/.+";
      String CONTANCT = "^/\\d/10/.+";
      String CALLLOG = "^/\\d/20/.+";
      String CALENDER = "^/\\d/80/.+";
      String DOCUMENT = "^/\\d/40/.+";
      String SETINGS = "^/\\d/37/.+";
      String BOOKMARKS = "^/\\d/35/.+";
      String SOURCE_INTERNAL = "^/1.+";
      String SOURCE_EXTERNAL = "^/2.+";
   }

   public interface TableName
   {
      String UPLOAD_STORE = "uploadstore";
      String UPLOADED_FILES = "uploadedfile";
      String PENDING_ITEMS = "PendingItems";
      String ITEMS_DELETED = "DeletedItems";
      String DATA_EXPORTED = "DataExported";
   }

   public interface ColumnsType
   {
      String INT = "INTEGER";
      String TEXT = "TEXT";

   }

   /**
    * FILE_PATH and FILE_TYPE hold the same strings as in ColumnsDeletedItems.
    */
   public interface ColumnsDataExported
   {
      String FILE_PATH = "PATH";
      String FILE_DELETED = "FILE_DELETED";
      String FILE_UPLOADED = "IS_UPLOADED";
      String FILE_TYPE = "FILE_TYPE";
      String FILE_FLAG = "FILE_FLAG";
      String FILE_COUNT = "COUNT";
      String FILE_SAMPLE = "SAMPLE";
      String FILE_TIMESTAMP = "TIME_STAMP";
   }

   public interface ColumnsDeletedItems
   {
      String FILE_PATH = "PATH";
      String FILE_TYPE = "FILE_TYPE";
   }

   public interface ColumnsPending
   {
      String AbsolutePath = "FileAbsolutePath";
      String FILE_PATH_DEST = "PATH_DEST";
      String FileLength = "FileLength";
      String FILE_MODIFICATION = "MODIFICATION";
      String FILE_PATH_THUMB = "PATH_THUMB";
      String FILE_PENDINDG_TYPE = "PENDINDG_TYPE";

   }

   /**
    * ABSOLUTE_PATH is the same column name as ColumnsPending.AbsolutePath.
    */
   public interface ColumnsUpload
   {
      String DEVICE_ID = "DeviceId";
      String UPLOAD_ID = "UploadID";
      String APP_NAME = "AppName";
      String FILE_COUNT = "FileCount";
      String FILE_VIRTUAL_PATH = "FileVirtualPath";
      String FILE_NAME_BASE64 = "FileNameBase64";
      String FILE_FLAGS = "FileFlags";
      String FILE_BACKUP_DATE = "FileBackupDate";
      String FILE_MEMORY_SOURCE = "FileMemorySource";
      String FILE_VERSION = "FileVersion";
      String ABSOLUTE_PATH = "FileAbsolutePath";
      String LAST_DATE_MODIFIED = "LastDateModified";
      String FILE_CHUNK = "FileChunk";
      String CHUNK_UPLOADED = "ChunkUploaded";
      String FILE_MD5 = "FileMD5";
      String FILE_TYPE = "FileType";
      String FILE_LENGTH = "FileLength";
      String IS_FOLDER = "IsFolder";
      String PACKAGE_NAME = "PackageName";
      String LOCATION = "Location";
      String DATE_CREATED = "DateCreated";
      String IS_CAMERA = "IsCamera";
      String IS_PROCESSED = "IsProcessed";
      String DURATION = "Duration";
      String IS_HIGHLITED = "IsHighlited";
      String MESSAGES_DATES = "MessagesDates";
   }


   /**
    * Null until openDBConnection succeeds, and it stays null for the database named DATABASE_NAME.
    */
   private SQLiteDatabase _localDBConnection = null;

   private G9Utility mUtility;
   public static final String TAQ = "DataBaseHandler";
   private G9Log mLog;
   public static final String DATABASE_NAME = "GCloudDB";
   private Context mContext;
   private String mDBName;

   public DataBaseHandler(Context context, String DBName)
   {
      super(context, DBName, null, CUR_DATABASE_VERSION);
      this.mDBName = DBName;
      this.mContext = context;
      mUtility = G9Utility.getInstance(mContext);
      mLog = new G9Log(getClass());
      mCacheUtility = FileCacheUtility.getInstance(mContext);
      mDataStorage = DataStorage.getInstance(mContext);
      // The directory depends on whether G9Utility reports a main device; the location list is
      // read from it.
      mFilesCacheDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, mUtility.isMainDevice());
      // The first getWritableDatabase call happens here, so building the helper may create the
      // database file.
      openDBConnection();
   }

   public void openDBConnection()
   {
      // For DATABASE_NAME nothing is opened; on other names a failure is only logged and the
      // connection stays null.
      if (!mDBName.equals(DATABASE_NAME))
      {
         try
         {
            _localDBConnection = this.getWritableDatabase();

         }
         catch (Exception e)
         {
            mLog.i("openDBConnection", e);
         }
      }

   }

   /**
    * Creates nothing, so a newly created database file contains none of the tables named above.
    */
   @Override
   public void onCreate(SQLiteDatabase db)
   {
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
   }

   public Cursor rawQuery(String table, String[] columns, String selection, String[] selectionArgs)
   {
      // Retries the open lazily; if it still fails, or the name is DATABASE_NAME, the query below
      // throws NullPointerException.
      if (_localDBConnection == null)
      {
         openDBConnection();
      }
      // No grouping, having or ordering is applied; the caller owns the returned Cursor and must
      // close it.
      return _localDBConnection.query(table, columns, selection, selectionArgs, null, null, null);

   }

   /**
    * Returns "" when the flag is false or the saved list is empty. Example: ["O'Hare", "Paris"]
    * gives " and Location IN ('O''Hare' , 'Paris' )". The leading " and " means it must follow an
    * existing condition, and a null entry is written as the text 'null'.
    */
   private String getLocationSelectionString(boolean isContainsLocations)
   {
      String result = "";
      if (!isContainsLocations)
      {
         return result;
      }
      StringBuilder locationSelection = new StringBuilder();
      List<String> locationList = (List<String>) mDataStorage.readListFromDesk(new File(mFilesCacheDir, "location_list"));
      Log.d(TAQ, "LocationList Size: " + locationList.size());
      if (locationList.isEmpty())
      {
         return result;
      }
      locationSelection.append(" and " + ColumnsUpload.LOCATION + " IN (");
      for (int i = 0; i < locationList.size(); i++)
      {
         // Escape single quotes for the SQL string literal
         String value = locationList.get(i);
         if (value != null)
         {
            value = value.replace("'", "''");
         }
         // The last value closes the parenthesis, so a one-item list gives "IN ('x' )".
         if (i != (locationList.size() - 1))
         {
            locationSelection.append("'").append(value).append("' , ");
         }
         else
         {
            locationSelection.append("'").append(value).append("' )");

         }
      }
      result = locationSelection.toString();
      return result;
   }

   private long[] GetMinMaxFromMillis(long millis)
   {
      return null;
   }

   /**
    * Plain mutable holder for one folder row; no method shown here fills it.
    */
   public static class FolderInfo
   {
      public String FileNameBase64;
      public int TableType;
      public String deviceId;
      public String sFolderPath;
      public String FinalFolderName;
      public long FileLength;
      public int FileCount;
      public String sSampleFileVirtualPath;
      public String sSampleFileAbsolutePath;
      public int FileType;
      public int rowID;
      public long LastDateModified;
   }

}
