/* Part of the image-loader stand-in (see core/ImageLoader): how a decoded image is fitted to its target size. */
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
    IN_SAMPLE_POWER_OF_2, EXACTLY, EXACTLY_STRETCHED
}
