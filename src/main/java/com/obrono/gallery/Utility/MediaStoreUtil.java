package com.obrono.gallery.Utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrono.gallery.Entity.MyApplication;

public class MediaStoreUtil {

    /**
     * The MediaStore uri of the file at this path, added to MediaStore when it isn't there yet.
     * On KitKat a content resolver may write through it where the file itself isn't writable.
     */
    public static Uri getUriFromFile(String path) {
        ContentResolver resolver = MyApplication.getAppContext().getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        Cursor cursor = resolver.query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(files, String.valueOf(cursor.getLong(0)));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, path);
        return resolver.insert(files, values);
    }
}
