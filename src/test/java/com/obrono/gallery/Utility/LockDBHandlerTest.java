/*
 * Tests the hidden-files table of the GLockDB database. Adding the same FileInfo twice must leave
 * one row, and deleting by a hidden path that differs only in letter case must remove it. Rows are
 * counted through a separate read-only connection to the database file.
 */
package com.obrono.gallery.Utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LockDBHandlerTest {

    @Test
    public void hiddenFileRowIsStoredAndRemovedByItsHiddenPath() {
        Context context = RuntimeEnvironment.getApplication();
        File storage = TestDevice.storage();
        LockDBHandler handler = new LockDBHandler(context, "GLockDB");
        handler.vOpenDBConnection();
        FileInfo file = new FileInfo();
        file.setFilePath(storage + "/DCIM/Camera/a.jpg");
        file.setFileHiddenPath(storage + "/.GLock/Camera/a.jpg_111.glock");
        file.setFolderFullPath(storage + "/DCIM/Camera");
        handler.vAddFile(file, LockDBHandler.TableType.HIDDENFILES, true);
        // The second identical add must not create a second row.
        handler.vAddFile(file, LockDBHandler.TableType.HIDDENFILES, true);
        assertEquals(1, hiddenRows(context));

        // CAMERA and A.jpg differ in case from the stored hidden path, yet the row must still be
        // matched and removed.
        handler.vDeleteFile(storage + "/.GLock/CAMERA/A.jpg_111.glock", LockDBHandler.TableType.HIDDENFILES);
        assertEquals(0, hiddenRows(context));
    }

    /**
     * Counts the rows of hiddenfiles through its own read-only connection, which is closed even if
     * the query throws.
     */
    private static long hiddenRows(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("GLockDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "hiddenfiles");
        } finally {
            db.close();
        }
    }
}
