/*
 * Serializable model for one file or folder in the gallery. It holds names, paths, size, type,
 * thumbnail and hidden state, plus upload chunk counters and flags, mostly behind plain getters
 * and setters. setFilePath derives a storage-variable form and a Base64 form of the same path in
 * one step. The size, Base64 and thumbnail getters compute values from the stored path when
 * needed.
 */
package com.obrono.gallery.Entity;

import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.PermissionUtil;
import com.obrono.glock.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model for files or directories
 */
public class PSObject implements Serializable
{
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes.
     */
    private static final int maximumChunkSize = 1024 * 1024 * 5; // 5 mb chunk
    public String title;
    public String folderPath;
    private String fileName = "";
    private String extension = "";
    private long fileSize = 0;
    private long modificationDate = 0;
    /**
     * Form of filePath with the storage root replaced by a variable; set only together with
     * filePath.
     */
    private String fixedFilePath = "";
    private String filePath = "";
    private String parentPath = "";
    private boolean isFavoriteFile = false;
    private String displayName = "";

    private int drawableResId = -1;
    public String albumId;
    private String hiddenPath = "";
    private String fileUri = null;
    private String uploadID = "";
    private boolean isSelected = false;
    public int count;
    /**
     * Starts as an empty list; setObjectPermissions replaces the list itself rather than its
     * contents.
     */
    protected ArrayList<PermissionUtil.GPermissions> objectPermissions = new ArrayList<PermissionUtil.GPermissions>();
    /**
     * Holds an enum ordinal or a raw number; it is kept apart from fileTypeEnum, and setting one
     * leaves the other unchanged.
     */
    private Integer fileType;
    private Enumeration.FolderQueryType fileTypeEnum;
    private Integer rotation = 0;
    private int defaultThumbResID = R.drawable.ic_unknown_type;
    private String downloadURL;
    private int FileChunk;
    private int FileCount;
    private int ChunkUploaded;
    private String filePathBase64;
    private String videoThumbBase64;
    private String fileNameBase64;
    private String FileThumb;
    private int nFileFlags;
    private boolean isHidden,isExternalFile;
    private String smallThumbPath, largeThumbPath,fileMergedPath;

    public int getFileChunk() {
        return FileChunk;
    }
    public void setFileChunk(int fileChunk) {
        FileChunk = fileChunk;
    }
    public int getFileCount() {
        return FileCount;
    }

    public void setFileCount(int fileCount) {
        FileCount = fileCount;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public PSObject setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        return this;
    }

    public void setObjectPermissions(ArrayList<PermissionUtil.GPermissions> permissions) {
        this.objectPermissions = permissions;
    }

    public ArrayList<PermissionUtil.GPermissions> getObjectPermissions() {
        return this.objectPermissions;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Enumeration.FolderQueryType fileType) {
        // Stores only the ordinal, so reading it back needs the same enum order; a null argument
        // throws NullPointerException.
        this.fileType = fileType.ordinal();
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Long getFileSize() {
        // A stored size of 0 or less counts as unknown, so the length is read from disk, which is
        // 0 when the file is missing.
        if (fileSize > 0)
            return fileSize;

        File file = new File(this.filePath);
        return file.length();
    }

    public void setFileSize(Long fileSize) {
        // Unboxes the Long, so null throws NullPointerException.
        this.fileSize = fileSize;
    }

    public Long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getFilePath(boolean isFixed) {
        // true gives the storage-variable form, false the raw path.
        return isFixed ? this.fixedFilePath : this.filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        // All three path forms come from the same argument, which keeps them consistent.
        this.fixedFilePath = AppUtil.replaceStoragePathWithVariable(filePath, false);
        this.filePath = filePath;
        this.filePathBase64 = AppUtil.sEncodeBase64(this.filePath);
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public Boolean getIsFavoriteFile() {
        return isFavoriteFile;
    }

    public void setIsFavoriteFile(Boolean isFavoriteFile) {
        this.isFavoriteFile = isFavoriteFile;
    }

    public Enumeration.FolderQueryType getFileTypeEnum() {
        return this.fileTypeEnum;
    }

    public PSObject setFileTypeEnum(Enumeration.FolderQueryType fileTypeEnum) {
        this.fileTypeEnum = fileTypeEnum;
        return this;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public Integer getRotation() {
        return this.rotation;
    }

    public void setDownloadURL(String downloadURL) { this.downloadURL = downloadURL; }

    public String getDownloadURL() { return downloadURL; }

    public int getDefaultThumbResID() {
        int resId;
        // Only Video and Photos get their own icons; a null or any other type gets the generic
        // icon.
        if (fileTypeEnum == null)
            return defaultThumbResID;
        switch (fileTypeEnum) {
            case Video:
                resId = R.drawable.ic_videocam_pl_24dp;
                break;
            case Photos:
                resId = R.drawable.ic_photo_pl_24dp;
                break;
            default:
                resId = defaultThumbResID;
                break;
        }

        return resId;
    }

    public String getFileParent() {
        // The parent is reported only when a file path has been set; otherwise "" is returned.
        return AppUtil.isNullOrEmpty(filePath) ? "" : parentPath;
    }

    public String getHiddenPath() {
        return hiddenPath;
    }

    public void setHiddenPath(String hiddenPath) {
        // Stored in storage-variable form, so getHiddenPath returns that form rather than the
        // argument.
        this.hiddenPath = AppUtil.replaceStoragePathWithVariable(hiddenPath, false);
    }

    public String getFileThumb()
    {
        String sPicturePath = isHidden()?
                (isVideo()? "file://"+getHiddenPath()+"?path="+AppUtil.sEncodeBase64(getHiddenPath())+"&ishidden=1" :"file://"+getHiddenPath()+"?path="+AppUtil.sEncodeBase64(getHiddenPath())+"&ishidden=1" )
                : "file://"+getFilePath();
        return sPicturePath;
    }

    public String getFileNameBase64() {
        // When unset, it is built from the file path and then cached.
        if (AppUtil.isNullOrEmpty(fileNameBase64))
            fileNameBase64 = AppUtil.sEncodeBase64(this.filePath);

        return fileNameBase64;
    }

    public void setFileNameBase64(String filePathBase64) {
        this.fileNameBase64 = filePathBase64;
    }

    public String getFilePathBase64() {
        // Normally set by setFilePath; this rebuilds it lazily when a null or empty value was
        // stored.
        if (AppUtil.isNullOrEmpty(filePathBase64))
            filePathBase64 = AppUtil.sEncodeBase64(this.filePath);

        return filePathBase64;
    }
    public void setFilePathBase64(String pathBase64) { this.filePathBase64 = pathBase64; }


    public String getUploadID() {
        return uploadID;
    }

    public void setUploadID(String uploadID) {
        this.uploadID = uploadID;
    }

    public int getChunkUploaded() {
        return ChunkUploaded;
    }

    public void setChunkUploaded(int chunkUploaded) {
        ChunkUploaded = chunkUploaded;
    }

    public boolean isPhoto() {
        return this.fileTypeEnum == Enumeration.FolderQueryType.Photos;
    }

    public boolean isVideo() {
        return this.fileTypeEnum == Enumeration.FolderQueryType.Video;
    }

        public int getFileFlags() {
            return nFileFlags;
        }

        public void setFileFlags(int fileFlags) {
            this.nFileFlags = fileFlags;
        }

    public String getSmallThumbPath() {
        return smallThumbPath;
    }

    public void setSmallThumbPath(String smallThumbPath) {
        this.smallThumbPath = smallThumbPath;
    }

    public String getLargeThumbPath() {
        return largeThumbPath;
    }

    public void setLargeThumbPath(String largeThumbPath) {
        this.largeThumbPath = largeThumbPath;
    }



        public void setIsHidden(boolean ishidden) {
        isHidden = ishidden;
        }

    public boolean isHidden() {
        return isHidden;
    }
    public void setFileThumb(String fileThumb) { this.FileThumb = fileThumb; }

    public void setFileMergedPath(String fileMergedPath) { this.fileMergedPath = fileMergedPath; }

    public String getFileMergedPath() { return fileMergedPath; }

    public boolean isExternalFile() {return isExternalFile;}

    public void setExternalFile(boolean isExternalFile) {this.isExternalFile = isExternalFile;}
}
