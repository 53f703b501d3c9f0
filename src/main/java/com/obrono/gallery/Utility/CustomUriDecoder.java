/*
 * Image decoder for Universal Image Loader that turns an image key into a bitmap. It strips a
 * trailing size suffix from the key, then decides from the path's extension whether the item is a
 * video. Videos get a frame grabbed through a fresh BitmapDecoder. Every other key goes to the
 * wrapped BaseImageDecoder with the original ImageDecodingInfo. An empty key yields null.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class CustomUriDecoder implements ImageDecoder
{
   private final BaseImageDecoder m_imageUriDecoder;
   private Context                mContext;
   /**
    * The video path passes this constant to getBitmapVideo, not the target size from
    * ImageDecodingInfo.
    */
   public final static int        THUMBNAILS_DIMENATION = 250;

   public CustomUriDecoder(Context context, BaseImageDecoder imageUriDecoder)
   {
      if (imageUriDecoder == null)
      {
         throw new NullPointerException("Image decoder can't be null");
      }

      this.mContext = context;
      m_imageUriDecoder = imageUriDecoder;
   }

   @Override
   public Bitmap decode(ImageDecodingInfo info) throws IOException
   {
      Bitmap result = null;
      String cleanedUriString;
      Uri uri;
      // Empty or null keys produce null without touching the wrapped decoder.
      if (TextUtils.isEmpty(info.getImageKey()))
      {
         result = null;
      }
      else
      {
         cleanedUriString = cleanUriString(info.getImageKey());
         DiscCacheUtil.findInCache(cleanedUriString, ImageLoader.getInstance().getDiscCache());

         uri = Uri.parse(cleanedUriString);
         if (isVideoUri(uri))
         {
            result = makeVideoThumbnail(info.getTargetSize().getWidth(), info.getTargetSize().getHeight(), getVideoFilePath(uri));
         }
         else
         {
            result = m_imageUriDecoder.decode(info);
         }
      }

      return result;
   }

   /**
    * The width and height arguments are not used; a RuntimeException from setVideoPath for an
    * unreadable file is not caught and leaves decode.
    */
   private Bitmap makeVideoThumbnail(int width, int height, String filePath)
   {
      Bitmap result = null;

      if (filePath == null)
      {
         result = null;
      }
      else
      {
         // Build a bitmap from a frame at a quarter of the video
         BitmapDecoder mBitmapDecoder = new BitmapDecoder(mContext);
         mBitmapDecoder.setVideoPath(filePath);
         // Because decodeBitmap scales to cover the box, one side can exceed 250: a 1920x1080
         // frame gives ratio 4.32 and a 444x250 bitmap.
         result = mBitmapDecoder.getBitmapVideo(0.25, THUMBNAILS_DIMENATION, THUMBNAILS_DIMENATION);
      }

      return result;
   }

   /**
    * A ".glock" found after the first character is cut off before the extension is taken. Example:
    * "/sdcard/a/clip.mp4.glock" is checked as "/sdcard/a/clip.mp4". Seven extensions count as
    * video, compared without regard to case.
    */
   private boolean isVideoUri(Uri uri)
   {
      boolean result = false;
      int indexOfHiddenExtension = 0;
      String sExtension = "";
      String sFilePath = uri.getPath();
      indexOfHiddenExtension = sFilePath.indexOf(".glock");
      if (indexOfHiddenExtension > 0)
      {
         sExtension = GSUtilities.sGetFileExtension(sFilePath.substring(0, indexOfHiddenExtension));
      }
      else
      {
         sExtension = GSUtilities.sGetFileExtension(sFilePath);
      }

      if (sExtension.equalsIgnoreCase("mp4") || sExtension.equalsIgnoreCase("wmv") || sExtension.equalsIgnoreCase("flv") || sExtension.equalsIgnoreCase("3gp") || sExtension.equalsIgnoreCase("avi") || sExtension.equalsIgnoreCase("webm") || sExtension.equalsIgnoreCase("mkv"))
      {
         result = true;
      }

      return result;
   }

   private String getVideoFilePath(Uri uri)
   {
      String result = null;

      result = uri.getPath();

      return result;
   }

   /**
    * Fits inside the box, keeping aspect ratio: 1000x500 into 250x250 gives scales 0.25 and 0.5,
    * so the result is 250x125. The false flag turns off filtering when scaling.
    */
   private Bitmap scaleBitmap(Bitmap origBitmap, int width, int height)
   {
      Bitmap newBitmap = origBitmap;

      // Get the source image's dimensions 
      int srcWidth = newBitmap.getWidth();
      int srcHeight = newBitmap.getHeight();

      float widthScale = (float) width / srcWidth;
      float heightScale = (float) height / srcHeight;
      float scale = Math.min(widthScale, heightScale);

      int scaledWidth = (int) (scale * srcWidth);
      int scaledHeight = (int) (scale * srcHeight);

      // Scale the original bitmap to fit within the target size
      newBitmap = Bitmap.createScaledBitmap(newBitmap, scaledWidth, scaledHeight, false);

      return newBitmap;
   }

   private String cleanUriString(String contentUriWithAppendedSize)
   {
      // The pattern is anchored at the end, so only a final "_<digits>x<digits>" is removed and
      // keys without it pass through unchanged.
      return contentUriWithAppendedSize.replaceFirst("_\\d+x\\d+$", "");
   }
}
