/*
 * Builds G9File objects either from absolute paths or from FileInfo paths that start with a
 * storage code. A singleton caches the internal and external storage roots. The FileInfo path is
 * first rebuilt into an absolute path and then goes through the same path-based generate. That
 * method sets storage code "1" or "2" and a folder code and file type chosen from the file
 * extension.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;

import java.io.File;
import java.util.ArrayList;

public class G9FileGenerator {
    private static G9FileGenerator sG9FileGenerator;
    private String mExternalSDCardpath;
    private String mInternalSdCardPath;
    private G9Utility mUtility;

    public static G9FileGenerator getInstance(Context mContext) {
        if (sG9FileGenerator == null) {
            sG9FileGenerator = new G9FileGenerator(mContext);
        }
        return sG9FileGenerator;
    }

    /**
     * getStoragePaths must return at least two entries; otherwise get(1) throws and no instance is
     * created.
     */
    private G9FileGenerator(Context mContext) {
        mUtility = G9Utility.getInstance(mContext);
        ArrayList<String> MountsPaths = GSUtilities.getStoragePaths();
        mInternalSdCardPath = MountsPaths.get(0);
        mExternalSDCardpath = MountsPaths.get(1);
    }

    /**
     * The character after the leading slash selects the root: "1" means internal and anything else
     * external. For photos and videos the first six characters are replaced by "/", so
     * "/1/50/DCIM/a.jpg" becomes the internal root plus "/DCIM/a.jpg". Other files keep their
     * whole path.
     */
    public G9File generate(FileInfo filePath) {
        String sFilePath = filePath.getFilePath();
        String sFileName = new File(sFilePath).getName();
        boolean bIsenternal = sFilePath.substring(1).startsWith("1");

        if (mUtility.isPhoto(sFileName) || mUtility.isVideo(sFileName)) {
            sFilePath = "/" + sFilePath.substring(6);
        }

        if (bIsenternal) {
            sFilePath = mInternalSdCardPath + sFilePath;
        } else {
            sFilePath = mExternalSDCardpath + sFilePath;
        }

        return generate(sFilePath);
    }

    public G9File generate(String filePath) {
        String sStoragePath;
        boolean bIsenternal;
        G9File oFile;
        // Uses contains, not startsWith, so any path holding the internal root string counts as
        // internal. Everything else is treated as external with code "2".
        if (filePath.contains(mInternalSdCardPath)) {
            sStoragePath = "1";
            bIsenternal = true;
        } else {
            sStoragePath = "2";
            bIsenternal = false;
        }
        String sFileName = new File(filePath).getName();
        // Photos get folder "/<code>/50", videos "/<code>/70" and music "/<code>/60". Any other
        // file falls through to the photo folder and the Photos type. The type is stored as the
        // FolderQueryType ordinal.
        if (mUtility.isPhoto(sFileName)) {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "50"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Photos.ordinal());

        } else if (mUtility.isVideo(sFileName)) {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "70"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Video.ordinal());
        } else if (mUtility.isMusic(sFileName)) {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "60"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Music.ordinal());

        } else {
            oFile = new G9File(new File(filePath), String.format("/%1$s/%2$s", sStoragePath, "50"), bIsenternal, mExternalSDCardpath, mInternalSdCardPath);
            oFile.setFileType(Enumeration.FolderQueryType.Photos.ordinal());
        }
        return oFile;
    }
}
