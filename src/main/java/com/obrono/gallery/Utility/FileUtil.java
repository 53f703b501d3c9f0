package com.obrono.gallery.Utility;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.obrono.gallery.Entity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File operations that fall back to the storage access framework where the SD card is not
 * writable directly; the granted tree uris come from GSUtilities.getTreeUris.
 */
public class FileUtil {

    /**
     * True when the file is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists() || file.delete()) {
            return true;
        }
        DocumentFile document = getDocumentFileForUnHide(file, file.isDirectory(), false);
        return document != null && document.delete();
    }

    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        deleteFile(fileOrDirectory);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static void mkdir(File directory) {
        if (!directory.exists() && !directory.mkdirs()) {
            getDocumentFileForUnHide(directory, true, true);
        }
    }

    /**
     * Whether the file can be written directly: an existing file that allows writing, or a new one
     * that can be created (and is removed again).
     */
    public static boolean isWritable(File file) {
        if (file.exists()) {
            return file.canWrite();
        }
        try {
            boolean created = file.createNewFile();
            if (created) {
                file.delete();
            }
            return created;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The document of the file inside a granted SD card tree, or null when no granted tree holds
     * it. With create, missing folders and the file itself are made on the way.
     */
    public static DocumentFile getDocumentFileForUnHide(File file, boolean isDirectory, boolean create) {
        String path = file.getAbsolutePath();
        for (Uri treeUri : GSUtilities.getTreeUris()) {
            String treePath = getFullPathFromTreeUri(treeUri);
            if (treePath == null || !(path + "/").startsWith(treePath + "/")) {
                continue;
            }
            DocumentFile document = DocumentFile.fromTreeUri(MyApplication.getAppContext(), treeUri);
            String[] names = path.substring(treePath.length()).split("/");
            for (int i = 0; i < names.length && document != null; i++) {
                if (names[i].isEmpty()) {
                    continue;
                }
                DocumentFile next = document.findFile(names[i]);
                if (next == null && create) {
                    next = (i < names.length - 1 || isDirectory) ? document.createDirectory(names[i])
                            : document.createFile("application/octet-stream", names[i]);
                }
                document = next;
            }
            return document;
        }
        return null;
    }

    /**
     * The file system path of a tree uri, as AppUtil works it out.
     */
    public static String getFullPathFromTreeUri(Uri treeUri) {
        return AppUtil.getFullPathFromTreeUri(MyApplication.getAppContext(), treeUri);
    }
}
