/* Part of the image-loader stand-in (see core/ImageLoader): a width and height in pixels. */
package com.nostra13.universalimageloader.core.assist;

public class ImageSize {

    private final int width, height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
