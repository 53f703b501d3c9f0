/*
 * Restores backed-up files from a server onto the device. For each category of pending file,
 * sorted largest first, it asks a SOAP service for a download link, downloads over HTTP into the
 * external cache directory (resuming a partial cache file with a Range request), then copies the
 * result to its hidden or thumbnail location, records it in the database and requests a media
 * scan. Control runs vRestoreFiles, vStartRestoringFiles, vStartDownloadForFile, initConnection
 * with oGetExpiryDownloadLinks, downloadFile, then bMoveFileToHiddenPath. Results pass between
 * these methods through shared fields rather than return values: eDownloadStatus,
 * enumGenerateExpiryLinks, restoredFilePhysicalPath, isFirstTime and the open oConnection. Setting
 * StopRestore ends the run at the next checkpoint.
 */
package com.obrono.gallery.Managers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.PhotoType;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.FileCacheUtility;
import com.obrono.gallery.Utility.G9FileGenerator;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.Utility.MediaScanner;
import com.obrono.gallery.subscribtion.PurchaseCheck;
import com.obrono.glock.R;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RestoreFilesManager
{
    private final String TAG = "RestoreFilesManager";
    private Context mContext;
    private String sDeviceID;
    private G9Utility oUtility;
    private String internalSdCardPath;
    private String externalSdCardPath;
    private G9SharedPreferences oSharedPreferences;
    private LockDBHandler dbHandler;
    private G9Log oG9Log;

    /**
     * Outcome of the most recent step. Every method below writes it, and vStartRestoringFiles
     * reads it to decide whether to retry, move on or stop. After vRestoreFiles returns, it holds
     * the result of the last file type processed.
     */
    public Enumeration.DownloadStatus eDownloadStatus;
    /**
     * Result of the last oGetExpiryDownloadLinks call; initConnection maps it onto
     * eDownloadStatus.
     */
    public Enumeration.GenerateExpiryLinks enumGenerateExpiryLinks;
    /**
     * Final location of a file that ended in Success, so the loop can media-scan it. It stays
     * empty when a file was skipped, which prevents a scan.
     */
    private String restoredFilePhysicalPath = "";
    /**
     * Whether the current link request is the first try. initConnection sets it false after a 403
     * and retries once, and sets it back to true whenever it ends.
     */
    private boolean isFirstTime = true;
    /**
     * Used only as the monitor for the timed waits between retries in vStartRestoringFiles.
     * Nothing in this class notifies it, so each wait runs to its timeout unless the thread is
     * interrupted.
     */
    private Object objSync = new Object();
    private int displayedPendingCount;
    /**
     * Opened by initConnection and read by vStartDownloadForFile and downloadFile; downloadFile
     * disconnects it and sets it to null after each download.
     */
    private HttpURLConnection oConnection = null;
    /**
     * 32 KiB read buffer used for each download.
     */
    private final int BUFFER_SIZE = 32768;
    /**
     * Checked before each file, before connecting and on each buffer read. Setting it true ends
     * the run with DownloadStoped and leaves any partial cache file, so the next run resumes from
     * that file's length.
     */
    public Boolean StopRestore = false;
    GSUtilities gsUtilities = new GSUtilities();

    public RestoreFilesManager(Context context, LockDBHandler dbhandler)
    {
        // The application context is kept so that this long-lived manager holds no reference to an
        // activity.
        mContext = context.getApplicationContext();
        oUtility = G9Utility.getInstance(mContext);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        dbHandler = dbhandler;
        oG9Log = new G9Log(getClass());
        sDeviceID = oUtility.getDeviceID();

        // The first storage path is treated as internal storage and the second as the SD card.
        // With no SD card, the internal path is used for both, so space checks always receive two
        // paths.
        ArrayList<String> MountsPaths = GSUtilities.GetStoragePaths();
        internalSdCardPath = MountsPaths.get(0);
        externalSdCardPath = MountsPaths.get(1);
        if (GSUtilities.isNullOrEmpty(externalSdCardPath))
        {
            externalSdCardPath = internalSdCardPath;
        }
    }

    /**
     * Downloads pending files from glock servers.
     * @param restoreMap map with keys the types of files to restore and values the list of files to be restored
     */
    public void vRestoreFiles(LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> restoreMap)
    {
        // Reset first, then overwritten by one branch: NetworkError when there is no connection,
        // the status set by a failing bCheckEnvironmentStateOK, or the result of the last file
        // type restored.
        eDownloadStatus = Enumeration.DownloadStatus.NotSet;

        // Only NotConnected blocks the restore; any other connection state lets it go ahead.
        if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected)
        {
            eDownloadStatus = Enumeration.DownloadStatus.NetworkError;
        }
        else if (bCheckEnvironmentStateOK(restoreMap))
        {
            // A LinkedHashMap keeps insertion order, so types are restored in the order the caller
            // added them. Each type runs even if the previous one ended with Expired or
            // NotEnoughSpace.
            for (Enumeration.PendingFilesType type : restoreMap.keySet())
            {
                vStartRestoringFiles(type, restoreMap.get(type));
            }
        }
    }

    /**
     * Returns true if there are files to restore and the external storage is mounted
     * @param restoreMap map with keys the types of files to check and values the list of files to check
     */
    private boolean bCheckEnvironmentStateOK(LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> restoreMap)
    {
        boolean isOK = true;

        if (restoreMap != null)
        {
            // Counts files across all types, so one non-empty list is enough to go on; for
            // example, an empty Photos list plus one Video file gives 1. A null map skips the
            // count and is judged on storage state alone.
            int filesCount = 0;
            for (Enumeration.PendingFilesType type : restoreMap.keySet())
            {
                filesCount += restoreMap.get(type).size();
            }

            if (filesCount == 0)
            {
                oG9Log.i(TAG + " : bCheckEnvironmentStateOK :: alFileInfo empty");
                eDownloadStatus = Enumeration.DownloadStatus.NotBackedUp;
                return false;
            }
        }

        String sState;
        sState = Environment.getExternalStorageState();

        // This runs after the count, so an empty map reports NotBackedUp even when storage is
        // unmounted.
        if (!sState.equals(Environment.MEDIA_MOUNTED))
        {
            oG9Log.i(TAG + " : bCheckEnvironmentStateOK :: MEDIA NOT MOUNTED");
            eDownloadStatus = Enumeration.DownloadStatus.MediaNotMounted;
            isOK = false;
        }

        return isOK;
    }

    /**
     * Start downloading files from the list of file info
     *
     * @param type the type of the files to restore
     * @param alFileInfo the files to restore
     */
    private void vStartRestoringFiles(Enumeration.PendingFilesType type, ArrayList<FileInfo> alFileInfo)
    {
        dbHandler.open();

        // Sort the file list from large to small size files
        Collections.sort(alFileInfo, new Comparator<FileInfo>()
        {
            @Override
            public int compare(FileInfo o1, FileInfo o2)
            {
                // Returns 1 when o1 is smaller, so larger files come first. Null entries sort
                // after all others, because a null o1 gives 1 and a null o2 keeps -1. Example:
                // sizes 10, 300, 50 sort to 300, 50, 10.
                int nReturn = -1;

                if (o1 != null && o2 != null)
                {
                    if (o1.getFileSize() == o2.getFileSize())
                    {
                        nReturn = 0;
                    }
                    else if (o1.getFileSize() < o2.getFileSize())
                    {
                        nReturn = 1;
                    }
                }
                else if (o1 == null)
                {
                    nReturn = 1;
                }

                return nReturn;
            }
        });

        int nFilesCount = alFileInfo.size();
        // Counts failures and is reset only on Success. A file that keeps failing is tried four
        // times (the count reaches 4, which passes 3), and then the rest of this type is
        // abandoned.
        int nDownloadFileAttemps = 0;

        oG9Log.i(TAG + " : vStartRestoringFiles :: nFilesCount = " + nFilesCount);
        Log.i(TAG, " : vStartRestoringFiles :: nFilesCount = " + nFilesCount);
        for (int nIndex = 0; nIndex < nFilesCount; nIndex++)
        {
            // Checked before each file, so a stop request takes effect between files.
            if (StopRestore)
            {
                eDownloadStatus = Enumeration.DownloadStatus.DownloadStoped;
                return;
            }
            if (nDownloadFileAttemps > 3)
            {
                break;
            }
            // Cleared so the switch below sees only this file's result, not the previous file's.
            eDownloadStatus = Enumeration.DownloadStatus.NotSet;
            try
            {
                // Number of files left, including this one. With 5 files, index 0 reports 5 and
                // index 4 reports 1. A retry reports the same count again because the index was
                // stepped back.
                String PendingCount = String.valueOf(nFilesCount - nIndex);

                // Video thumbnails are restored without UI progress broadcasts.
                if (type != Enumeration.PendingFilesType.VideoThumbs)
                {
                    GSUtilities.sendLocalBroadcast(mContext, "com.obrono.glock.UpdateUI", Enumeration.broadcastStatus.RestoringFile, PendingCount);
                }

                vStartDownloadForFile(alFileInfo.get(nIndex), nIndex);

                // Retry cases step nIndex back, so the loop increment lands on the same file
                // again; NetworkError waits 1.5 s instead of 1 s. Statuses with no case here, such
                // as Expired or DownloadStoped, go straight to the checks after the switch.
                switch (eDownloadStatus)
                {
                    case EOF:
                    case NotSet:
                    case GeneralError:
                        synchronized (objSync)
                        {
                            nDownloadFileAttemps++;
                            nIndex--;
                            objSync.wait(1000);
                        }
                        break;
                    case NetworkError:
                        synchronized (objSync)
                        {
                            nDownloadFileAttemps++;
                            nIndex--;
                            objSync.wait(1500);
                        }
                        break;
                    case NotEnoughSpace:
                    {
                        // After the toast, the check below ends this type's loop.
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.notification_content_there_is_not_available_storage), Toast.LENGTH_SHORT).show();
                    }
                    break;

                    case Success:
                        // Success clears the failure count. restoredFilePhysicalPath is empty when
                        // the file was skipped, for example when the link was reported as not
                        // existing, so no scan runs then.
                        nDownloadFileAttemps = 0;

                        if (!GSUtilities.isNullOrEmpty(restoredFilePhysicalPath))
                        {
                            //scan phone for new file if exists
                            MediaScanner oMediaScanner = new MediaScanner(mContext, null);
                            oMediaScanner.scan(restoredFilePhysicalPath);
                        }

                        break;
                }// End Switch-Case
            }
            catch (InterruptedException ie)
            {
                // No need to handle an error in the case of
                // thread sleep exception
                nDownloadFileAttemps++;
            }
            catch (Exception e)
            {
                // Any other exception counts as a failure without stepping the index back, so the
                // loop moves on to the next file with the count still raised.
                oG9Log.i(TAG + " : vStartRestoringFiles : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
                nDownloadFileAttemps++;
            }

            // Expired and NotEnoughSpace end this type at once, skipping its remaining files.
            if (eDownloadStatus == Enumeration.DownloadStatus.Expired || eDownloadStatus == Enumeration.DownloadStatus.NotEnoughSpace)
            {
                break;
            }
        }

        // Only these three statuses remain as the type's result; any other status left by the last
        // step, such as Success, Expired, NotEnoughSpace or EOF, is reported as
        // RestoreJobCompleted.
        if (eDownloadStatus != Enumeration.DownloadStatus.NetworkError &&
            eDownloadStatus != Enumeration.DownloadStatus.NotSet &&
            eDownloadStatus != Enumeration.DownloadStatus.GeneralError)
        {
            eDownloadStatus = Enumeration.DownloadStatus.RestoreJobCompleted;
        }

        // Releases a connection that a download step left open before reaching downloadFile, such
        // as after a 404 response.
        if (oConnection != null)
        {
            oConnection.disconnect();
        }
    }

    /**
     * Downloads the file described by the given file info
     * @param oFileInfo the file to download
     * @param nFileOrder the index of the file in the restore list
     */
    private void vStartDownloadForFile(FileInfo oFileInfo, int nFileOrder)
    {
        oG9Log.i(TAG + " : vStartDownloadForFile :: Start File Index #" + nFileOrder);
        // Cleared so the loop scans only a file that this call actually placed.
        restoredFilePhysicalPath = "";

        String sFileStorageLocation = "";
        long lFileDownloadStartByte = 0;

        try
        {
            // The decoded name holds a storage marker in its first character (1 internal, 2
            // external), a type code in characters 2–3, and the path from index 4 onward. The path
            // may be followed by a *M suffix, as in the example below.
            String sFilePath = GSUtilities.sDecodeBase64(oFileInfo.getFileNameBase64());

            // sFilePath here is the physical path
            sFilePath = GSUtilities.replaceStoragePathWithVariable(sFilePath, false);
            oG9Log.i(TAG + " : vStartDownloadForFile :  Start : FilePath = " + sFilePath);

            {
                // A first character other than 1 or 2 leaves the phone-memory flag unchanged and
                // the storage prefix empty.
                if (sFilePath.startsWith("1"))
                {
                    oFileInfo.setIsPhoneMemory(true);
                    sFileStorageLocation = "$InternalStorage$";

                }
                else if (sFilePath.startsWith("2"))
                {
                    oFileInfo.setIsPhoneMemory(false);
                    sFileStorageLocation = "$ExternalStorage$";
                }

                String sFileNameBase64 = sFilePath.substring(4); // /storage/sdcard0/DCIM/image.png*M{297~65790222~java.lang.String}*DLLPSS*SS~F=image.png
                sFileNameBase64 = GSUtilities.replaceStoragePathWithVariable(sFileNameBase64, false);

                // Find the index of *M
                int nIndexOfStartWithBrace = sFileNameBase64.indexOf("*M");

                // Everything from *M onward is metadata and is dropped; without *M, the whole
                // remainder is kept as the path.
                if (nIndexOfStartWithBrace != -1)
                {
                    sFileNameBase64 = sFileNameBase64.substring(0, nIndexOfStartWithBrace);
                    sFileNameBase64 = GSUtilities.replaceStoragePathWithVariable(sFileNameBase64, false);
                }

                String finalPath = "" + sFileNameBase64;
                oFileInfo.setPhysicalFilePath(finalPath);
                // FilePath keeps the storage placeholder in front of the physical path; the parent
                // and folder values below are cut from it.
                oFileInfo.setFilePath(sFileStorageLocation + finalPath);
                {
                    String indexOfType = sFilePath.substring(2, 4);
                    indexOfType = GSUtilities.replaceStoragePathWithVariable(indexOfType, false);
                    // Codes 50 and 70 select Photos and Video; any other code leaves the file type
                    // as it was.
                    switch (indexOfType)
                    {
                        case "50":
                            oFileInfo.setFileType(Enumeration.FolderQueryType.Photos.ordinal());
                            break;
                        case "70":
                            oFileInfo.setFileType(Enumeration.FolderQueryType.Video.ordinal());
                            break;
                    }
                }

                // When the replaced text ends in /DCIM/Camera, the name kept is Camera. For a file
                // at the top level, the empty text becomes 0/, which the two substring calls
                // reduce to an empty name.
                String sFileParent = oFileInfo.getFilePath().substring(0, oFileInfo.getFilePath().lastIndexOf('/'));
                sFileParent = GSUtilities.replaceStoragePathWithVariable(sFileParent, true);

                if (sFileParent.isEmpty())
                {
                    sFileParent = "0/";
                }

                // Video cache files leave the parent unset and, below, use FilePath itself as
                // their hidden path.
                if (!GSUtilities.isVideoCacheFile(oFileInfo.getFilePath()))
                {
                    oFileInfo.setFileParent(sFileParent.substring(sFileParent.lastIndexOf('/')).substring(1));
                }
                oFileInfo.setFolderFullPath(oFileInfo.getFilePath().substring(0, oFileInfo.getFilePath().lastIndexOf('/')));

                // Downloads go first to the external cache directory under the same relative path,
                // and are moved to their final place only once complete.
                String sMemoryPath = getCacheDirs();

                File oFile = new File(sMemoryPath + GSUtilities.replaceStoragePathWithVariable(oFileInfo.getPhysicalFilePath(), false));
                // Creates the cache subfolders so the output stream in downloadFile can open the
                // file.
                oFile.getParentFile().mkdirs();

                if (!GSUtilities.isVideoCacheFile(oFileInfo.getFilePath()))
                {
                    // Makes sure the .GLock folder exists on internal storage before a hidden path
                    // is computed for the file.
                    String sHiddenPath = internalSdCardPath + "/.GLock";
                    File path = new File(sHiddenPath);
                    if (!path.exists() || !path.isDirectory())
                    {
                        path.mkdir();
                    }

                    oFileInfo.setFileHiddenPath(oUtility.GetFileHiddenPath(oFileInfo.getPhysicalFilePath(), oFileInfo.getFileSize()));
                }
                else
                {
                    oFileInfo.setFileHiddenPath(oFileInfo.getFilePath());
                }

                if (StopRestore)
                {
                    eDownloadStatus = Enumeration.DownloadStatus.DownloadStoped;
                    return;
                }

                // A non-empty cached copy counts as finished when its length matches the expected
                // size or its modification time matches; it is then moved without a download.
                // Otherwise it counts as partial, and its length becomes the resume offset.
                // Example: 3 MB cached of 5 MB expected resumes at byte 3145728.
                if (oFile.exists() && oFile.length() != 0 && !GSUtilities.isVideoCacheFile(oFileInfo.getFilePath()))
                {
                    oG9Log.i(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist in cache of size " + oFile.length());

                    if (oFile.length() == oFileInfo.getFileSize() || oFile.lastModified() == oFileInfo.getLastDateModified())
                    {
                        oG9Log.i(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist cache, I am just moving it");
                        bMoveFileToHiddenPath(oFile.getPath(), oFileInfo, oFileInfo.getFileSize());
                        eDownloadStatus = Enumeration.DownloadStatus.Success;

                        return;
                    }
                    else
                    {
                        oG9Log.i(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist cache, Resume Restore at " + oFile.length());
                        lFileDownloadStartByte = oFile.length();
                    }
                }

                File oFileInternalStorage = new File(oFileInfo.getFileHiddenPath());

                // if the file exist the desired size then set the status Success and continue to the next file
                if (oFileInternalStorage.exists() && oFileInternalStorage.length() == oFileInfo.getFileSize() && !GSUtilities.isVideoCacheFile(oFileInfo.getFilePath()))
                {
                    oG9Log.i(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist in SD-CARD no need to download");
                    eDownloadStatus = Enumeration.DownloadStatus.Success;
                    restoredFilePhysicalPath = oFileInternalStorage.getAbsolutePath();
                    // The file already in place is recorded again in the hidden-files table and
                    // reported as the restored path, so it is still media-scanned.
                    dbHandler.vAddFile(oFileInfo, LockDBHandler.TableType.HIDDENFILES, true);
                    return;
                }

                if (StopRestore)
                {
                    eDownloadStatus = Enumeration.DownloadStatus.DownloadStoped;
                    return;
                }

                // initConnection sets eDownloadStatus itself whenever it returns false, so this
                // method just returns.
                if (!initConnection(oFileInfo, lFileDownloadStartByte))
                {
                    return;
                }

                // Check for enough space after you get the live link
                if (oFileInfo.getFileSize() == 0)
                {
                    // A zero size is read from the link itself; see getSizeFromExpiryLink.
                    getSizeFromExpiryLink(oFileInfo);
                }
                // Converts the content length from bytes to megabytes, so 5242880 bytes gives 5.0.
                // On a resumed request, this covers only the remaining bytes.
                if (!GSUtilities.bHasAvailableSize((oConnection.getContentLength() / (1024 * 1024 * 1.0)), true, internalSdCardPath, externalSdCardPath))
                {
                    oConnection.disconnect();
                    eDownloadStatus = Enumeration.DownloadStatus.NotEnoughSpace;
                    return;
                }

                // downloadFile sets the final status and, on success, moves the file.
                downloadFile(oFile, oFileInfo);
                oG9Log.i(TAG + " : vStartDownloadForFile :: End");
            }
        }
        catch (MalformedURLException e)
        {
            // MalformedURLException is caught before IOException because it is a subclass. A bad
            // link is a general error retried after 1 s; any other IOException here is a network
            // error retried after 1.5 s.
            oG9Log.i(TAG + " : vStartDownloadForFile : MalformedURLException : " + oUtility.getErrorMessage(this.getClass(), e));
            eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
        }
        catch (IOException e)
        {
            oG9Log.i(TAG + " : vStartDownloadForFile : IOException : " + oUtility.getErrorMessage(this.getClass(), e));
            eDownloadStatus = Enumeration.DownloadStatus.NetworkError;
        }
    }


    private String getCacheDirs()
    {
        // Root of the download cache; the file's physical path is appended to it.
        return GSUtilities.getExternalCacheDir(mContext);
    }

    /**
     * Fetches a fresh link for the file and opens a GET on it, returning true only when the
     * response can be read. On false, eDownloadStatus already holds the outcome. A 404 on the
     * first try is a general error, and a 403 or 404 on the retry is treated as Success, so the
     * file is skipped.
     */
    private boolean initConnection(FileInfo oFileInfo, long lFileDownloadStartByte) throws IOException
    {
        oG9Log.i(TAG + " : initConnection : start");
        URL oUrl;
        oFileInfo = oGetExpiryDownloadLinks(oFileInfo);

        // Success, and any value not listed here, goes on to open the connection.
        switch (enumGenerateExpiryLinks)
        {
            case NotExist:
            {
                // NotExist is reported as Success, so the loop moves on without a retry and, with
                // the path left empty, without a scan.
                eDownloadStatus = Enumeration.DownloadStatus.Success;
                return false;
            }
            case Expired:
            {
                eDownloadStatus = Enumeration.DownloadStatus.Expired;
                // isFirstTime is reset on each failure so the next request starts with its one 403
                // retry available.
                isFirstTime = true;
                return false;
            }
            case NotConnected:
            {
                eDownloadStatus = Enumeration.DownloadStatus.NetworkError;
                isFirstTime = true;
                return false;
            }
            case GeneralError:
            case Failed:
            case SOAPError:
            case TargetIsEmpty:
            case XMLParsingError:
            {
                eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
                isFirstTime = true;
                return false;
            }
        }
        if (StopRestore)
        {
            eDownloadStatus = Enumeration.DownloadStatus.DownloadStoped;
            return false;
        }
        oUrl = new URL(oFileInfo.getExpiryLink());

        oConnection = (HttpURLConnection) oUrl.openConnection();
        oConnection.setRequestMethod("GET");
        oConnection.setRequestProperty("Connection", "Keep-Alive");

        if (lFileDownloadStartByte != 0)
        {
            // Asks only for bytes not yet cached; a start of 1048576 sends bytes=1048576-.
            // downloadFile appends these bytes to the cache file.
            oConnection.setRequestProperty("Range", String.format("bytes=%1$d-", lFileDownloadStartByte));
        }

        oConnection.connect();

        int nHttpStatus = oConnection.getResponseCode();
        String sHttpStatus = oConnection.getResponseMessage();
        oG9Log.i(TAG + " : initConnection : nHttpStatus= " + nHttpStatus + ", sHttpStatus= " + sHttpStatus);

        // Checked before the 403 branch, so a first-try 404 fails at once instead of being
        // retried.
        if (isFirstTime && nHttpStatus == 404)
        {
            eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
            return false;
        }
        if (!isFirstTime && (nHttpStatus == 404 || nHttpStatus == 403))
        {
            eDownloadStatus = Enumeration.DownloadStatus.Success;
            isFirstTime = true;
            return false;
        }
        // On the first 403, this marks the retry, closes the connection and calls itself once; the
        // nested call requests a new link before connecting.
        if (nHttpStatus == 403)
        {
            isFirstTime = false;
            oConnection.disconnect();

            return initConnection(oFileInfo, lFileDownloadStartByte);

        }
        // Any status other than 403 and 404 is accepted; downloadFile reads the body.
        isFirstTime = true;
        return true;
    }

    private void getSizeFromExpiryLink(FileInfo oFileInfo)
    {
        // The query string is cut off, and the digits after the last %2AS marker are parsed, so a
        // link ending in name%2AS2048?sig=x gives 2048. Any parse error is swallowed and the size
        // stays as it was.
        try
        {
            String url = oFileInfo.getExpiryLink();
            int index = url.indexOf("?");
            if (index != -1)
            {
                url = url.substring(0, index);
                String regix = "%2AS";
                int nIndexOfRegix = url.lastIndexOf(regix);
                if (nIndexOfRegix != -1)
                {
                    long lFileSize = Long.valueOf(url.substring(nIndexOfRegix + regix.length(), url.length()));
                    oFileInfo.setFileSize(lFileSize);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    private void bMoveFileToHiddenPath(String sFileSourcePath, FileInfo oFileInfo, long lOrignalFileSize)
    {
        // The copy happens only when the source length equals lOrignalFileSize, and the source is
        // deleted in every branch, whether or not it was copied. For video cache links, the
        // destination is the large-thumbnail location instead of the hidden path.
        oG9Log.i(TAG + " : bMoveFileToHiddenPath :: Start");
        File sourceFile;
        File destinationFile = null;

        if (oFileInfo.getExpiryLink() != null)
        {
            String strFileLink = oFileInfo.getExpiryLink();

            if (GSUtilities.isVideoCacheFile(strFileLink))
            {
                // The server path is the part from .glock/ up to the query string. The original
                // name is that path without its final .jpg, and its size and modification date
                // come from extractCacheFileInfo.
                int startIndex = strFileLink.indexOf(".glock/");
                strFileLink = strFileLink.substring(startIndex);

                int endIndex = strFileLink.indexOf("?");
                strFileLink = strFileLink.substring(0, endIndex);

                String filePathFromServer = strFileLink;
                //get initial file name and path
                String originalFileFullName = filePathFromServer.substring(0, filePathFromServer.lastIndexOf(".jpg"));
                HashMap<String, String> originalFileInfoMap = GSUtilities.extractCacheFileInfo(filePathFromServer);
                long fileSize = Long.valueOf(originalFileInfoMap.get("fileSize"));
                long lastModified = Long.valueOf(originalFileInfoMap.get("modificationDate"));
                // This file serves only to build the G9File and its FileInfo; the destination is
                // replaced with the large-thumbnail location below.
                destinationFile = new File(GSUtilities.getStoragePaths().get(0) + "/" + originalFileFullName);

                G9File oFile = G9FileGenerator.getInstance(mContext).generate(destinationFile.getPath());
                oFile.setLastDateModified(lastModified + "");
                oFile.setFileLength(fileSize);

                FileInfo mThumbFileInfo = new FileInfo(oFile.getName(), oFile.getPath(), "", oFile.length(), oFile.lastModified(), "0");

                mThumbFileInfo.setFileAbsolutePath(oFile.getPath());
                mThumbFileInfo.setFileHiddenPath(oFile.getPath());
                String fileFolderTypeOnServer = "/" + G9Utility.getInstance(mContext).sAppendFolderTypeAccordingToExt(true,
                        GSUtilities.sGetFileExtension(mThumbFileInfo.getFilePath().substring(0, mThumbFileInfo.getFilePath().lastIndexOf("_"))), false);

                mThumbFileInfo.generateFileNameBase64(fileFolderTypeOnServer, true, GSUtilities.getSdcardPath(), (String) GSUtilities.getStoragePaths().get(0));

                // exact path of the large thumb
                destinationFile = FileCacheUtility.getInstance(mContext).getUriThumb(oFile, PhotoType.LARGE);
            }

        }
        else
        {
            // restore the upper case DCIM folder name in the hidden path
            String strFileHiddenPath = oFileInfo.getFileHiddenPath().replace("dcim", "DCIM");
            destinationFile = new File(strFileHiddenPath);
        }
        if (destinationFile == null)
        {
            // A link that is not a video cache file leaves destinationFile null, so it also falls
            // back to the hidden path with DCIM restored.
            String strFileHiddenPath = oFileInfo.getFileHiddenPath().replace("dcim", "DCIM");
            destinationFile = new File(strFileHiddenPath);
        }
        // Set before the copy whatever its outcome; the loop scans it when the status is Success.
        restoredFilePhysicalPath = destinationFile.getPath();

        //if the destination folder does not exists then create all folders
        File fPath = destinationFile.getParentFile();
        if (!fPath.exists() || !fPath.isDirectory())
        {
            fPath.mkdirs();
        }

        sourceFile = new File(sFileSourcePath);

        // For example, with 1000 bytes expected, a 999-byte cache file is deleted and nothing is
        // copied.
        if (sourceFile.length() == lOrignalFileSize)
        {
            oG9Log.i(TAG + " : bMoveFileToOriginalPath :: Preparing copying file");
            oG9Log.i(TAG + " : bMoveFileToOriginalPath :: sourceFile = " + sourceFile.getPath());
            oG9Log.i(TAG + " : bMoveFileToOriginalPath :: destinationFile = " + destinationFile.getPath());
            if (oUtility.copyFile(sourceFile, destinationFile))
            {
                oG9Log.i(TAG + " : bMoveFileToOriginalPath :: copyFile :: Successful");

                oUtility.vDeleteFile(sourceFile);
                oFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
                if (!GSUtilities.isVideoCacheFile(destinationFile.getPath()))
                {
                    // Restores the original modification time and records the file in the
                    // hidden-files table; thumbnail copies skip both steps.
                    destinationFile.setLastModified(oFileInfo.getLastDateModified());
                    // Store the size without the 11 extra bytes
                    oFileInfo.setFileSize(oFileInfo.getFileSize() - 11);
                    dbHandler.vAddFile(oFileInfo, LockDBHandler.TableType.HIDDENFILES, true);
                }
            }
            else
            {
                oG9Log.i(TAG + " : bMoveFileToOriginalPath :: copyFile :: Failed : deleting cache file");
                oUtility.vDeleteFile(sourceFile);
            }
        }
        else
        {
            oG9Log.i(TAG + " : bMoveFileToOriginalPath :: Orignal file does not equal the downloaded file : deleting cache file");
            oUtility.vDeleteFile(sourceFile);
        }
        oG9Log.i(TAG + " : bMoveFileToOriginalPath :: End");

    }

    /**
     * Downloads the content of the open connection to oFile
     *
     * @param oFile the file to append the downloaded data to
     * @param oFileInfo the file being downloaded
     * @return true if the downloaded is complete
     */
    private boolean downloadFile(File oFile, FileInfo oFileInfo)
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int nBytesRead;
        int nIterateCount;

        FileOutputStream oOutputStream = null;
        InputStream oInputStream = null;


        try
        {
            // Opened in append mode, so a resumed response lands after the bytes already cached.
            oOutputStream = new FileOutputStream(oFile, true);
            oInputStream = new DataInputStream(oConnection.getInputStream());

            nIterateCount = 0;
            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes also ends
            // it.
            while ((nBytesRead = oInputStream.read(buffer)) > 0)
            {
                if (StopRestore)
                {
                    // A stop leaves the partial cache file in place; finally still closes the
                    // streams and the connection.
                    eDownloadStatus = Enumeration.DownloadStatus.DownloadStoped;
                    return false;
                }
                if (nIterateCount == 15)
                {
                    nIterateCount = 0;
                }

                oOutputStream.write(buffer, 0, nBytesRead);
                nIterateCount++;
            }

            oOutputStream.flush();
            eDownloadStatus = Enumeration.DownloadStatus.Success;
            oG9Log.i(TAG + " : downloadFile : End : eDownloadStatus= Success, FileName = " + oFileInfo.getFileName());
        }

        catch (Exception oException)
        {
            // EOFException and FileNotFoundException are tested before IOException because both
            // are its subclasses. EOF and GeneralError are retried after 1 s, NetworkError after
            // 1.5 s.
            if (oException instanceof EOFException)
            {
                eDownloadStatus = Enumeration.DownloadStatus.EOF;
            }
            else if (oException instanceof FileNotFoundException)
            {
                eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
            }
            else if (oException instanceof IOException)
            {
                eDownloadStatus = Enumeration.DownloadStatus.NetworkError;
            }
            else
            {
                eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
            }
            oG9Log.i(TAG + " : downloadFile : Exception : " + oUtility.getErrorMessage(this.getClass(), oException));
            return false;
        }

        finally
        {
            GSUtilities.closeRes(oInputStream);
            GSUtilities.closeRes(oOutputStream);

            // The move runs only after both streams are closed, so the copy reads the complete,
            // flushed cache file.
            if (eDownloadStatus == Enumeration.DownloadStatus.Success)
            {
                bMoveFileToHiddenPath(oFile.getPath(), oFileInfo, oFileInfo.getFileSize());
            }

            if (oConnection != null)
            {
                oConnection.disconnect();
                // Set to null so the end-of-type disconnect in vStartRestoringFiles does not act
                // on it again.
                oConnection = null;
            }
        }

        return true;
    }

    /**
     * Asks the GenerateExpiryDownloadLinks SOAP method for a link for one file, stores it on that
     * FileInfo and returns the same object. The outcome goes to enumGenerateExpiryLinks, which
     * starts as GeneralError so that any path not reaching a known case reports that.
     */
    public FileInfo oGetExpiryDownloadLinks(FileInfo oFilesToGenerate)
    {
        String method = "GenerateExpiryDownloadLinks";
        String TAG_METHOD = TAG + " : oGetExpiryDownloadLinks";
        String targetNamespacesUrl = oUtility.getTargetNS(method);

        oG9Log.i(TAG_METHOD + " : Start....");
        enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;

        SoapObject oSoapRequest = null;
        SoapSerializationEnvelope oSoapEnvelope;
        SoapObject oSoapObjectResult;

        try
        {
            oSoapRequest = oUtility.getSoapObjectWithoutDeviceID(method);
            oSoapRequest.addProperty("authDeviceID", sDeviceID);
            // Pass build version to web service
            oSoapRequest.addProperty("buildNumber", "5.2.20");

            SoapObject propertyPathes = new SoapObject("Genie9", "keys");
            SoapObject propertyFileSizes = new SoapObject("Genie9", "fileSizes");
            SoapObject propertyFileModificationDate = new SoapObject("Genie9", "modificationDate");
            SoapObject propertyIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");

            // The key is the file's device id and base64 name joined by a bar. Size and
            // modification date go in separate arrays at the same position.
            String sGenerateDownloadLinkValue = oFilesToGenerate.getDeviceId() + "|" + oFilesToGenerate.getFileNameBase64();

            // Use this condition to control if you issue this API call case sensitive or false
            boolean bCaseSensitive = false;
            propertyPathes.addProperty("string", sGenerateDownloadLinkValue);
            propertyIgnoreCaseSensitive.addProperty("boolean", bCaseSensitive);
            propertyFileSizes.addProperty("string", oFilesToGenerate.getFileSize());
            propertyFileModificationDate.addProperty("string", oFilesToGenerate.getLastDateModified());

            oSoapRequest.addSoapObject(propertyPathes);
            oSoapRequest.addSoapObject(propertyFileSizes);
            oSoapRequest.addSoapObject(propertyFileModificationDate);
            oSoapRequest.addSoapObject(propertyIgnoreCaseSensitive);

            oSoapEnvelope = oUtility.getSoapEnvelope(oSoapRequest);

            HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext);

            androidHttpTransport.call(targetNamespacesUrl, oSoapEnvelope);

            // Pass the generated response to the result object.
            oSoapObjectResult = (SoapObject) oSoapEnvelope.getResponse();

            if (oSoapObjectResult == null)
            {
                // A null response is reported as SOAPError, which initConnection treats as a
                // general error.
                enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
            }
            else
            {
                // Get the error code
                int nErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                // Property 0 holds the numeric error code; a non-numeric value throws and is
                // reported as GeneralError by the last catch.
                oG9Log.i(TAG_METHOD + " : ErrorCode = " + nErrorCode);
                Log.e("ErrorCodeErrorCode", "ErrorCode = " + nErrorCode);
                // Only 0, 1036, and 1020 with the stored isExpired flag set change
                // enumGenerateExpiryLinks. Any other code keeps GeneralError, set at the start of this call.
                switch (nErrorCode)
                {
                    case 0:
                        enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Success;
                        SoapObject oInnerSoapObject = (SoapObject) oSoapObjectResult.getProperty(1);

                        oG9Log.i(TAG_METHOD + " : Number of recieved Links: " + oInnerSoapObject.getPropertyCount());

                        String sExpiryLink;

                        // Every returned link is written to the same FileInfo, so if several come
                        // back, the last one wins.
                        for (int nIndex = 0; nIndex < oInnerSoapObject.getPropertyCount(); nIndex++)
                        {
                            try
                            {
                                sExpiryLink = oInnerSoapObject.getPropertyAsString(nIndex);
                            }
                            catch (Exception ex)
                            {
                                // A property that cannot be read as a plain string is converted
                                // with toString instead.
                                sExpiryLink = oInnerSoapObject.getProperty(nIndex).toString();
                            }

                            oFilesToGenerate.setExpiryLink(sExpiryLink);

                            oG9Log.i(TAG_METHOD + " : " + nIndex + " : " + sExpiryLink + " | " + oFilesToGenerate.getFileName());
                        }

                        break;

                    case 1020:
                        oG9Log.i(TAG_METHOD + " : AccountExpired :: Checking Purchase");
                        PurchaseCheck purchaseCheck = new PurchaseCheck(mContext);
                        purchaseCheck.QueryPurchases(true);
                        // The stored isExpired flag is read right after the purchase query. When
                        // it is false, the status stays GeneralError.
                        if (oSharedPreferences.GetBooleanPreferences("isExpired", false))
                        {
                            enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Expired;
                        }
                        break;
                    case 1036:
                        enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotExist;
                        break;
                    default:
                        break;
                }
            } // End else
        }
        catch (SoapFault oSoapFault)
        {
            oG9Log.i(TAG_METHOD + " : SoapFault :" + oUtility.getErrorMessage(this.getClass(), oSoapFault));
            enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
        }
        catch (XmlPullParserException oXmlPullParserException)
        {
            oG9Log.i(TAG_METHOD + " : XmlPullParserException :" + oUtility.getErrorMessage(this.getClass(), oXmlPullParserException));
            enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.XMLParsingError;
        }
        catch (IOException oIOException)
        {
            oG9Log.i(TAG_METHOD + " : IOException :" + oUtility.getErrorMessage(this.getClass(), oIOException));
            // Any other IOException becomes NotConnected, which initConnection turns into
            // NetworkError.
            enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
        }

        catch (Exception oException)
        {
            oG9Log.i(TAG_METHOD + " : Exception :" + oUtility.getErrorMessage(this.getClass(), oException));
            enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;
        }

        return oFilesToGenerate;
    }
}
