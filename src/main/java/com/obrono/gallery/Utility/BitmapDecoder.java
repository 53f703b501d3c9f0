/*
 * Produces display-sized bitmaps from video frames, from the image at mImageUri, or from bitmaps
 * it is handed, and writes bitmaps out as JPEG files. For video, setVideoPath opens a
 * MediaMetadataRetriever and reads the duration. One getBitmapVideo call then grabs a frame and
 * releases the retriever, so each new frame needs another setVideoPath first. decodeBitmap(int,
 * int) and getBitmapVideo both finish in decodeBitmap(Bitmap, int, int), which scales the bitmap
 * to cover the target box and rotates it by mOrientationImage. Most failures are logged through
 * G9Log and give a null or unscaled result; a failing setDataSource is rethrown instead.
 */
package com.obrono.gallery.Utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapDecoder
{ 
  /**
   * Sentinel for a duration that could not be read; getBitmapVideo returns null while
   * mVideoDuration holds it.
   */
  private final static int DURATION_NOT_SET = -1;

  private Context mContext;
  private Uri mImageUri;
  /**
   * Video length in milliseconds as reported by METADATA_KEY_DURATION, or DURATION_NOT_SET.
   */
  private long mVideoDuration;
  private int mHeightImage;
  private int mWidthImage;

  public static final int ORIENTATION_ROTATE_90 = 90;
  public static final int ORIENTATION_ROTATE_270 = 270;

  /**
   * Degrees handed to Matrix.postRotate in decodeBitmap; zero skips the rotation step entirely.
   */
  private int mOrientationImage;
  /**
   * Created by setVideoPath and released at the end of getBitmapVideo, so it serves exactly one
   * frame grab.
   */
  private MediaMetadataRetriever mMediaRetriever;
  private G9Log mLog;

  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  public BitmapDecoder(Context context)
  {
    mContext = context;
    mLog = new G9Log(getClass());

  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  public void setVideoPath(String videoPath)
  {
    mMediaRetriever = new MediaMetadataRetriever();
    try
    {
      mMediaRetriever.setDataSource(videoPath);
    }
    catch (RuntimeException e)
    {
      // The retriever is released before the original RuntimeException is rethrown, so a path that
      // cannot be opened does not keep the native retriever alive.
      try
      {
        mMediaRetriever.release();
      }
      catch (IOException releaseError)
      {
        mLog.i("BitmapDecoder :: setVideoPath :: " + releaseError.getMessage());
      }
      throw e;
    }

    // The sentinel is set first, so a missing duration or one that fails to parse
    // (NumberFormatException, caught below) leaves it in place and frame grabs return null.
    mVideoDuration = DURATION_NOT_SET;
    String durationString = mMediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    try
    {
      if (!GSUtilities.isNullOrEmpty(durationString))
      {
        mVideoDuration = Long.parseLong(durationString);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Video frames are not rotated
    mOrientationImage = 0;
  }

  /**
   * Bitmaps smaller than the box on both sides are only rotated. Otherwise the scale is the
   * smaller of the width and height ratios, so one side lands on the target and the other stays at
   * least as large. Example: 1000x500 into 250x250 gives ratios 4 and 2, so the ratio is 2 and the
   * result is 500x250. On any Exception or OutOfMemoryError the input is returned unchanged.
   */
  public Bitmap decodeBitmap(Bitmap bitmapScaledSize, int width, int height)
  {
    Bitmap bitmap;
    try
    {
      if (bitmapScaledSize.getWidth() < width && bitmapScaledSize.getHeight() < height)
      {
        if (mOrientationImage != 0)
        {
          Matrix matrix = new Matrix();
          matrix.postRotate(mOrientationImage);
          bitmap = Bitmap.createBitmap(bitmapScaledSize, 0, 0, bitmapScaledSize.getWidth(), bitmapScaledSize.getHeight(), matrix, true);
        }
        else
        {
          bitmap = bitmapScaledSize;
        }
      }
      else
      {

        double ratio = Math.min(
            (double) bitmapScaledSize.getWidth() / (double) (width * 1.0),
            (double) bitmapScaledSize.getHeight() / (double) (height * 1.0));

        int REQUIRED_SIZE_WIDTH = (int) ((double) bitmapScaledSize.getWidth() / ratio);
        int REQUIRED_SIZE_HEIGHT = (int) ((double) bitmapScaledSize
            .getHeight() / ratio);

        if (mOrientationImage != 0)
        {
          Matrix matrix = new Matrix();
          matrix.postRotate(mOrientationImage);

          Bitmap bitmapScaledDimenation = Bitmap.createScaledBitmap(
              bitmapScaledSize, REQUIRED_SIZE_WIDTH, REQUIRED_SIZE_HEIGHT,
              true);

          bitmap = Bitmap.createBitmap(bitmapScaledDimenation, 0, 0, REQUIRED_SIZE_WIDTH, REQUIRED_SIZE_HEIGHT, matrix, true);
          // Only this rotated path recycles the input and the intermediate bitmap, so callers must
          // not touch bitmapScaledSize after it succeeds.
          bitmapScaledDimenation.recycle();
          bitmapScaledSize.recycle();
        }
        else
        {
          // The input is not recycled here, so it stays the caller's to release.
          bitmap = Bitmap.createScaledBitmap(bitmapScaledSize, REQUIRED_SIZE_WIDTH, REQUIRED_SIZE_HEIGHT, true);
        }
      }
    }
    catch (Exception e)
    {
      mLog.i("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
      bitmap = bitmapScaledSize;

    }
    catch (OutOfMemoryError e)
    {
      mLog.i("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
      bitmap = bitmapScaledSize;
    }

    return bitmap;
  }

  /**
   * Picks a power-of-two sample size, doubling while halving both stored image dimensions still
   * meets the target. Example: a 4000x3000 image for 500x500 goes 1 to 2 (2000, 1500), then to 4
   * (1000, 750). It stops at 4 because 3000/4/2 = 375 is below 500.
   */
  private BitmapFactory.Options getBitmapOptions(int width, int height)
  {
    BitmapFactory.Options options;

    int inSampleSize = 1;

    if (mWidthImage / inSampleSize / 2 >= width && mHeightImage / inSampleSize / 2 >= height)
    {
      inSampleSize *= 2;
      while (mWidthImage / inSampleSize / 2 >= width && mHeightImage / inSampleSize / 2 >= height)
      {
        inSampleSize *= 2;
      }
    }

    options = new BitmapFactory.Options();
    // RGB_565 stores two bytes per pixel and drops alpha, halving memory compared with ARGB_8888.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inSampleSize = inSampleSize;
    return options;
  }

  /**
   * Decodes the image at mImageUri through the content resolver with the sampled options, then
   * finishes sizing in decodeBitmap; returns null on failure.
   */
  public Bitmap decodeBitmap(int width, int height)
  {
    Bitmap bitmap = null;
    try
    {
      BitmapFactory.Options options = getBitmapOptions(width, height);
      // If decodeStream returns null, the next call fails inside its own try and hands back that
      // null.
      Bitmap bitmapScaledSize = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(mImageUri), null, options);
      bitmap = decodeBitmap(bitmapScaledSize, width, height);
    }
    catch (Exception e)
    {
      mLog.i("BitmapDecoder :: decodeBitmap :: " + e.getMessage());
    }
    catch (OutOfMemoryError e)
    {
      mLog.i("BitmapDecoder :: OutOfMemoryError :: decodeBitmap :: " + e.getMessage());
    }
    return bitmap;
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  public Bitmap getBitmapVideo(double position, int width, int height)
  {
    Bitmap bitmap = null;
    try
    {
      if (mVideoDuration == DURATION_NOT_SET)
      {
        return bitmap;
      }

      // Position is a fraction of the duration in milliseconds, scaled by 1000 because
      // getFrameAtTime takes microseconds. Example: 8000 ms at 0.25 gives 2000 ms, or 2,000,000
      // µs.
      long mSecond = (long) (mVideoDuration * position);
      long videoDuration = mSecond * 1000;

      bitmap = mMediaRetriever.getFrameAtTime(videoDuration);
      if (bitmap == null)
      {
        return bitmap;
      }

      bitmap = decodeBitmap(bitmap, width, height);

    }
    catch (Exception e)
    {
      mLog.i("BitmapDecoder :: getBitmapVideo :: " + e.getMessage());
    }
    finally
    {
      try
      {
        // Runs on every path, including the early returns above, which is why setVideoPath must be
        // called again before the next frame.
        mMediaRetriever.release();
      }
      catch (IOException e)
      {
        mLog.i("BitmapDecoder :: getBitmapVideo :: " + e.getMessage());
      }
    }

    return bitmap;

  }

  /**
   * Does nothing for a null bitmap. Otherwise it replaces any existing file with a JPEG at the
   * given quality (0 to 100). It recycles the bitmap afterwards even when writing fails, so
   * callers must not reuse it.
   */
  public void saveBitmap(String fastCacheFile, Bitmap bitmap, int quality)
  {
    if (bitmap != null)
    {
      File fileImg = new File(fastCacheFile);
      if (fileImg.exists())
      {
        fileImg.delete();
      }
      try
      {
        FileOutputStream out = new FileOutputStream(fileImg);
        try
        {
          bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
          out.flush();
        }
        finally
        {
          out.close();
        }

      }
      catch (Exception e)
      {
        mLog.i("BitmapDecoder :: saveBitmapToCacheFolder :: " + e.getMessage());
      }
      finally
      {
        bitmap.recycle();
      }
    }
  }

}
