/*
 * Builds Android intents for dialing, adding or sharing a contact, sharing media and playing
 * video, and prepares cached media files for playback. The helpers are static and keep no state of
 * their own; the two media-preparation methods record the last path they handled in
 * G9SharedPreferences. Each of these two moves the final 11 bytes of a file to its front, either
 * into a copy in the cache or in place in the source file.
 */
package com.obrono.gallery.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class IntentUtils {

    public static void sendCallIntent(Context context, String thePhoneNumber){

        // A null number throws here because of trim(). The tel: URI only prefills the dialer;
        // ACTION_DIAL does not place the call.
        String uri = "tel:" + thePhoneNumber.trim() ;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);

    }

    public static void sendAddContactIntent(Activity activity, String name, String phoneNumber, String email){

        // The contacts app's insert screen opens prefilled. Phone and email are added only when
        // non-empty, so the user fills in any that are missing.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);

        if (!TextUtils.isEmpty(phoneNumber)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        }
        if(!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        activity.startActivity(intent);

    }

    /*
     * ContactContactShare Intent is pass to start device where the partcular user detail preview and
     * insert by the prefered application
     */
    public static void sendContactShareIntent(Context context, String name, String surname,
                                              String telephone, String email) {

        // Every call rewrites the same file in the app's external files directory, so each share
        // replaces the previous vCard.
        File contactFile = new File(context.getExternalFilesDir(null), "generated.vcf");
        try
        {
            FileWriter fw = new FileWriter(contactFile);

            fw.write("BEGIN:VCARD\r\n");
            fw.write("VERSION:3.0\r\n");

            // Name and surname go into the ORG field joined by one space, and no N or FN line is
            // written.
            fw.write("ORG:" + name + " " + surname + "\r\n");
            if (!TextUtils.isEmpty(telephone)) {
                fw.write("TEL;TYPE=HOME,VOICE:" + telephone + "\r\n");
            }
            if(!TextUtils.isEmpty(email)) {
                fw.write("EMAIL;TYPE=PREF,INTERNET:" + email + "\r\n");
            }
            fw.write("END:VCARD\r\n");
            fw.close();

            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);

            i.setDataAndType(Uri.fromFile(contactFile), "text/x-vcard");
            // setType clears the data set on the line above, so the receiving app gets the file
            // only through EXTRA_STREAM.
            i.setType("text/x-vcard");
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(contactFile));
            context.startActivity(i);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * Share all the files which is passed by URI using the preferred sharing application in the
     * device
     */
    public static Intent shareFiles(ArrayList<Uri> arrayUri, boolean bIsImageType, boolean bIsVideoType, boolean bIsAudioType, Context context) {

        String mMime = "";
        Intent oIntent;
        if (bIsImageType) {
            if (mMime.length() > 0)
                mMime += ", ";
            mMime += "image/*";
        }
        if (bIsVideoType) {
            if (mMime.length() > 0)
                mMime += ", ";
            mMime += "video/*";
        }
        if (bIsAudioType) {
            if (mMime.length() > 0)
                mMime += ", ";
            mMime += "audio/*";
        }

        oIntent = new Intent();
        // One URI uses ACTION_SEND with a single stream. Any other count, including an empty list,
        // uses ACTION_SEND_MULTIPLE with the whole list.
        if (arrayUri.size() == 1) {
            //if only one file is selected then share only that file
            oIntent.setAction(Intent.ACTION_SEND);
            oIntent.putExtra(Intent.EXTRA_STREAM, arrayUri.get(0));
        } else {
            //or put all selected file in one clips and send the file
            oIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            oIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUri);
        }
        // If no flag is set the type is the empty string.
        oIntent.setType(mMime.contains(",") ? "*/*" : mMime);
        Log.i("Shared URIs:", arrayUri.toString());
        return oIntent;
    }

    /*
     * This is used to Play Video
     */
    public static Intent GetPlayVideoIntent(String sFilePath) {
        Uri tarDir = Uri.fromFile(new File(sFilePath));
        String sURI = Uri.parse(sFilePath).toString();
        // The extension is read from the string form of the path, and the data URI is a file URI
        // built from the same path.
        String mCurrentMimeType = getMimeType(sURI);
        Intent tostart = new Intent(Intent.ACTION_VIEW);
        tostart.setDataAndType(tarDir, mCurrentMimeType);
        return tostart;
    }

    public static String getDecryptedGifURI(String sSourcePath, Context context) {

        G9SharedPreferences oPreference = G9SharedPreferences.getInstance(context);

        InputStream imageStream = null;
        OutputStream out = null;
        File file = null;
        try {

            imageStream = new FileInputStream(GSUtilities.replaceStoragePathWithVariable(sSourcePath, false));

            // The output name is the source path cut at its last underscore. The cache path
            // mirrors the part after ".GLock/" under the cache directory's files/g folder.
            String sOldPutFilePath = GSUtilities.replaceStoragePathWithVariable(sSourcePath.substring(0, sSourcePath.lastIndexOf("_")), false);

            String cacheFileStr = GSUtilities.getCacheDirectory() + "/files/g/";
            String fileNamewithFullPathCache = sOldPutFilePath.substring(sOldPutFilePath.indexOf(".GLock/") + 7, sOldPutFilePath.length());
            cacheFileStr = cacheFileStr + fileNamewithFullPathCache;

            String filename = sOldPutFilePath.substring(sOldPutFilePath.lastIndexOf("/") + 1, sOldPutFilePath.length());

            // The parent folder is the cache path with every occurrence of the file name removed,
            // then created if needed.
            String fileParentPath = cacheFileStr.replace(filename, "");

            File parentFolder = new File(fileParentPath);

            if (!parentFolder.exists()) {

                parentFolder.mkdirs();

            }

            oPreference.SetStringPreferences("latest_played_gif", GSUtilities.getCacheDirectory() + "/files/g/");

            file = new File(cacheFileStr);

            // An existing cached copy is reused as is, so the bytes are written only once per
            // cache path.
            if (!file.exists()) {

                out = new FileOutputStream(cacheFileStr);

                int NumberOfBytesToSkip = 11;
                byte[] arrHeaders = new byte[NumberOfBytesToSkip];
                // available() is taken as the file length. Example: for a 100-byte file lreadlimit
                // is 89, and bytes 89 to 99 are read into arrHeaders.
                long lreadlimit = imageStream.available() - NumberOfBytesToSkip;
                imageStream.skip(lreadlimit);
                imageStream.read(arrHeaders);
                imageStream.close();

                // The copy pass reopens the path exactly as passed in, without the storage-path
                // replacement used for the first stream.
                imageStream = new FileInputStream(sSourcePath);
                Log.i("Timeline Operations: ", "imageStream Is - " + imageStream);

                imageStream.skip(NumberOfBytesToSkip);
                out.write(arrHeaders);

                byte data[] = new byte[32 * 1024];
                int ntotalRead = 0;
                while (true) {
                    int len = imageStream.read(data);
                    if (len > 0) {
                        ntotalRead += len;
                        // The copy stops after lreadlimit - 11 bytes. In the 100-byte example that
                        // is 78 bytes, offsets 11 to 88, written after the 11 tail bytes, so the
                        // cached file is 89 bytes and the first 11 source bytes are left out.
                        if (ntotalRead >= lreadlimit - NumberOfBytesToSkip) {
                            out.write(data, 0, (int) (lreadlimit - NumberOfBytesToSkip - (ntotalRead - len)));
                            break;
                        } else {
                            out.write(data, 0, len);
                        }
                    } else {
                        break;
                    }
                }
                imageStream.close();
                out.close();
                out = null;
            }
            return cacheFileStr;

        } catch (Exception ex) {
            // A partly written copy is closed and deleted so it is not reused on the next call.
            // The method then falls through to return "".
            if (out != null) {
                GSUtilities.closeRes(out);
                file.delete();
            }
        } finally {
            GSUtilities.closeRes(imageStream);
        }
        return "";

    }

    public static Uri getDecryptedVideoURI(String sSourcePath, Context context) {
        File src = null;
        Uri uriResult;
        uriResult = Uri.fromFile(new File(sSourcePath));

        G9SharedPreferences oPreference = G9SharedPreferences.getInstance(context);
        // The path is recorded before any work, so it is stored even if the rewrite below fails.
        oPreference.SetStringPreferences("latest_played_video", sSourcePath);

        InputStream imageStream;
        try {

            RandomAccessFile f;

            imageStream = new FileInputStream(sSourcePath);
            src = new File(sSourcePath);

            final int NumberOfBytesToSkip = 11;
            byte[] arrHeaders = new byte[NumberOfBytesToSkip];
            // Same tail read as for GIFs: the last 11 bytes of the file.
            long lreadlimit = imageStream.available() - NumberOfBytesToSkip;
            imageStream.skip(lreadlimit);
            imageStream.read(arrHeaders);
            imageStream.close();

            // The source file itself is changed: its first 11 bytes are overwritten with the tail
            // bytes and its length stays the same. Each call repeats this on the current contents.
            f = new RandomAccessFile(src, "rw");

            f.seek(0);
            f.write(arrHeaders);
            f.close();

            uriResult = Uri.fromFile(src);


        } catch (Exception ex) {


        }
        // The URI is for the same path whether or not the rewrite succeeded, because failures are
        // swallowed.
        return uriResult;
    }

    /**
     * Method finds mimetype by extension.
     *
     * @param url full path
     * @return mimetype
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
            if (GSUtilities.isNullOrEmpty(type)) {
                type = "video/*";
            }
        }
        return type;
    }

}
