/* Part of the image-loader stand-in (see core/ImageLoader): looks an image up in the disc cache. */
package com.nostra13.universalimageloader.core.assist;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;

import java.io.File;

public final class DiscCacheUtil {

    private DiscCacheUtil() {
    }

    /** The cached file of the image, or null when it isn't cached or there is no uri. */
    public static File findInCache(String imageUri, UnlimitedDiscCache discCache) {
        if (imageUri == null)
            return null;
        File file = discCache.get(imageUri);
        return file.exists() ? file : null;
    }
}
