/* Part of the image-loader stand-in (see core/ImageLoader): the loader's caches, decoder and threads. */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class ImageLoaderConfiguration {

    final Context context;
    final UnlimitedDiscCache discCache;
    final ImageDecoder decoder;
    final QueueProcessingType tasksProcessingType;
    final LruMemoryCache memoryCache;
    final int maxImageWidthForDiscCache, maxImageHeightForDiscCache, imageQualityForDiscCache, threadPriority, threadPoolSize;
    final Bitmap.CompressFormat imageCompressFormatForDiscCache;
    final BitmapProcessor processorForDiscCache;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        discCache = builder.discCache;
        decoder = builder.decoder;
        tasksProcessingType = builder.tasksProcessingType;
        memoryCache = builder.memoryCache;
        maxImageWidthForDiscCache = builder.maxImageWidthForDiscCache;
        maxImageHeightForDiscCache = builder.maxImageHeightForDiscCache;
        imageCompressFormatForDiscCache = builder.imageCompressFormatForDiscCache;
        imageQualityForDiscCache = builder.imageQualityForDiscCache;
        processorForDiscCache = builder.processorForDiscCache;
        threadPriority = builder.threadPriority;
        threadPoolSize = builder.threadPoolSize;
    }

    public static class Builder {
        private final Context context;
        private UnlimitedDiscCache discCache;
        private ImageDecoder decoder = new BaseImageDecoder(false);
        private QueueProcessingType tasksProcessingType = QueueProcessingType.FIFO;
        private LruMemoryCache memoryCache;
        private int maxImageWidthForDiscCache, maxImageHeightForDiscCache, imageQualityForDiscCache = 100;
        private int threadPriority = Thread.NORM_PRIORITY - 1, threadPoolSize = 3;
        private Bitmap.CompressFormat imageCompressFormatForDiscCache = Bitmap.CompressFormat.JPEG;
        private BitmapProcessor processorForDiscCache;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder discCache(UnlimitedDiscCache discCache) {
            this.discCache = discCache;
            return this;
        }

        public Builder imageDecoder(ImageDecoder decoder) {
            this.decoder = decoder;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            tasksProcessingType = type;
            return this;
        }

        public Builder memoryCache(LruMemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder discCacheExtraOptions(int maxImageWidth, int maxImageHeight, Bitmap.CompressFormat format, int quality,
                                             BitmapProcessor processor) {
            maxImageWidthForDiscCache = maxImageWidth;
            maxImageHeightForDiscCache = maxImageHeight;
            imageCompressFormatForDiscCache = format;
            imageQualityForDiscCache = quality;
            processorForDiscCache = processor;
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public ImageLoaderConfiguration build() {
            // The default disc cache always sits in the app's internal cache directory, unlike
            // UIL, which picks its directory through StorageUtils and prefers external storage
            // when it can write there.
            if (discCache == null)
                discCache = new UnlimitedDiscCache(context.getCacheDir(),
                        new com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator());
            if (memoryCache == null)
                memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
            return new ImageLoaderConfiguration(this);
        }
    }
}
