/*
 * Mutable holder for one auto-lock file record: name, path and its Base64 form, folder, size,
 * last-modified time, a flag, an integer type and an extension. Setting the path also derives the
 * extension and the folder, so those two follow the last path set unless overwritten afterwards.
 */
package com.obrono.gallery.LockedDirs;

import org.apache.commons.io.FilenameUtils;

/**
 * A class to store the auto encrypted file info
 */


public class FileAutoLockInfo {

    private String sAutoLockFileName;
    private String sAutoLockFilePath;
    private String sAutoLockFilePathBase64;
    private String sFolderPath;
    private long   lAutoLockFileSize;
    private long   lAutoLockLastDateModified;
    private boolean isAutoLockFileFlags;
    private int nAutoLockFileType;
    private String autoLockFileExtention;

    /**
     * Setters
     */
    public void setsAutoLockFileName(String sAutoLockFileName)
    {
        this.sAutoLockFileName = sAutoLockFileName;
    }
    /**
     * For "/sdcard/DCIM/a.jpg" this stores extension "jpg" and folder "/sdcard/DCIM". The path
     * must be non-null and contain '/', since lastIndexOf returning -1 makes substring(0, -1)
     * throw.
     */
    public void setsAutoLockFilePath(String sAutoLockFilePath)
    {
        this.sAutoLockFilePath = sAutoLockFilePath;
        setAutoLockFileExtention(FilenameUtils.getExtension(sAutoLockFilePath));
        setFolderPath(sAutoLockFilePath.substring(0,sAutoLockFilePath.lastIndexOf('/')));
    }
    public void setsAutoLockFilePathBase64(String sAutoLockFilePathBase64)
    {
        this.sAutoLockFilePathBase64 = sAutoLockFilePathBase64;
    }

    /**
     * Also written by setsAutoLockFilePath; calling this afterwards replaces the derived folder.
     */
    public void setFolderPath (String sFolderPath) {this.sFolderPath = sFolderPath;}
    public void setlAutoLockFileSize(long lAutoLockFileSize) { this.lAutoLockFileSize = lAutoLockFileSize;}
    public void setlAutoLockLastDateModified(long lAutoLockLastDateModified) { this.lAutoLockLastDateModified = lAutoLockLastDateModified;}
    public void setAutoLockFileFlags(boolean AutoLockFileFlags){
        this.isAutoLockFileFlags = AutoLockFileFlags;
    }
    public void setnAutoLockFileType(int nAutoLockFileType){this.nAutoLockFileType = nAutoLockFileType;}


    /**
     * Getters
     */

    public  String getsAutoLockFileName()
    {
        return sAutoLockFileName;
    }
    public  String getsAutoLockFilePath()
    {
        return sAutoLockFilePath;
    }
    public String getsAutoLockFilePathBase64()
    {
        return sAutoLockFilePathBase64;
    }
    public String getFolderPath() {return sFolderPath;}
    public long   getlAutoLockFileSize() { return lAutoLockFileSize;}
    public long   getlAutoLockLastDateModified() { return lAutoLockLastDateModified;}
    /**
     *
     * @return boolean flag for the auto lock record
     */
    public boolean getAutoLockFileFlags()
    {
        return this.isAutoLockFileFlags;
    }
    //get integer type of the file
    public int    getnAutoLockFileType() { return  nAutoLockFileType;}

    public String getAutoLockFileExtention() {
        return autoLockFileExtention;
    }

    /**
     * Also written by setsAutoLockFilePath from FilenameUtils.getExtension, which yields an empty
     * string when the name has no extension.
     */
    public void setAutoLockFileExtention(String extention) {
        this.autoLockFileExtention = extention;
    }
}
