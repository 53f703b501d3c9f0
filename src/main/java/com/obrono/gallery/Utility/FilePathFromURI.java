/*
 * Turns a uri handed to the app into a file system path. It tries, in turn, a plain file uri, a
 * document uri of the external storage or media providers, and any other content uri. Media
 * documents and content uris both end in getDataColumn, which reads the data column of one
 * provider row.
 */
package com.obrono.gallery.Utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathFromURI {

    /**
     * The file system path behind a shared uri: a file uri, a storage or media document, or a
     * MediaStore row. Null when the uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id is "type:rest". For example, "primary:DCIM/a.jpg" splits into
            // "primary" and "DCIM/a.jpg", and "image:42" into "image" and "42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary" means the device's main external storage, so "primary:DCIM/a.jpg"
                // becomes that directory plus "/DCIM/a.jpg". Any other volume id, such as
                // "1234-5678", is taken as the folder name under /storage.
                return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1]
                        : "/storage/" + split[0] + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Types other than video and audio fall through to the image table.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // The part after the colon is the row id in that table, so "image:42" becomes the
                // images uri with 42 appended.
                return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
            }
            // Documents of any other provider give no path.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            // The path is returned only when the query found at least one row; the finally block
            // still closes the cursor after this return.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
