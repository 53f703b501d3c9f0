/*
 * Checks that a copied file exists and has the expected length, and computes a file's MD5 digest
 * as lowercase hex. The length check allows for an 11-byte difference in either direction,
 * depending on the caller's flags. Results and errors are written through G9Log.
 */
package com.obrono.gallery.Utility;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileChecker {

    G9Log oG9Log = new G9Log(getClass());

    // Comparing sorce and Copy based on sizes.
    public boolean isValidCopy(String sourceFile, String copiedFile, boolean with11bytesOffset, boolean... isUnhideProcess) {
        oG9Log.i("FileChecker: Checking file " + sourceFile + " AGAINST " + copiedFile);
        boolean result = false;
        File srcFile = new File(AppUtil.replaceStoragePathWithVariable(sourceFile, false));
        File cpdFile = new File(copiedFile);
        boolean isExists = false, isSameSize = false;
        // When the flag is set the lengths must differ by exactly 11. Normally the copy must be 11
        // bytes longer, so a 1000-byte source needs a 1011-byte copy. If any isUnhideProcess
        // argument is passed, even false, the source is the longer one. Only the source path goes
        // through AppUtil.replaceStoragePathWithVariable.
        int bytesOffset = (with11bytesOffset) ? 11 : 0;

        try {
            isExists = cpdFile.exists();

            if (isUnhideProcess != null && isUnhideProcess.length > 0) {
                isSameSize = cpdFile.length() == (srcFile.length() - bytesOffset);
            } else {
                isSameSize = srcFile.length() == (cpdFile.length() - bytesOffset);
            }

        } catch (Exception e) {
            oG9Log.i("File Checker: Error Comparing Files " + sourceFile + " with " + copiedFile + " Error is: " + e.toString());
        }

        if (isExists && isSameSize)
            result = true;

        oG9Log.i("FileChecker: Is Valid Copy?" + result);
        return result;

    }

    /**
     * Streams the file in 1 KB chunks into MD5. Any failure, such as a missing file, returns null,
     * and the stream is closed in every case.
     */
    public static String getFileMD5(String filePath) {
        InputStream fileInputStream = null;
        String hash = null;

        try {
            fileInputStream = new FileInputStream(filePath);

            byte[] buffer = new byte[1024];
            MessageDigest md5Hash = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // Stops when read returns -1; reads of zero bytes add nothing to the digest.
            while (numRead != -1) {
                numRead = fileInputStream.read(buffer);
                if (numRead > 0)
                    md5Hash.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = md5Hash.digest();
            hash = convertHashToString(md5Bytes);
        } catch (Exception e) {

        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (Exception ex) {
                Log.i("File Checker: ", "Error Checking File MD5 for" + filePath + "Error is: " + ex.toString());
            }

        }

        return hash;
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (byte md5Byt : md5Bytes) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so every
            // byte gives exactly two digits. For example, 0x0a becomes "10a" and then "0a", and a
            // 16-byte MD5 becomes 32 characters.
            returnVal += Integer.toString((md5Byt & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal;
    }
}
