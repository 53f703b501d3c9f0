/*
 * Carries a file plus the metadata that the upload, backup and listing code exchanges about it: a
 * virtual path, its Base64 form, a chunk count, the modified time and, for app files, the name,
 * package, MD5 and storage location. Each File-taking constructor maps the absolute path to a
 * virtual path by swapping a device root for a fixed prefix or removing it. It then encodes that
 * path and derives the number of 5,242,880-byte chunks from the file length. The other fields
 * start at defaults or sentinels and are filled by callers through setters. The upload ID and
 * location getters turn null into empty strings.
 */
package com.obrono.gallery.Entity;

import android.os.Environment;

import com.obrono.gallery.Utility.GSUtilities;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * Extended File that stores the information needed for each file (upload, backup and listing)
 */
public class G9File extends File implements Serializable, Cloneable {

    private String LastDateModified;
    private String FileNameBase64;
    private String FileMD5;
    private long FileLength;
    private boolean IsFolder;
    private String MessagesDates;
    private int FileCount;
    private String UploadID;
    private int ChunkUploaded;
    private int FileChunk;
    private String FileVirtualPath;
    private String FileVersion;
    private int nFileType;
    /**
     * The string "-1" marks "no app". isAppFile treats any other package name as an app file, and
     * the two setters never store null.
     */
    private String AppName = "-1";
    private String PackageName = "-1";
    private boolean IsProcessed = false;
    /**
     * Stays -1 until the app-location constructor stores 0 (app data directory), 1 (internal
     * memory) or 2 (pre-internal memory).
     */
    private int AppFileLocation = -1;
    private long lFileBackupDate = 0L;
    private int nFileFlags = 0;
    private int nDeleteResponse = -1;
    /**
     * 0 means no creation date was set, and getDateCreated then falls back to the modified time.
     */
    private long lDateCreated = 0;
    private long lDuration = 0;
    private boolean bIsCamera;
    private String sLocation;
    private boolean bIsHighlited;
    private String sDeviceId;

    private static final long serialVersionUID = 1L;
    /**
     * Chunk size in bytes (5 × 1024 × 1024); getNumberOfIteration divides file lengths by it.
     */
    private static final int maximumChunkSize = 5242880;

    /**
     * Bare constructor: no virtual path, Base64 name or chunk count is computed. clone uses it for
     * its placeholder.
     */
    public G9File(String strDirectoryPath) {
        super(strDirectoryPath);
    }

    /**
     * Creates the G9Object for a file on external storage, mapped under the package's virtual path
     */
    public G9File(File file, String packageName) {
        super(file.getPath());
        // String.replace swaps every occurrence of the storage root, so
        // /storage/emulated/0/DCIM/a.jpg with package p maps to /3/p/DCIM/a.jpg. A path that does
        // not contain the root stays absolute.
        String root = Environment.getExternalStorageDirectory().getPath();
        String virtualPath = this.getAbsolutePath().replace(root, "/3/" + packageName);
        this.setFileVirtualPath(virtualPath);
        this.setFileNameBase64(GSUtilities.sEncodeBase64(virtualPath));
        this.setFileChunk(this.getNumberOfIteration(file.length()));
        this.setLastDateModified(String.valueOf(file.lastModified()));
        // Unlike the app constructors, this one sets no MD5 or FileLength, so getFileLength stays
        // 0 unless a caller sets it.
        this.setUploadID("");
        this.setDuration(0);
        this.setDateCreated(0);
        this.IsProcessed = true;
    }

    //case APK
    public G9File(File appFile, String appName, String packageName, boolean isProcessd, long appFileSize) {
        super(appFile.getAbsolutePath());
        // Only paths containing /data/data/<package> get the /3/<package> prefix; any other path
        // is kept as it is.
        String virtualPath = this.getAbsolutePath().replace("/data/data/" + packageName, "/3/" + packageName);
        this.setFileVirtualPath(virtualPath);
        this.setFileNameBase64(GSUtilities.sEncodeBase64(virtualPath));
        // The chunk count comes from the real file length, while FileLength below takes the
        // caller's appFileSize, so the two can differ.
        this.setFileChunk(this.getNumberOfIteration(appFile.length()));
        this.setLastDateModified(String.valueOf(appFile.lastModified()));
        this.setFileMD5(GSUtilities.sFileToMD5(appFile));
        this.setUploadID("");
        this.setAppName(appName);
        this.setPackageName(packageName);
        this.setIsProcessed(isProcessd);
        this.setFileLength(appFileSize);
        this.setDuration(0);
        this.setDateCreated(0);
    }

    //case App file by location
    public G9File(File file, String appName, String packageName, boolean isProcessd, long appFileSize, int n_appfileLocation, String internalMemoryPath) {
        super(file.getAbsolutePath());
        String virtualPath = "";
        // Any location other than 0, 1 or 2 leaves the virtual path empty, and the Base64 name is
        // then computed from that empty path.
        switch (n_appfileLocation) {
            case 0:// app data directory
                virtualPath = this.getAbsolutePath().replace("/data/data/" + packageName, "/3/" + packageName);
                break;
            case 1:// internal Memory
                // Cases 1 and 2 strip the same internalMemoryPath but file the result under
                // different subfolders, so only the caller's location code decides between
                // InternalData and PreInternalData.
                virtualPath = this.getAbsolutePath().replace(internalMemoryPath, "/3/" + packageName + File.separator + "InternalData");
                break;
            case 2://Pre InternalMemory
                virtualPath = this.getAbsolutePath().replace(internalMemoryPath, "/3/" + packageName + File.separator + "PreInternalData");
                break;
        }

        this.setFileVirtualPath(virtualPath);
        this.setFileNameBase64(GSUtilities.sEncodeBase64(virtualPath));
        this.setFileChunk(this.getNumberOfIteration(file.length()));
        this.setLastDateModified(String.valueOf(file.lastModified()));
        this.setFileMD5(GSUtilities.sFileToMD5(file));
        this.setUploadID("");
        this.setAppName(appName);
        this.setPackageName(packageName);
        this.setIsProcessed(isProcessd);
        this.setFileLength(appFileSize);
        this.setAppFileLocation(n_appfileLocation);
        this.setDuration(0);
        this.setDateCreated(0);
    }

    /**
     * Creates the G9Object based on external/internal storage
     */
    public G9File(File file, String n9Session, boolean bIsInternalStorage, String strExternal, String strInternal) {
        super(file, "");

        String intPath;
        // The matching root is removed, not replaced, and the rest is lowercased with Locale.US so
        // the result does not depend on the device locale. For example,
        // /storage/emulated/0/DCIM/A.JPG with strExternal /storage/emulated/0 gives /dcim/a.jpg.
        if (bIsInternalStorage) {
            intPath = this.getAbsolutePath().replace(strInternal, "");
            intPath = intPath.toLowerCase(Locale.US);
        } else {
            intPath = this.getAbsolutePath().replace(strExternal, "");
            intPath = intPath.toLowerCase(Locale.US);
        }

        this.setFileLength(file.length());
        this.setFileVirtualPath(intPath);
        // The session string is prefixed before encoding, so the same file gets a different Base64
        // name per session, while the stored virtual path leaves it out.
        this.setFileNameBase64(GSUtilities.sEncodeBase64(n9Session + intPath));
        this.setFileChunk(this.getNumberOfIteration(file.length()));
        this.setLastDateModified(String.valueOf(file.lastModified()));
        this.setUploadID("");
        this.setDuration(0);
        this.setDateCreated(0);
        // Only this constructor and the next one read IsFolder from the disk; the others leave it
        // false.
        this.IsFolder = file.isDirectory();
    }

    /**
     * Creates the G9Object with a virtual path relative to the given directory
     */
    public G9File(File file, String n9Session, String phoneVirtualPath) {
        super(file, "");

        // Works like the storage constructor above, but with one root given by the caller; the
        // result is lowercased the same way.
        String intPath = this.getAbsolutePath().replace(phoneVirtualPath, "");
        intPath = intPath.toLowerCase(Locale.US);

        this.setFileLength(file.length());
        this.setFileVirtualPath(intPath);
        this.setFileNameBase64(GSUtilities.sEncodeBase64(n9Session + intPath));
        this.setFileChunk(this.getNumberOfIteration(file.length()));
        this.setLastDateModified(String.valueOf(file.lastModified()));
        this.setUploadID("");
        this.setDuration(0);
        this.setDateCreated(0);
        this.IsFolder = file.isDirectory();
    }

    /**
     * Rounds up, since a nonzero remainder adds one chunk. For 12,000,000 bytes, 12,000,000 /
     * 5,242,880 is 2 with remainder 1,514,240, giving 3. Exactly 10,485,760 bytes gives 2, and an
     * empty file gives 0. The remainder is always below the chunk size, so its int cast is exact.
     */
    public static int getNumberOfIteration(long fileSize) {
        int iteration = (int) (fileSize % maximumChunkSize);
        if (iteration == 0) {
            iteration = (int) (fileSize / maximumChunkSize);
        } else {
            iteration = (int) (fileSize / maximumChunkSize) + 1;
        }
        return iteration;
    }

    public void setAppName(String A_Name) {
        // A null name is ignored and the previous value, "-1" by default, is kept; setPackageName
        // below behaves the same way.
        if (A_Name != null) {
            AppName = A_Name;
        }
    }

    public String getAppName() {
        return AppName;
    }

    public void setPackageName(String P_Name) {
        if (P_Name != null) {
            PackageName = P_Name;
        }
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setIsProcessed(boolean IsProc) {
        IsProcessed = IsProc;
    }

    public boolean getIsProcessed() {
        return IsProcessed;
    }

    /**
     * Set File Name in Base64 after Encoding
     */
    public void setFileNameBase64(String FileName) {
        FileNameBase64 = FileName;
    }

    /**
     * Get File Name in Base64
     */
    public String getFileNameBase64() {
        return FileNameBase64;
    }

    /**
     * Used to update Number of Chunk Uploaded
     */
    public void setChunkUploaded(int ChunkInt) {
        ChunkUploaded = ChunkInt;
    }

    public int getChunkUploaded() {
        return ChunkUploaded;
    }

    public void setFileChunk(int intFileChunk) {
        FileChunk = intFileChunk;
    }

    /**
     * Get Number of chunks a file
     */
    public int getFileChunk() {
        return FileChunk;
    }

    public void setFileCount(int Fsize) {
        FileCount = Fsize;
    }

    public int getFileCount() {
        return FileCount;
    }

    /**
     * Set Upload ID
     */
    public void setUploadID(String Ctx) {
        UploadID = Ctx;
    }

    public String getUploadID() {
        // Never returns null: an unset upload ID reads as the empty string, which is also what
        // every File-taking constructor stores.
        return UploadID == null ? "" : UploadID;
    }

    /**
     * Set Last Date Modified
     */
    public void setLastDateModified(String date) {
        LastDateModified = date;
    }

    /**
     * get Last Date Modified
     */
    public String getLastDateModified() {
        return LastDateModified;
    }

    /**
     * Returns Virtual Path of the server
     */
    public String getFileVirtualPath() {
        return FileVirtualPath;
    }

    /**
     * Set Virtual Path
     */
    public void setFileVirtualPath(String virtualPath) {
        FileVirtualPath = virtualPath;
    }

    /**
     * Get File Version
     */
    public String getFileVersion() {
        return FileVersion;
    }

    /**
     * Set File Version
     */
    public void setFileVersion(String Version) {
        FileVersion = Version;
    }

    /**
     * Get File MD5 String
     */
    public String getFileMD5() {
        return FileMD5;
    }

    /**
     * Set File MD5 String
     */
    public void setFileMD5(String MD5) {
        FileMD5 = MD5;
    }

    /**
     * Get File Length
     */
    public long getFileLength() {
        return FileLength;
    }

    /**
     * Set File Length
     */
    public void setFileLength(long Length) {
        FileLength = Length;
    }

    /**
     * return true if this File is a folder
     */
    public boolean getIsFolder() {
        return IsFolder;
    }

    /**
     * Set if this file is a folder
     */
    public void setIsFolder(boolean isFolder) {
        IsFolder = isFolder;
    }

    /**
     * Return MessageDate
     */
    public String getMessagesDates() {
        return MessagesDates;
    }

    /**
     * set MessageDate
     */
    public void setMessagesDates(String messagesdate) {
        MessagesDates = messagesdate;
    }

    /**
     * Get File Backup Date
     */
    public long getFileBackupDate() {
        return lFileBackupDate;
    }

    /**
     * Set File Backup Date
     */
    public void setBackupDate(long BDate) {
        lFileBackupDate = BDate;
    }

    /**
     * Get the APP File Location
     */
    public int getAppFileLocation() {
        return AppFileLocation;
    }

    /**
     * Set the APP File Location
     */
    public void setAppFileLocation(int appFileLocation) {
        AppFileLocation = appFileLocation;
    }

    /**
     * Get type of File
     *
     * @return Integer Enumeration Value
     */
    public int getFileType() {
        return nFileType;
    }

    /**
     * Set File Type according to enum
     */
    public void setFileType(int nType) {
        nFileType = nType;
    }

    /**
     * Get File Flags
     *
     * @return int FileFlag
     */
    public int getFileFlags() {
        return nFileFlags;
    }

    /**
     * set File Flags
     */
    public void setFileFlags(int flags) {
        nFileFlags = flags;
    }

    public int getDeleteResponse() {
        return nDeleteResponse;
    }

    public long getDateCreated() {
        // A creation date of 0 means unset, and the modified time is used instead. A set
        // LastDateModified must hold a decimal number, or Long.valueOf throws. When it is not set,
        // as with the String-only constructor, the file's own modified time is used.
        if (lDateCreated != 0) {
            return lDateCreated;
        }
        String modified = getLastDateModified();
        return modified != null ? Long.valueOf(modified) : lastModified();
    }

    public void setDateCreated(long lDateCreated) {
        this.lDateCreated = lDateCreated;
    }

    public long getDuration() {
        return lDuration;
    }

    public void setDuration(long lDuration) {
        this.lDuration = lDuration;
    }

    public void setIsCamera(boolean bIsCamera) {
        this.bIsCamera = bIsCamera;
    }

    public boolean isCamera() {
        return bIsCamera;
    }

    public void setDeleteResponse(int nDeleteResponse) {
        this.nDeleteResponse = nDeleteResponse;
    }

    public boolean isAppFile() {
        // True once any package name other than the "-1" default has been stored, as the two app
        // constructors do.
        return getPackageName() != null && !getPackageName().equals("-1");
    }

    public String getLocation() {
        // Stores "" in place of null, so later calls return that empty string until setLocation is
        // called.
        if (sLocation == null)
            sLocation = "";
        return sLocation;
    }

    public void setLocation(String sLocation) {
        this.sLocation = sLocation;
    }

    public boolean getIsHighlited() {
        return bIsHighlited;
    }

    public void setIsHighlited(boolean bIsHighlited) {
        this.bIsHighlited = bIsHighlited;
    }

    public String getDeviceId() {
        return sDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.sDeviceId = deviceId;
    }

    @Override
    public G9File clone() {
        // Object.clone copies each field, so the copy shares its String values and path with this
        // object. Because the class implements Cloneable, the catch does not normally run; the
        // empty-path placeholder is returned only if it does.
        G9File g9File = new G9File("");
        try {
            g9File = (G9File) super.clone();
        } catch (Exception e) {
        }
        return g9File;
    }

}
