/*
 * A mutable record for one file or folder, holding local paths, remote thumbnail and link URLs,
 * type and flag codes, and upload progress. Upload naming needs a set order: setFileAbsolutePath
 * stores the path and its extension first. Then one of the generateFileNameBase64 methods
 * lower-cases that path, strips a storage root or the external-storage marker, and Base64-encodes
 * it behind a directory-type prefix. Chunk counts come from the file size split into 5 MiB pieces.
 * Type and flag checks compare stored ints with enum ordinals.
 */
package com.obrono.gallery.Entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;

import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileInfo implements Parcelable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String sFileName = null;
    /**
     * sFileHiddenPath starts as an empty string rather than null, unlike the other path fields.
     */
    private String sFilePath = null, sFileHiddenPath = "";
    private long lLastDateModified = 0L;
    private long lFileSize = 0L;
    private String sPhysicalFilePath;
    private String sExpiryLink = null;
    private String sThumbURL = null, sLargeThumbURL;
    private boolean bIsLatestVersion;
    private boolean bIsFolder;
    private boolean bIsPhoneMemory;
    /**
     * nDeleteResponse starts at -1 until a delete result is stored, and nFileID starts at 0.
     */
    private int nFileFlags, nDeleteResponse = -1, nFileID = 0;
    private String sFileParent = null, sFullFolderPath;
    private String sFilePathBase64;
    private String fileExtention;

    private String sFileAbsolutePath = null;
    private String sFileMergedAbsolutePath = null;
    private String AppName;
    private String PackageName;
    private String deviceId;
    private int rotation = 0;
    private Uri fileUri;
    private boolean bIsHighlited = false;

    private int nFileType;
    private String sUploadedId;
    private long dateCreated;

    /**
     * Package-private and initialised to an empty string, so getRemotePath returns "" until
     * SetRemotePath is called.
     */
    String sRemotePath = "";

    private String FileNameBase64, FileVirtualPath;
    private int FileChunk, ChunkUploaded, FileCount;
    private String UploadID;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the piece size that chunk counts are based on.
     */
    private static final int maximumChunkSize = 5 * 1024 * 1024;

    public void setsUploadedId(String sUploadedId) {
        this.sUploadedId = sUploadedId;
    }

    /**
     * The default instance has an empty physical path and counts as phone memory; every other
     * field keeps its declared default.
     */
    public FileInfo() {
        this.sPhysicalFilePath = "";
        this.bIsPhoneMemory = true;
    }

    /**
     * Stores the SubCatagory argument as the uploaded id, fills the chunk count from lFileSize
     * through getNumberOfIteration, and starts with an empty upload id.
     */
    public FileInfo(String sFileName, String sFilePath, String sThumbURL, long lFileSize, long lLastDateModified, String SubCatagory) {
        this.sFileName = sFileName;
        this.sFilePath = sFilePath;
        this.sThumbURL = sThumbURL;
        this.lFileSize = lFileSize;
        this.lLastDateModified = lLastDateModified;
        this.sUploadedId = SubCatagory;
        this.setFileChunk(getNumberOfIteration(lFileSize));
        this.setUploadID("");
    }

    public String getsUploadedId() {
        return this.sUploadedId;
    }

    public int getFileFlags() {
        return nFileFlags;
    }

    public void setFileFlags(int nFlag) {
        this.nFileFlags = nFlag;
    }


    public void setFileName(String sFileName) {
        this.sFileName = sFileName;
    }

    public String getFileName() {
        return this.sFileName;
    }

    public void setIsFolder(boolean nType) {
        this.bIsFolder = nType;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getIsFolder() {
        return this.bIsFolder;
    }

    public void setFilePath(String sPath) {
        this.sFilePath = sPath;
    }

    public void setFileHiddenPath(String sPath) {
        this.sFileHiddenPath = sPath;
    }

    public void setFileParent(String sFileParent) {

        this.sFileParent = sFileParent;
    }

    public void setFolderFullPath(String sParentPath) {
        this.sFullFolderPath = sParentPath;
    }

    public String getFolderFullPath() {
        return this.sFullFolderPath;
    }

    /**
     * Also updates the extension through FilenameUtils.getExtension; a path with no extension
     * gives an empty extension.
     */
    public void setFileAbsolutePath(String sPath) {
        this.sFileAbsolutePath = sPath;
        setFileExtention(FilenameUtils.getExtension(sPath));
    }

    public void setFileMergedAbsolutePath(String fileMergedAbsolutePath) {
        sFileMergedAbsolutePath = fileMergedAbsolutePath;
    }

    public String getFilePath() {
        return this.sFilePath;
    }

    public String getFileHiddenPath() {
        return this.sFileHiddenPath;
    }

    public String getFileParent() {
        return this.sFileParent;
    }

    public String getFileAbsolutePath() {
        return this.sFileAbsolutePath;
    }

    public String getFileMergedAbsolutePath() {
        return this.sFileMergedAbsolutePath;
    }

    public void setLastDateModified(long lDateModified) {
        this.lLastDateModified = lDateModified;
    }

    public long getLastDateModified() {
        return this.lLastDateModified;
    }

    public void setFileSize(long lSize) {
        this.lFileSize = lSize;
    }

    public long getFileSize() {
        return this.lFileSize;
    }

    public void setExpiryLink(String sLink) {
        this.sExpiryLink = sLink;
    }

    public String getExpiryLink() {
        return this.sExpiryLink;
    }

    public void setFilePathBase64(String sBase64) {
        this.sFilePathBase64 = sBase64;
    }

    /**
     * Encodes the current sFilePath on each call, so the value stored by setFilePathBase64 is not
     * what this returns.
     */
    public String getFilePathBase64() {
        return GSUtilities.sEncodeBase64(sFilePath);
    }

    public void setThumbURL(String sThumbURL) {
        this.sThumbURL = sThumbURL;
    }

    public void setThumbLargeURL(String sThumbURL) {
        this.sLargeThumbURL = sThumbURL;
    }

    public String getThumbURL() {
        return this.sThumbURL;
    }

    public String getLargeThumbURL() {
        return this.sLargeThumbURL;
    }

    public boolean getIsLatestVersion() {
        return this.bIsLatestVersion;
    }

    public void setIsLatestVersion(boolean bValue) {
        this.bIsLatestVersion = bValue;
    }

    public boolean getIsPhoneMemory() {
        return this.bIsPhoneMemory;
    }

    public void setIsPhoneMemory(boolean bValue) {
        this.bIsPhoneMemory = bValue;
    }


    public String getAppName() {
        return this.AppName;
    }

    /**
     * A null argument is ignored and the previous name is kept; setPackageName below follows the
     * same rule.
     */
    public void setAppName(String sAppName) {
        if (sAppName != null)
            this.AppName = sAppName;
    }

    public String getPackageName() {
        return this.PackageName;
    }

    public void setPackageName(String sPackageName) {
        if (sPackageName != null)
            this.PackageName = sPackageName;
    }

    public String getPhysicalFilePath() {
        return this.sPhysicalFilePath;
    }

    public void setPhysicalFilePath(String sPhysicalFilePath) {
        this.sPhysicalFilePath = sPhysicalFilePath;
    }

    public String getRemotePath() {
        return sRemotePath;
    }

    public void SetRemotePath(String sBase64) {
        sRemotePath = sBase64;
    }


    public int getDeleteResponse() {
        return nDeleteResponse;
    }

    public void setDeleteResponse(int nDeleteResponse) {
        this.nDeleteResponse = nDeleteResponse;
    }

    public boolean isHighlited() {
        return bIsHighlited;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public String getFileExtention() {
        return fileExtention;
    }

    public void setFileExtention(String extention) {
        this.fileExtention = extention;
    }

    public void setIsHighlited(boolean bIsHighlited) {
        this.bIsHighlited = bIsHighlited;
    }

    /**
     * True only for a non-null package name other than the "-1" string, which counts as not an app
     * file.
     */
    public boolean isAppFile() {
        return this.getPackageName() != null && !this.getPackageName().equals("-1");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A shallow copy through Object.clone, so the Uri and the strings are shared with the
     * original; if super.clone throws, a fresh default FileInfo is returned instead.
     */
    @Override
    public FileInfo clone() {
        FileInfo obj = new FileInfo();
        try {
            obj = (FileInfo) super.clone();
        } catch (Exception e) {
        }
        return obj;

    }

    public int getFileType() {
        return nFileType;
    }

    public void setFileType(int FileType) {
        nFileType = FileType;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Compares with the ordinal of Enumeration.FileFlags.Uploaded, so reordering that enum changes
     * which stored ints match; isPhoto and isVideo depend on FolderQueryType in the same way.
     */
    public boolean isUploaded() {
        return nFileFlags == Enumeration.FileFlags.Uploaded.ordinal();
    }

    public boolean isPhoto() {
        return nFileType == Enumeration.FolderQueryType.Photos.ordinal();
    }

    public boolean isVideo() {
        return nFileType == Enumeration.FolderQueryType.Video.ordinal();
    }

    // Number of upload chunks needed for a file of the given length
    public static int getNumberOfIteration(long lFileLength) {
        // The remainder decides whether a partial last chunk is added. For example, 12,582,912
        // bytes leaves a remainder of 2,097,152, so the result is 2 + 1 = 3. Exactly 10,485,760
        // bytes leaves 0, so the result is 2. A size of 0 gives 0 chunks.
        int itrationNumber = (int) (lFileLength % maximumChunkSize);
        if (itrationNumber == 0)
            itrationNumber = (int) (lFileLength / maximumChunkSize);
        else
            itrationNumber = (int) (lFileLength / maximumChunkSize) + 1;
        return itrationNumber;
    }

    public void generateFileNameBase64(String sDirectoryType, boolean bIdInternal, String sExternalPath, String sInternalPath) {
        // sFileAbsolutePath must already be set, since it is lower-cased here. The chosen root is
        // also lower-cased and every occurrence of it is removed. For example,
        // /Storage/Emulated/0/DCIM/A.jpg with internal root /storage/emulated/0 gives /dcim/a.jpg.
        // That result is stored as the virtual path and encoded after sDirectoryType.
        final String currentVirtualPath = sFileAbsolutePath.toLowerCase();
        String sVirtualPath;
        if (bIdInternal) {
            sVirtualPath = currentVirtualPath.replace(sInternalPath.toLowerCase(), "").toLowerCase(Locale.US);
        } else {
            sVirtualPath = currentVirtualPath.replace(sExternalPath.toLowerCase(), "").toLowerCase(Locale.US);
        }

        this.setFileVirtualPath(sVirtualPath);
        this.setFileNameBase64(GSUtilities.sEncodeBase64(sDirectoryType + sVirtualPath));
    }

    public void generateFileNameBase64FromVirtualPath(String sDirectoryType, boolean bIdInternal, String sExternalPath, String sInternalPath) {
        String currentVirtualPath = sFileAbsolutePath.toLowerCase();
        // FileVirtualPath must be non-null here. If it holds the $ExternalStorage$ marker in any
        // case, it replaces the absolute path as the source; for example,
        // $ExternalStorage$/Music/x.mp3 becomes /music/x.mp3 once the lower-case marker is
        // removed.
        if (FileVirtualPath.toLowerCase().contains("$ExternalStorage$".toLowerCase())) {
            currentVirtualPath = FileVirtualPath.toLowerCase();
        }
        final String sVirtualPath = currentVirtualPath.replace("$ExternalStorage$".toLowerCase(), "").toLowerCase(Locale.US);
        this.setFileNameBase64(GSUtilities.sEncodeBase64(sDirectoryType + sVirtualPath));
    }

    public void setFileNameBase64(String Value) {
        FileNameBase64 = Value;
    }

    public String getFileNameBase64() {
        return FileNameBase64;
    }

    public String getFileVirtualPath() {
        return FileVirtualPath;
    }

    public void setFileVirtualPath(String value) {
        FileVirtualPath = value;
    }

    public void setChunkUploaded(int value) {
        ChunkUploaded = value;
    }

    public int getChunkUploaded() {
        return ChunkUploaded;
    }

    public void setFileChunk(int value) {
        FileChunk = value;
    }

    /**
     * Works out the count from the current lFileSize on each call instead of returning the value
     * stored by setFileChunk.
     */
    public int getFileChunk() {
        return getNumberOfIteration(lFileSize);
    }

    public void setFileCount(int value) {
        FileCount = value;
    }

    public int getFileCount() {
        return FileCount;
    }

    public void setUploadID(String value) {
        UploadID = value;
    }

    /**
     * Never returns null: an unset upload id reads as an empty string.
     */
    public String getUploadID() {
        return UploadID == null ? "" : UploadID;
    }

    public void setFileUri(Uri uri) {
        this.fileUri = uri;
    }

    public Uri getFileUri() {
        return this.fileUri;
    }

    public int getFileID() {
        return this.nFileID;
    }

    public void setFileID(int nFileId) {
        this.nFileID = nFileId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

}
