/*
 * Part of the image-loader stand-in (see core/ImageLoader): reads files (the query after '?' is
 * the loader's, not the path's), content URIs and cloud thumbnails over HTTP, signed like the
 * app's own uploads.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseImageDownloader implements ImageDownloader {

    private final Context context;
    private final String[] signature;

    /** signature: the Guid, Password, TimeStamp and DeviceID headers for the cloud, or null. */
    public BaseImageDownloader(Context context, String[] signature) {
        this.context = context;
        this.signature = signature;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUri).openConnection();
                if (signature != null) {
                    connection.setRequestProperty("Guid", signature[0]);
                    connection.setRequestProperty("Password", signature[1]);
                    connection.setRequestProperty("TimeStamp", signature[2]);
                    connection.setRequestProperty("DeviceID", signature[3]);
                }
                return connection.getInputStream();
            case FILE:
                String path = Scheme.FILE.crop(imageUri);
                int query = path.indexOf('?');
                return new FileInputStream(query < 0 ? path : path.substring(0, query));
            case CONTENT:
                return context.getContentResolver().openInputStream(Uri.parse(imageUri));
            default:
                throw new UnsupportedOperationException("unsupported URI: " + imageUri);
        }
    }
}
