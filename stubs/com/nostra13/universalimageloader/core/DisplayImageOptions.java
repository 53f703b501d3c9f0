/* Part of the image-loader stand-in (see core/ImageLoader): how one image is loaded and shown. */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Only keeps the settings in package-private fields with no getters, whereas the library's class
 * exposes them through getters such as isCacheInMemory().
 */
public final class DisplayImageOptions {

    final boolean cacheInMemory, cacheOnDisc;
    final ImageScaleType imageScaleType;
    final Bitmap.Config bitmapConfig;
    final int imageOnLoading, imageForEmptyUri, delayBeforeLoading, maxImageWidth, maxImageHeight;

    private DisplayImageOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisc = builder.cacheOnDisc;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.bitmapConfig;
        imageOnLoading = builder.imageOnLoading;
        imageForEmptyUri = builder.imageForEmptyUri;
        delayBeforeLoading = builder.delayBeforeLoading;
        maxImageWidth = builder.maxImageWidth;
        maxImageHeight = builder.maxImageHeight;
    }

    public static class Builder {
        private boolean cacheInMemory, cacheOnDisc;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private int imageOnLoading, imageForEmptyUri, delayBeforeLoading, maxImageWidth, maxImageHeight;

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisc(boolean cacheOnDisc) {
            this.cacheOnDisc = cacheOnDisc;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            imageOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageForEmptyUri = imageRes;
            return this;
        }

        public Builder delayBeforeLoading(int delayInMillis) {
            delayBeforeLoading = delayInMillis;
            return this;
        }

        public Builder setMaxImageWidth(int maxImageWidth) {
            this.maxImageWidth = maxImageWidth;
            return this;
        }

        public Builder setMaxImageHeight(int maxImageHeight) {
            this.maxImageHeight = maxImageHeight;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
