package com.obrono.gallery.LockedDirs;

import java.io.File;

/**
 * An album folder of the auto-lock list: its name, its path and whether it is locked (1) or not (0).
 */
public class GLockHiddenDirs {

    private String dirName;
    private String dirPath;
    private int isHidden;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * The number of files in the folder now, without its subfolders.
     */
    public int getNoOfChildren() {
        File[] children = dirPath == null ? null : new File(dirPath).listFiles();
        int count = 0;
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return dirName + " (" + dirPath + ", " + isHidden + ")";
    }
}
