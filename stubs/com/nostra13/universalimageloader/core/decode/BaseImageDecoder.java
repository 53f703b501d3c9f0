/*
 * Part of the image-loader stand-in (see core/ImageLoader): decodes the stream of an image, sampled down and scaled to the target size. An image
 * whose key is marked ishidden=1 is read in the app's hidden format (its first 11 bytes zeroed and
 * kept at the end) and put back in order first; one whose first bytes aren't zero is read as is.
 */
package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseImageDecoder implements ImageDecoder {

    private static final int HIDDEN_HEADER = 11;

    /**
     * The flag is ignored; UIL's decoder writes log messages about decoding when it is true.
     */
    public BaseImageDecoder(boolean loggingEnabled) {
    }

    @Override
    public Bitmap decode(ImageDecodingInfo info) throws IOException {
        // The downloader always gets null as its extra here, while UIL hands it the extra set in
        // the display options.
        byte[] data = readAll(info.getDownloader().getStream(info.getImageUri(), null));
        if (info.getImageKey().contains("ishidden=1"))
            data = revealHidden(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        ImageSize target = info.getTargetSize();
        ImageScaleType scaleType = info.getImageScaleType();
        int sample = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            sample = Math.max(1, Math.min(options.outWidth / target.getWidth(), options.outHeight / target.getHeight()));
            if (scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2)
                sample = Integer.highestOneBit(sample);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = info.getBitmapConfig();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null)
            return null;
        float scale = Math.min((float) target.getWidth() / bitmap.getWidth(), (float) target.getHeight() / bitmap.getHeight());
        if ((scaleType == ImageScaleType.EXACTLY && scale < 1) || (scaleType == ImageScaleType.EXACTLY_STRETCHED && scale != 1)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap)
                bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] revealHidden(byte[] data) {
        if (data.length < 2 * HIDDEN_HEADER)
            return data;
        for (int i = 0; i < HIDDEN_HEADER; i++)
            if (data[i] != 0)
                return data;
        byte[] revealed = new byte[data.length - HIDDEN_HEADER];
        System.arraycopy(data, data.length - HIDDEN_HEADER, revealed, 0, HIDDEN_HEADER);
        System.arraycopy(data, HIDDEN_HEADER, revealed, HIDDEN_HEADER, data.length - 2 * HIDDEN_HEADER);
        return revealed;
    }
}
