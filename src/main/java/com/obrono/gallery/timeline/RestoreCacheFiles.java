/*
 * Gives video frame thumbnail URLs and transcoded video paths for restored media. File caching and
 * URL generation are left to FileCacheUtility and GSUtilities. A single shared instance is kept,
 * created from the first Context passed in. A private helper streams a URL's body into a local
 * file.
 */
package com.obrono.gallery.timeline;

import android.content.Context;

import com.obrono.gallery.Managers.RestoreFilesManager;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class RestoreCacheFiles {

    /**
     * The four suffixes, in order, name the frame images built for a video; the loop in
     * vGetUrlsFromServer indexes 0 to 3 of this list.
     */
    ArrayList<String> prefixFrames = new ArrayList<String>(Arrays.asList("_frame1","_frame2","_frame3","_frame4"));

    /**Context*/
    private Context mContext;

    /**Utility*/
    private G9Utility mUtility;

    /**
     * Supplies transcoded video locations and performs cache path updates.
     */
    private FileCacheUtility mFileCacheUtility;

    private RestoreFilesManager mRestoreFilesManager;

    /** G9Log */
    private G9Log oG9Log;

    /**instance for the singleton*/
    private static RestoreCacheFiles sRestoreCacheFiles;

    /**
     * Method returns the single instance of this class
     * @param context : Context
     * @return RestoreCacheFiles
     */
    public static RestoreCacheFiles getInstance(Context context) {

        // Not synchronized. Only the first call's context is used; later arguments are ignored.
        if (sRestoreCacheFiles == null)
        {
            sRestoreCacheFiles = new RestoreCacheFiles(context);
        }
        return sRestoreCacheFiles;
    }


    /**
     * Singleton constructor
     */
    private RestoreCacheFiles(Context context) {
        mContext = context;
        oG9Log = new G9Log(this.getClass());
        mUtility =  G9Utility.getInstance(mContext);
        mFileCacheUtility = FileCacheUtility.getInstance(mContext);

        mUtility.getCurrentDeviceId();
    }



    /**
     * Restoring exported data is not supported; always returns false.
     * @return false
     */

    public boolean restoreDataExported (String vSourceDirPath,String vDestDirPath) {

        boolean vSyncingCopySuccessful = false;


        return vSyncingCopySuccessful;
    }

    public String vRestoreVideo(String pathVideo){

        // Returns the transcoded copy's path when that file exists, otherwise the empty string.
        File videoTranscodePath  = mFileCacheUtility.getUriVideoTranscode(pathVideo);

        if(videoTranscodePath.exists()){

            return videoTranscodePath.getPath();

        } else {

            return "";
        }

    }

    public ArrayList<String> vRestoreVideoFrames (String path, long size, String modificationDate, String sBase64Path){

        ArrayList<String> alVideoList = new ArrayList<>();

        // Only size, modificationDate and sBase64Path affect the result.
        alVideoList = vGetUrlsFromServer(path,"",size, modificationDate, sBase64Path);

        return  alVideoList;
    }

    private ArrayList<String> vGetUrlsFromServer (String path, String fileName, long size, String modificationDate, String sBase64Path){

        ArrayList<String> videoFrames = new ArrayList<>();
        int indexLast;
        String decodeVideoPath = GSUtilities.sDecodeBase64(sBase64Path);

        // The decoded path loses everything from its last dot. For example "a/b/clip.mp4" becomes
        // "a/b/clip_frame1.jpg" through "a/b/clip_frame4.jpg".
        indexLast = decodeVideoPath.lastIndexOf(".");
        if(indexLast != -1) {
            decodeVideoPath = decodeVideoPath.substring(0,indexLast);
        }

        for(int i=0;i<4;i++){

            String strFrameDecode = decodeVideoPath+prefixFrames.get(i)+".jpg";
            // Each frame path is re-encoded to Base64 before URL generation, with the date passed
            // as text and "s" as the final argument.
            videoFrames.add(GSUtilities.sGenerateThumbUrl(mContext,GSUtilities.sEncodeBase64(strFrameDecode),""+modificationDate,size,"s"));

        }

        return videoFrames;
    }


    /**
     * Updates the cache file paths.
     */
    public void updateCachePaths () {

        mFileCacheUtility.updateCachePaths();
    }


    private void downloadFile(String sExpiryLink, File fRestoredFile) throws Exception {
        //Implementation here for downloading file.

        byte[] buffer = new byte[32 * 1024];
        int nBytesRead;
        HttpURLConnection oConnection = null;
        try {
            URL oUrl;
            FileOutputStream fosFile = null;
            InputStream isFile = null;
            try {
                oUrl = new URL(sExpiryLink);
                oConnection = (HttpURLConnection) oUrl.openConnection();
                oConnection.setRequestProperty("Keep-Alive", "true");
                oConnection.connect();

                // The target file is truncated, not appended to, so a previous download is
                // replaced.
                fosFile = new FileOutputStream(fRestoredFile, false);
                isFile = oConnection.getInputStream();

                while ((nBytesRead = isFile.read(buffer)) != -1) {
                    fosFile.write(buffer, 0, nBytesRead);
                }
                fosFile.flush();
                fosFile.close();
                isFile.close();
            } catch (Exception e) {

                // On any failure both streams are closed, the partial file is deleted and the
                // original exception is rethrown to the caller.
                GSUtilities.closeRes(fosFile);
                GSUtilities.closeRes(isFile);

                if (fRestoredFile != null && fRestoredFile.exists())
                    fRestoredFile.delete();

                throw e;

            }
        } finally {
            // The connection is released whether the copy succeeded or threw.
            if (oConnection != null)
                oConnection.disconnect();
        }
    }
}
