/*
 * Keeps the media rows in one in-memory SQLite table exposed as a content provider. Tests call
 * install, then addPhoto writes a JPEG and add inserts its row through the content resolver.
 * Queries, updates and deletes filter that table by the uri (images, video, or a trailing row id).
 * Inserts and deletes notify image or video observers.
 */
package com.obrono.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The host's media store (authority "media"), which Robolectric lacks: one table of the device's
 * media files, reached through the files, images and videos uris of the external volume.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Created in onCreate; the rows live only as long as this provider instance.
     */
    private SQLiteDatabase mDb;

    /**
     * Must run before add, which inserts through the content resolver under this authority.
     */
    public static void install() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a small picture of this colour at the path and lists it in the media store. */
    public static File addPhoto(File file, int color) throws IOException {
        return addPhoto(file, color, 64);
    }

    /**
     * The file is written and closed before add, so the row records its real size and modified
     * time. The height is fixed at 48.
     */
    public static File addPhoto(File file, int color, int width) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        add(file, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg");
        return file;
    }

    public static Uri add(File file, int mediaType, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Media store dates are in seconds, so the milliseconds from lastModified are divided by
        // 1000.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        // Columns that insert does not fill stay null.
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER, mime_type TEXT,"
                + " _size INTEGER, date_modified INTEGER, datetaken INTEGER, _display_name TEXT, title TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, latitude REAL, longitude REAL, orientation INTEGER, duration INTEGER, date_added INTEGER)");
        return true;
    }

    /** The rows that the uri names: its media type, and its id where it ends in one. */
    private String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        // Starting from 1 lets each filter be appended with AND. For example,
        // external/images/media/5 gives "1 AND media_type=1 AND _id=5", while the files uri adds
        // nothing.
        StringBuilder where = new StringBuilder("1");
        if (path.contains("images")) where.append(" AND media_type=1");
        if (path.contains("video")) where.append(" AND media_type=3");
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) where.append(" AND _id=").append(last);
        // The caller's selection is bracketed so an OR inside it cannot escape the uri's filters.
        return selection == null ? where.toString() : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("files");
        return query.query(mDb, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        // A media type given by the caller wins. Otherwise a video uri gives 3 and any other uri
        // gives 1.
        if (!values.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE))
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, uri.getPathSegments().contains("video") ? 3 : 1);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        // Files in one folder share a bucket. The id is the hash of the lowercased parent path,
        // and the name is the folder's own name, such as Camera.
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        // datetaken stays in milliseconds, while date_added is in seconds.
        values.put("datetaken", file.lastModified());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The returned uri is the insert uri with the new row id appended.
        Uri row = ContentUris.withAppendedId(uri, mDb.insert("files", null, values));
        changed(values.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE));
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = mDb.delete("files", where(uri, selection), selectionArgs);
        // Both image and video observers are told, since the deleted rows' types are not looked
        // up.
        changed(1);
        changed(3);
        return deleted;
    }

    /** Tells the observers of the images or videos, as the device's media store does. */
    private void changed(int mediaType) {
        // Type 3 maps to the video uri; every other value maps to the images uri.
        getContext().getContentResolver().notifyChange(mediaType == 3 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates send no change notice, unlike insert and delete.
        return mDb.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }
}
