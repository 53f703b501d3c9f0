/* Part of the image-loader stand-in (see core/ImageLoader): turns the image described by an ImageDecodingInfo into a Bitmap. */
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;

import java.io.IOException;

public interface ImageDecoder {
    Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException;
}
