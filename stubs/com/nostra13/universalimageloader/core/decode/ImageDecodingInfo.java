/* Part of the image-loader stand-in (see core/ImageLoader): what to decode: the cache key, the URI to read, the size wanted and how to fit it. */
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * UIL's class also carries the view scale type, the BitmapFactory options, the downloader's extra
 * and the EXIF flag; this one has none of them.
 */
public class ImageDecodingInfo {

    private final String imageKey, imageUri;
    private final ImageSize targetSize;
    private final ImageScaleType imageScaleType;
    private final ImageDownloader downloader;
    private final Bitmap.Config bitmapConfig;

    public ImageDecodingInfo(String imageKey, String imageUri, ImageSize targetSize, ImageScaleType imageScaleType,
                             ImageDownloader downloader, Bitmap.Config bitmapConfig) {
        this.imageKey = imageKey;
        this.imageUri = imageUri;
        this.targetSize = targetSize;
        this.imageScaleType = imageScaleType;
        this.downloader = downloader;
        this.bitmapConfig = bitmapConfig;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getImageUri() {
        return imageUri;
    }

    public ImageSize getTargetSize() {
        return targetSize;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public ImageDownloader getDownloader() {
        return downloader;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }
}
