/*
 * Background task that writes a restored copy of each listed file into a cache folder by undoing
 * an 11-byte swap. The last 11 bytes of the stored file are written first, followed by its content
 * between the leading and trailing 11 bytes. Files are handled in order on the worker thread, and
 * the first exception ends the whole run with OperatioinSuccess false; the flag becomes true only
 * after every file is written. The pre, post and cancel callbacks add nothing to the AsyncTask
 * defaults.
 */
package com.obrono.gallery.Entity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrono.gallery.Utility.GSUtilities;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DecryptFilesTask extends AsyncTask<String, String, String> {

    Context mContext;
    private List<FileInfo> mFiles = new ArrayList<FileInfo>();
    private boolean mIsCancel = false;
    private boolean OperatioinSuccess = false;
    private boolean isShare = false;
    DialogFragment mUnhideCloudDialogFragment;
    TextView mDlgText;
    String cachedFilePath;

    private ProgressDialog mProgressDialog;

    public DecryptFilesTask(Context context, List<FileInfo> files, boolean bIsShare) {
        mFiles = files;
        isShare = bIsShare;
        mContext = context;
    }

    @Override
    protected String doInBackground(String... args) {

        for (FileInfo photo : mFiles) {
            if (mIsCancel) return null;

            try {

                InputStream imageStream = new FileInputStream(GSUtilities.replaceStoragePathWithVariable(photo.getFilePath(), false));
                // The stored name carries a suffix after its last underscore, which is cut off to
                // get the restored name.
                String filePath = photo.getFilePath().substring(0, photo.getFilePath().lastIndexOf("_"));
                filePath = GSUtilities.replaceStoragePathWithVariable(filePath,false);
                String cachePath = GSUtilities.getCacheDirectory()+"/files/s/";
                // The part after ".GLock/" (7 characters) is kept, so the cache copy mirrors the
                // folder layout below that directory.
                String fileParentInCache = filePath.substring(filePath.indexOf(".GLock/")+7, filePath.length());
                cachedFilePath = cachePath+ fileParentInCache;

                String filename = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
                String fileParentPath = cachedFilePath.replace(filename, "");
                File parentFolder = new File(fileParentPath);
                if(!parentFolder.exists()){
                    parentFolder.mkdirs();
                }

                String dst = cachedFilePath;
                OutputStream out = new FileOutputStream(dst);
                Log.i("Timeline Operations: ", "dst Is - "+dst);

                int NumberOfBytesToSkip = 11;

                //read the header bytes stored at the end of the file
                byte[] arrHeaders = new byte[NumberOfBytesToSkip];
                // Example for a 100-byte file: lreadlimit is 89, so skip lands on offset 89 and
                // read fills arrHeaders with offsets 89 to 99.
                long lreadlimit = imageStream.available() - NumberOfBytesToSkip;

                imageStream.skip(lreadlimit);
                imageStream.read(arrHeaders);
                imageStream.close();

                // Copy the bits from instream to outstream
                InputStream imageStream1 = new FileInputStream(GSUtilities.replaceStoragePathWithVariable(photo.getFilePath(), false));
                Log.i("Timeline Operations: ", "imageStream Is - "+imageStream1);
                // The first 11 bytes of the stored file are skipped here and never written to the
                // output.
                imageStream1.skip(NumberOfBytesToSkip);

                out.write(arrHeaders);

                byte[] buf = new byte[32768];
                int len, ntotalRead = 0;
                // Continuing the 100-byte example, the copy stops once 78 bytes (offsets 11 to 88)
                // have been read, writing only the part of the last buffer below that bound, so
                // the output is 11 + 78 = 89 bytes.
                while ((len = imageStream1.read(buf)) > 0) {
                    ntotalRead += len;

                    //If we get last block of data
                    if(ntotalRead >= lreadlimit - NumberOfBytesToSkip){
                        //trim the last NumberOfBytesToSkip bytes
                        out.write(buf, 0, (int) (lreadlimit - NumberOfBytesToSkip - (ntotalRead - len)));
                        break;
                    }
                    else
                        out.write(buf, 0, len);
                }

                imageStream1.close();
                out.close();
            } catch (Exception e) {
                OperatioinSuccess = false;
                return null;
            }
        }
        OperatioinSuccess = true;
        return null;
    }


    @Override
    protected void onPostExecute(String progress) {
        super.onPostExecute(progress);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
