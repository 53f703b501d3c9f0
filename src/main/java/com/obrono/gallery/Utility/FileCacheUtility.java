/*
 * Works out where cached thumbnails, video frame images and transcoded videos live on disk for a
 * gallery file, and removes cached thumbnails from the image loader's disc cache. A lazily created
 * singleton picks separate image and video cache directories depending on whether this is the main
 * device; updateCachePaths recomputes them. The FileInfo overloads convert to G9File through
 * G9FileGenerator and copy the modification date and size before delegating. Those two values are
 * part of the thumbnail URL, so a changed file maps to a different cache name.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.Entity.PhotoType;
import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileCacheUtility {

    /**
     * Built on the first getInstance call. The Context passed then is kept for the life of the
     * process, and later contexts are ignored.
     */
    private static FileCacheUtility sFileCacheUtility;
    private Context mContext;
    private File mImageDir;
    private File mVideoDir;
    private G9Utility mUtility;
    private G9FileGenerator mG9FileGenerator;

    public static FileCacheUtility getInstance(Context context) {
        if (sFileCacheUtility == null)
            sFileCacheUtility = new FileCacheUtility(context);
        return sFileCacheUtility;
    }

    private FileCacheUtility(Context context) {
        mContext = context;
        mUtility = G9Utility.getInstance(mContext);
        mG9FileGenerator = G9FileGenerator.getInstance(mContext);
        boolean isPrimaryDevice = mUtility.isMainDevice();
        mImageDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.IMAGES, isPrimaryDevice);
        mVideoDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.VIDEOS, isPrimaryDevice);
    }

    /**
     * Copies the date and size onto the generated G9File, because both feed into the thumbnail URL
     * that names each frame.
     */
    public List<String> getFramesVideos(FileInfo oFile) {
        G9File file = mG9FileGenerator.generate(oFile.getFilePath());
        file.setLastDateModified(String.valueOf(oFile.getLastDateModified()));
        file.setFileLength(oFile.getFileSize());
        return getFramesVideos(file);
    }

    /**
     * Decodes the stored name, strips its extension and, for each of four suffixes, appends it
     * plus ".jpg", so "clip.mp4" gives "clip_frame1.jpg" through "clip_frame4.jpg". Each name is
     * re-encoded and built into a small ("s") thumb URL. That URL is hashed by MyFileNameGenerator
     * into a file name under the image directory. A name with no dot makes substring(0, -1) throw
     * before anything is added, so the result is empty.
     */
    public List<String> getFramesVideos(G9File oFile) {
        List<String> pathFrames = new ArrayList<>();

        String modificationDate = oFile.getLastDateModified();
        long size = oFile.getFileLength();
        ArrayList<String> mPrefixFrames = new ArrayList<>(Arrays.asList("_frame1", "_frame2", "_frame3", "_frame4"));
        try {
            String pathUrlFile = GSUtilities.sDecodeBase64(oFile.getFileNameBase64());
            pathUrlFile = pathUrlFile.substring(0, pathUrlFile.lastIndexOf("."));
            for (int i = 0; i < 4; i++) {
                String base64File = GSUtilities.sEncodeBase64(pathUrlFile + mPrefixFrames.get(i) + ".jpg");
                String absoluteUrl = GSUtilities.sGenerateThumbUrl(mContext, base64File, modificationDate, size, "s");
                String fileName = new MyFileNameGenerator().generate(absoluteUrl);
                String frameUri = mImageDir.getPath() + File.separator + fileName;
                pathFrames.add(frameUri);
            }
        } catch (Exception ignored) {

        }
        return pathFrames;
    }

    /**
     * Replaces the extension with ".mp4" and lowercases the name under the video directory, so
     * "/x/My Clip.AVI" gives "my clip.mp4". With no dot, the substring exception is swallowed and
     * the whole name is only lowercased.
     */
    public File getUriVideoTranscode(String filePath) {
        filePath = filePath.trim();
        File file = new File(filePath);
        String videoName = file.getName();
        try {
            videoName = videoName.substring(0, videoName.lastIndexOf(".")) + ".mp4";
        } catch (Exception ignored) {

        }
        videoName = videoName.toLowerCase(Locale.US);
        return new File(mVideoDir, videoName);
    }

    /**
     * THUMB asks for the "s" variant and LARGE for "l", and the cache file name is the hashed URL.
     * Any exception leaves the result null, so callers must check for it.
     */
    public File getUriThumb(G9File oFile, PhotoType type) {
        File file = null;
        try {
            String imageUrl = "";
            if (type.equals(PhotoType.THUMB)) {
                imageUrl = GSUtilities.sGenerateThumbUrl(mContext, oFile.getFileNameBase64(), oFile.getLastDateModified(), oFile.getFileLength(), "s");
            } else if (type.equals(PhotoType.LARGE)) {
                imageUrl = GSUtilities.sGenerateThumbUrl(mContext, oFile.getFileNameBase64(), oFile.getLastDateModified(), oFile.getFileLength(), "l");
            }
            String thumbName = new MyFileNameGenerator().generate(imageUrl);
            file = new File(mImageDir, thumbName);
        } catch (Exception ignored) {
        }
        return file;
    }

    /**
     * Same FileInfo-to-G9File conversion as getFramesVideos, so both lookups hash identical URLs.
     */
    public File getUriThumb(FileInfo fileInfo, PhotoType type) {
        G9File oFile = mG9FileGenerator.generate(fileInfo.getFilePath());
        oFile.setLastDateModified("" + fileInfo.getLastDateModified());
        oFile.setFileLength(fileInfo.getFileSize());
        return getUriThumb(oFile, type);
    }

    /**
     * Looks up each entry by key in the image loader's disc cache. Photos lose both the small
     * thumb and the file thumb; videos lose only the small thumb. Missing entries are skipped, and
     * delete results and exceptions are ignored.
     */
    public void deleteFileCache(PSObject mObject) {
        try {
            if (mObject.isPhoto()) {
                File uriThumb = DiscCacheUtil.findInCache(mObject.getSmallThumbPath(), mUtility.getImageLoader().getDiscCache());
                if (uriThumb != null && uriThumb.exists()) {
                    uriThumb.delete();
                }
                uriThumb = DiscCacheUtil.findInCache(mObject.getFileThumb(), mUtility.getImageLoader().getDiscCache());
                if (uriThumb != null && uriThumb.exists()) {
                    uriThumb.delete();
                }
            } else if (mObject.isVideo()) {
                File uriThumb = DiscCacheUtil.findInCache(mObject.getSmallThumbPath(), mUtility.getImageLoader().getDiscCache());
                if (uriThumb != null && uriThumb.exists()) {
                    uriThumb.delete();
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Call this after the main-device state changes so later lookups use the new directories.
     * Files already cached in the old directories are not moved.
     */
    public void updateCachePaths() {
        boolean isPrimaryDevice = mUtility.isMainDevice();
        mImageDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.IMAGES, isPrimaryDevice);
        mVideoDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.VIDEOS, isPrimaryDevice);
    }
}
