/* Part of the image-loader stand-in (see core/ImageLoader): changes a decoded image before it is cached on disc. */
package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    Bitmap process(Bitmap bitmap);
}
