/*
 * Uploads files queued in a local pending-upload table to a server in 5 MiB chunks, running as an
 * IntentService on its worker thread. onHandleIntent registers a stop receiver and calls
 * vUploadData, which checks the backup preconditions, holds a partial wake lock, fills the request
 * map shared with the UploadManager, and passes each file-type group to uploadFiles. uploadFiles
 * resumes each file from its stored chunk count and upload ID, saves progress after every accepted
 * chunk, and retries or gives up according to the result code left in the manager's eMessage.
 * doFinalizeBackup turns that one shared result into a UI broadcast and a notification, then
 * releases the wake lock and stops the service. A local stop broadcast sets volatile flags that
 * the chunk loop checks.
 */
package com.obrono.gallery.GService;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Managers.G9NotificationManager;
import com.obrono.gallery.Managers.UploadManager;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.Enumeration.ErrorMessage;
import com.obrono.gallery.Utility.Enumeration.PendingFilesType;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.Utility.LockDBHandler.TableType;
import com.obrono.gallery.Utility.PendingTransactions;
import com.obrono.gallery.subscribtion.PurchaseCheck;
import com.obrono.glock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Started-only service: IntentService queues incoming intents and runs onHandleIntent for each one
 * in turn on a single background thread, so uploadFiles never runs concurrently with itself.
 */
public class UploadService extends IntentService {

    private final String TAG = "UploadService";

    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    private G9NotificationManager oG9NotificationManager;
    private UploadManager oUploadManager;
    private G9Log oG9Log;

    private PowerManager.WakeLock oWakeLock;
    private LockDBHandler dbHandler;
    private static final int MAX_FILES_SET_COUNT_PER_CHUNK = 50;
    private static final long MAX_FILES_SET_SIZE_PER_CHUNK = 2 * 1024 * 1024; // 2MB
    /**
     * Size of every chunk except the last, 5 * 1024 * 1024 = 5242880 bytes; chunk offsets are
     * multiples of it and getNumberOfIteration divides by it.
     */
    private static final long MAX_BUFFER_SIZE = 5 * 1024 * 1024; // 5MB chunks
    /**
     * Volatile because the stop receiver writes it on the main thread while the upload loop reads
     * it on the worker thread; vUploadData resets it to false at the start of each run.
     */
    private volatile boolean StopUpload = false;
    private PendingTransactions oPendingTransactions;

    /**
     * The name passed to super becomes the name of the IntentService worker thread.
     */
    public UploadService() {
        super(UploadService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only does work through
        // startService intents.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Registered before the upload starts so a stop broadcast can reach the receiver while
        // chunks are being sent; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(UploadService.this).registerReceiver(mMessageReceiver, new IntentFilter("com.obrono.glock.StopBackup"));
        try {
            vUploadData();
            // Runs after vUploadData returns; vUploadData catches its own exceptions, so an upload
            // failure does not skip this step.
            oPendingTransactions.HandlePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        oSharedPreferences = G9SharedPreferences.getInstance(UploadService.this);
        oG9Log = new G9Log(getClass());
        oUtility = G9Utility.getInstance(UploadService.this);
        oUploadManager = new UploadManager(UploadService.this);
        oG9NotificationManager = new G9NotificationManager(this);
        // A partial wake lock keeps the CPU running with the screen off; it is only acquired once
        // allowBackup passes, and doFinalizeBackup releases it.
        oWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadService");
        dbHandler = new LockDBHandler(getApplicationContext(), "GLockDB");
        oPendingTransactions = new PendingTransactions(this);
    }

    private void vUploadData() {
        try {
            oG9Log.i(TAG + " : vUploadData Start ");
            // The database is opened before allowBackup, so doFinalizeBackup can still count
            // pending rows even when the run is refused.
            dbHandler.open();
            StopUpload = false;
            // A refusal returns early, but the finally block still runs doFinalizeBackup, which
            // reports the NotSet or NetworkError code that allowBackup stored.
            if (!allowBackup()) {
                /* Backup not allowed */
                oG9Log.i(TAG + " : vUploadData : not Allowed to backup");
                return;
            }

            /* Allowed to backup so make sure we have wake lock */
            handleWakeLock(true);

            // Pending files grouped by type; iterating the LinkedHashMap keeps the groups in the
            // order the database handler inserted them.
            LinkedHashMap<PendingFilesType, ArrayList<FileInfo>> allPendingUpload = dbHandler.getPendingUpload(); //get PendingUpload From The DataBase...

            // One timestamp is used for the whole run: it is sent as TimeStamp and is also an
            // input to the Password value, so both must come from the same call.
            String sTimeStamp = GSUtilities.sGetCurrentTimeStamp();
            String sGUID = oUtility.requestGuid();
            String sDeviceID = oUtility.getDeviceID();
            String sUserPassword = oSharedPreferences.GetStringPreferences("password", "");

            // A new map on each run, so keys left over from an earlier run are dropped. The
            // request keys set here stay the same for every chunk, while uploadFiles overwrites
            // the per-file and per-chunk keys in place before each request.
            oUploadManager.hmUploadSettings = new HashMap<String, String>();
            oUploadManager.hmUploadSettings.put("Guid", sGUID);
            oUploadManager.hmUploadSettings.put("Password", GSUtilities.sGetUserPassword(sGUID, sUserPassword, sTimeStamp));
            oUploadManager.hmUploadSettings.put("TimeStamp", sTimeStamp);
            oUploadManager.hmUploadSettings.put("DeviceID", sDeviceID);
            oUploadManager.hmUploadSettings.put("buildNumber", "5.2.20");

            for (PendingFilesType type : allPendingUpload.keySet()) {
                ArrayList<FileInfo> FileInfoList = allPendingUpload.get(type);
                uploadFiles(type, FileInfoList);
            }
        } catch (Exception e) {
            // A NetworkError already set is kept so the final report still shows a connectivity
            // problem; any other exception is reported as GeneralError.
            if (oUploadManager != null && oUploadManager.eMessage != ErrorMessage.NetworkError) {
                oUploadManager.eMessage = ErrorMessage.GeneralError;
            }
            oG9Log.i(TAG + " : vUploadData : " + oUtility.getErrorMessage(getClass(), e));
        } finally {
            doFinalizeBackup();
        }
    }

    /**
     * Sends every file in one type group chunk by chunk. The outcome of each request is read from
     * oUploadManager.eMessage, and the last value left there is what doFinalizeBackup reports.
     * nAttemptsNumber counts failed requests for the current file and is reset to zero only after
     * a success, so five failures between successes give up on that file.
     */
    private void uploadFiles(PendingFilesType type, ArrayList<FileInfo> files) throws InterruptedException {
        oG9Log.i(TAG + " : vUploadData : # of File To Backup = " + files.size() + " , Type = " + type);

        if (type == PendingFilesType.VideoThumbs) {
            GSUtilities.sendLocalBroadcast(getApplicationContext(), "com.obrono.glock.UpdateUI", Enumeration.broadcastStatus.UploadInit);
        }

        // A stop request is checked before each file and again before each chunk.
        for (int i = 0; i < files.size(); i++) {
            if (StopUpload) {
                oUploadManager.eMessage = ErrorMessage.UploadStoped;
                break;
            }

            int nAttemptsNumber = 0;
            FileInfo oFile = files.get(i);
            boolean isNotLastChunk = true;

            // FileName and FileSize are per-file keys overwritten in the shared settings map;
            // FileSize is read from disk rather than taken from the stored FileInfo.
            oUploadManager.hmUploadSettings.put("FileName", oFile.getFileNameBase64());
            oUploadManager.hmUploadSettings.put("FileSize", String.valueOf((new File(oFile.getFilePath())).length()));

            // Files left in this group including the current one; with 10 files and i = 3 it is
            // "7".
            String PendingCount = String.valueOf(files.size() - i);
            // Resumes at the first chunk not yet accepted: a file with 2 stored uploaded chunks
            // starts at chunk index 2.
            long nChunkOrder = oFile.getChunkUploaded();

            // When the stored uploaded count equals the chunk total, nothing is sent and the row
            // is deleted in the else branch below.
            if (oFile.getChunkUploaded() != oFile.getFileChunk()) {
                for (; nChunkOrder < oFile.getFileChunk(); nChunkOrder++) {
                    if (StopUpload) {
                        oUploadManager.eMessage = ErrorMessage.UploadStoped;
                        break;
                    }

                    // The network allowance is checked before each chunk; when it fails, the
                    // method returns and leaves the rest of this group pending with eMessage set
                    // to NetworkError.
                    if (!oUtility.bAllowBackupOnWifi()) {
                        oUploadManager.eMessage = ErrorMessage.NetworkError;
                        oG9Log.i(TAG + " : vUploadData : not Allowed to backup .. !bConnectionAvialable");
                        return;
                    }
                    oG9Log.i(TAG + " : vUploadData : Start : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder) + " " + GSUtilities.sCreateUUID());
                    //no upload ID for a later chunk: restart from the first chunk
                    if (GSUtilities.isNullOrEmpty(oFile.getUploadID()) && nChunkOrder != 0) {
                        // Set to -1 so that the loop's increment makes the next pass send chunk 0,
                        // which returns a new upload ID.
                        nChunkOrder = -1;
                    } else {
                        long chunckSize = MAX_BUFFER_SIZE;

                        // The final chunk carries the remainder. For a 12 MiB file in 3 chunks,
                        // chunk 2 has offset 10 MiB and size 12 MiB - 10 MiB = 2 MiB.
                        if (nChunkOrder == oFile.getFileChunk() - 1) {
                            chunckSize = (new File(oFile.getFilePath())).length() - (MAX_BUFFER_SIZE * nChunkOrder);
                            isNotLastChunk = false;
                        }
                        else{
                            // With a chunk total of 0, the chunk is sized as everything from its
                            // offset to the end of the file and is marked as the final one.
                            if(oFile.getFileChunk() == 0){
                                chunckSize = (new File(oFile.getFilePath())).length() - (MAX_BUFFER_SIZE * nChunkOrder);
                                isNotLastChunk = false;
                            }
                        }

                        // isNotLastChunk is cleared on the final chunk, which sends "isLast" as
                        // "True". Every other chunk sends "False".
                        if (isNotLastChunk) {
                            oUploadManager.hmUploadSettings.put("isLast", "False");
                        } else {
                            oUploadManager.hmUploadSettings.put("isLast", "True");
                        }

                        String sAppFile = "False";
                        String CaseSensitive = "False";

                        // The byte offset is the chunk index times 5 MiB, for example 2 * 5242880
                        // = 10485760 for chunk 2.
                        oUploadManager.hmUploadSettings.put("ChunkOffset", String.valueOf(MAX_BUFFER_SIZE * nChunkOrder));
                        oUploadManager.hmUploadSettings.put("ChunkSize", String.valueOf(chunckSize));
                        oUploadManager.hmUploadSettings.put("ModificationDate", String.valueOf(oFile.getLastDateModified()));
                        oUploadManager.hmUploadSettings.put("Count", String.valueOf(oFile.getFileCount()));
                        oUploadManager.hmUploadSettings.put("UploadID", oFile.getUploadID());
                        oUploadManager.hmUploadSettings.put("CaseSensitive", CaseSensitive);
                        oUploadManager.hmUploadSettings.put("isAppFile", sAppFile);
                        oUploadManager.hmUploadSettings.put("CreateThumb", "false");

                        oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder) + " FileSize : " + String.valueOf(oFile.getFileSize()));
                        oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder) + " ChunkOffset : " + String.valueOf(MAX_BUFFER_SIZE * nChunkOrder));
                        oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder) + " ChunkSize : " + String.valueOf(chunckSize));
                        oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder) + " UploadID : " + oFile.getUploadID());
                        // Blocks until the request completes. The manager reports back through
                        // eMessage, sUploadID, bIsLast and nCorrectOffset, which the branches
                        // below read.
                        oUploadManager.vUploadFileAtPath("-1", oFile.getFilePath(), nChunkOrder, chunckSize, (new File(oFile.getFilePath())).length(), PendingCount, type);
                        if (oUploadManager.eMessage.equals(ErrorMessage.Success)) {
                            nAttemptsNumber = 0;

                            //Upload First Chunk
                            if (nChunkOrder == 0) {
                                oG9Log.i(TAG + " : vUploadData : Success : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                                // The first chunk is where the server assigns the upload ID; it is
                                // stored together with the count of 1 so that a later run can
                                // resume from chunk 1.
                                oFile.setUploadID(oUploadManager.sUploadID);
                                oFile.setChunkUploaded((int) (nChunkOrder + 1));
                                dbHandler.updatePendingUpload(oFile, TableType.UPLOADPENDING);
                                oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Updated in Pending Upload DB");
                            }
                            //upload chunk > 0
                            else {
                                // In Case Client Resumed Upload and Current Upload ID Changed
                                if (!oFile.getUploadID().equals(oUploadManager.sUploadID)) {
                                    oG9Log.i(TAG + " : vUploadData : ERROR FILE UPLOAD ID : " + oFile.getUploadID() + " (CURRENT) " + oUploadManager.sUploadID + " (SERVER) FILE NAME : " + oFile.getFileName());
                                    oFile.setChunkUploaded(0);
                                    oFile.setUploadID("");
                                    dbHandler.updatePendingUpload(oFile, TableType.UPLOADPENDING);
                                    oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Updated in Pending Upload DB");
                                    oUploadManager.eMessage = ErrorMessage.GeneralError;
                                    break;
                                } else {
                                    oG9Log.i(TAG + " : vUploadData : Success : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                                    oFile.setChunkUploaded((int) (nChunkOrder + 1));
                                    dbHandler.updatePendingUpload(oFile, TableType.UPLOADPENDING);
                                    oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Updated in Pending Upload DB");
                                }
                            }
                            // Stops early when the manager reports that the server treated this
                            // chunk as the last one.
                            if (oUploadManager.bIsLast) break;
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.MissingChunk)) {
                            oG9Log.i(TAG + " : MissingChunk : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                            // The server's correct byte offset becomes a chunk index by rounding
                            // up. An offset of 10 MiB gives 2; after the decrement below, the
                            // loop's increment brings it back to 2.
                            nChunkOrder = getNumberOfIteration(oUploadManager.nCorrectOffset);
                            oG9Log.i(TAG + " : Correct Offset : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                            nAttemptsNumber++;
                            if (nAttemptsNumber >= 5) break;
                            if (oUploadManager != null) {
                                // wait(2000) on the manager's monitor pauses this thread for up to
                                // two seconds before the retry; holding the monitor is required to
                                // call wait.
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(2000);
                                }
                            }
                            // The last-chunk flag is reset because the resend may no longer be the
                            // final chunk.
                            isNotLastChunk = true;
                            // The corrected index is saved as the uploaded count so that a restart
                            // also resumes from the server's offset.
                            oFile.setChunkUploaded((int) (nChunkOrder));
                            dbHandler.updatePendingUpload(oFile, TableType.UPLOADPENDING);
                            oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Updated in Pending Upload DB");
                            nChunkOrder--;
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.MisMatchOffset)) {
                            oG9Log.i(TAG + " : MisMatchOffset : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                            nChunkOrder = getNumberOfIteration(oUploadManager.nCorrectOffset);
                            oG9Log.i(TAG + " : Correct Offset : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                            nAttemptsNumber++;
                            if (nAttemptsNumber >= 5) break;
                            if (oUploadManager != null) {
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(2000);
                                }
                            }
                            isNotLastChunk = true;

                            oFile.setChunkUploaded((int) (nChunkOrder));
                            dbHandler.updatePendingUpload(oFile, TableType.UPLOADPENDING);
                            oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Updated in Pending Upload DB");
                            nChunkOrder--;
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.NetworkError)) {
                            oG9Log.i(TAG + " : NetworkError : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                            nAttemptsNumber++;
                            if (nAttemptsNumber >= 5) {
                                oG9Log.i(TAG + " : Could not upload file " + oFile.getFileName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                break;
                            }
                            // The decrement cancels the loop's increment, so the same chunk is
                            // sent again after the pause.
                            nChunkOrder--;
                            if (oUploadManager != null)
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(2000);
                                }

                        } else if (oUploadManager.eMessage.equals(ErrorMessage.AuthenticationError) || oUploadManager.eMessage.equals(ErrorMessage.NotLatestDevice)) {
                            oG9Log.i(TAG + " : AuthenticationError : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                            // Authentication and device errors stop this file; the logout
                            // broadcast carries code 1012, and the return below stops the rest of
                            // the group.
                            oUtility.sendLogoutBroadcast(1012);
                            break;
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.InternalException)) {
                            nChunkOrder--;
                            nAttemptsNumber++;
                            if (nAttemptsNumber >= 5) {
                                oG9Log.i(TAG + " : Could not upload file " + oFile.getFileName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                break;
                            }
                            if (oUploadManager != null)
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(2000);
                                }
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.QuotaExceeded)) {
                            break;
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.FileNotFound)) {
                            // The row is removed without keeping the file as uploaded (flag
                            // false), unlike the success path, which passes true.
                            dbHandler.deleteFile(oFile, TableType.UPLOADPENDING, false);
                            oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Not Found, Removed From Pending Upload DB");
                            break;
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.AccountExpired)) {
                            oG9Log.i(TAG + " : vUploadData:: AccountExpired:: oUploadManager.eMessage = AccountExpired:: Checking subscriprion");
                            PurchaseCheck oPurchaseCheck = new PurchaseCheck(getApplicationContext());
                            // The subscription is queried again, and the loop stops here only when
                            // the refreshed isExpired preference is true.
                            oPurchaseCheck.QueryPurchases(true);
                            if (oSharedPreferences.GetBooleanPreferences("isExpired", false))
                                try {
                                    oG9Log.i(TAG + " : vUploadData::AccountExpired = true");
                                    break;
                                } catch (Exception ex) {
                                    oG9Log.i(TAG + " : vUploadData : AccountExpired : Exception :" + oUtility.getErrorMessage(getClass(), ex));
                                    break;
                                }
                        } else if (oUploadManager.eMessage.equals(ErrorMessage.ForceUpdate) || oUploadManager.eMessage.equals(ErrorMessage.UploadStoped)) {
                            break;
                        } else {
                            oG9Log.i(TAG + " : " + oUploadManager.eMessage + " : " + oFile.getFileName() + " Chunk: " + String.valueOf(nChunkOrder));
                            // Any other error is retried on the same chunk, within the same
                            // five-attempt limit, after a two-second pause.
                            nChunkOrder--;
                            nAttemptsNumber++;
                            if (nAttemptsNumber >= 5) {
                                oG9Log.i(TAG + " : Could not upload file " + oFile.getFileName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                break;
                            }
                            if (!oUploadManager.eMessage.equals(ErrorMessage.NullResponce)) {

                            }
                            if (oUploadManager != null)
                                synchronized (oUploadManager) {
                                    oUploadManager.wait(2000);
                                }
                        }
                    }
                }
            } else {
                // Every chunk was already accepted in an earlier run, so the row is only removed
                // from the pending table.
                dbHandler.deleteFile(oFile, TableType.UPLOADPENDING, false);
                oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " ChunkUploaded = FileChunk, Removed From Pending Upload DB");
            }

            // Success removes the row with flag true. Authentication, device, quota, expiry,
            // network and force-update results end the whole group; other results move on to the
            // next file.
            if (oUploadManager.eMessage.equals(ErrorMessage.Success)) {
                dbHandler.deleteFile(oFile, TableType.UPLOADPENDING, true);
                oG9Log.i(TAG + " : vUploadData : " + oFile.getFileName() + " Upload Success, Removed From Pending Upload DB");
            } else if (oUploadManager.eMessage.equals(ErrorMessage.AuthenticationError) || oUploadManager.eMessage.equals(ErrorMessage.NotLatestDevice) || oUploadManager.eMessage.equals(ErrorMessage.QuotaExceeded)) {
                return;
            } else if (oUploadManager.eMessage.equals(ErrorMessage.AccountExpired)) {
                oG9Log.i(TAG + " : CheckPurchase ::UploadHandler::AccountExpired (2)");
                return;
            } else if (oUploadManager.eMessage.equals(ErrorMessage.NetworkError)) {
                oG9Log.i(TAG + " : Uploading Apps File ::UploadHandler:: Network Error");
                return;
            } else if (oUploadManager.eMessage.equals(ErrorMessage.ForceUpdate)) {
                return;
            }
        }
    }

    /**
     * A manual run (isRunUploadNow) always passes. Otherwise auto upload must be enabled and the
     * network allowance met. The failing case stores NotSet or NetworkError in eMessage so the
     * refusal reaches doFinalizeBackup.
     */
    private boolean allowBackup() {
        boolean bAllow = true;
        //Handle Auto sync and network connection
        if (!oUtility.isRunUploadNow()) {
            if (!oUtility.isAutoUploadEnabled()) {
                oUploadManager.eMessage = ErrorMessage.NotSet;
                oG9Log.i(TAG + " : vUploadData : allowBackup :   not Allowed to backup .. !isAutoUploadEnabled");
                bAllow = false;
            } else if (!oUtility.bAllowBackupOnWifi()) {
                oUploadManager.eMessage = ErrorMessage.NetworkError;
                oG9Log.i(TAG + " : vUploadData : allowBackup :  not Allowed to backup .. !bConnectionAvialable");
                bAllow = false;
            }
        }

        return bAllow;
    }

    /**
     * Acquires only when the lock is not held and releases only when it is held, so repeated calls
     * do not raise the lock's hold count. Once doFinalizeBackup sets oWakeLock to null, calls do
     * nothing.
     */
    private void handleWakeLock(boolean bWakeLock) {
        if (oWakeLock != null) {
            synchronized (oWakeLock) {
                if (oWakeLock != null) {
                    if (bWakeLock) {
                        if (!oWakeLock.isHeld()) oWakeLock.acquire();
                    } else {
                        if (oWakeLock.isHeld()) oWakeLock.release();
                    }
                }
            }
        }
    }

    /**
     * Returns the byte length divided by 5 MiB, rounded up: 10485760 gives 2, 10485761 gives 3,
     * and 0 gives 0.
     */
    private int getNumberOfIteration(long lFileLength) {
        int iterationNumber = (int) (lFileLength % MAX_BUFFER_SIZE);
        if (iterationNumber == 0) {
            iterationNumber = (int) (lFileLength / MAX_BUFFER_SIZE);
        } else
            iterationNumber = (((int) (lFileLength / MAX_BUFFER_SIZE)) + 1);

        return iterationNumber;
    }

    /**
     * Runs from the finally block of vUploadData on the worker thread. oWakeLock is nulled after
     * release.
     */
    private void doFinalizeBackup() {
        oG9Log.i(TAG + " : doFinalizeBackup : Start ");
        // User data is saved before the result is reported, whatever the outcome.
        oUtility.SaveUserData(true);
        // Results with no case below, such as GeneralError or InternalException, are broadcast as
        // NotSet.
        Enumeration.broadcastStatus Status = Enumeration.broadcastStatus.NotSet;
        if (oUploadManager != null) {
            switch (oUploadManager.eMessage) {
                case Success:
                    Status = Enumeration.broadcastStatus.UploadSuccess;
                    break;
                case NetworkError:
                    Status = Enumeration.broadcastStatus.UploadNetworkError;
                    break;
                case UploadStoped:
                    Status = Enumeration.broadcastStatus.UploadStop;
                    break;
                case QuotaExceeded:
                    Status = Enumeration.broadcastStatus.QuotaExceeded;
                    break;
                // An authentication failure is reported to the UI with the same status as an
                // expired account.
                case AuthenticationError:
                case AccountExpired:
                    Status = Enumeration.broadcastStatus.AccountExpired;
                    break;
                case FileNotFound:
                    Status = Enumeration.broadcastStatus.UploadStop;
                default:
                    break;
            }
            // The broadcast carries the number of rows still pending, read after this run's
            // deletions.
            String PendingCount = String.valueOf(dbHandler.getPendingUploadCount());
            GSUtilities.sendLocalBroadcast(getApplicationContext(), "com.obrono.glock.UpdateUI", Status, PendingCount);
            if (oUploadManager.eMessage.equals(ErrorMessage.Success)) {
                oG9NotificationManager.vShowNotification(Enumeration.NotificationType.UploadCompleted, getString(R.string.uploadSuccess), getString(R.string.uploadSuccess));
            } else if (oUploadManager.eMessage.equals(ErrorMessage.QuotaExceeded)) {
                oG9NotificationManager.vClearNotification();
                oG9NotificationManager.vShowNotification(Enumeration.NotificationType.QuotaExceededPurchased, getString(R.string.notification_QuotaExceeded_desc), getString(R.string.notification_QuotaExceeded_title));
            } else if ((oUploadManager.eMessage.equals(ErrorMessage.AccountExpired)) || (oUploadManager.eMessage.equals(ErrorMessage.AuthenticationError))) {
                oG9NotificationManager.vClearNotification();
                oG9NotificationManager.vShowNotification(Enumeration.NotificationType.AccountExpired, getString(R.string.notification_AccountExpiredMessage_desc), getString(R.string.notification_AccountExpired_title));
            } else if (oUploadManager.eMessage.equals(ErrorMessage.UploadStoped) || oUploadManager.eMessage.equals(ErrorMessage.FileNotFound)) {
                oG9NotificationManager.vClearNotification();
            }

            // Checked separately from the chain above, so a network error clears any earlier
            // notification and shows its own.
            if (oUploadManager.eMessage.equals(ErrorMessage.NetworkError)) {
                oG9NotificationManager.vClearNotification();
                oG9NotificationManager.vShowNotification(Enumeration.NotificationType.NetwrokError, getString(R.string.notification_NetworkError_desc), getString(R.string.notification_NetworkError_title));
            }
        }

        handleWakeLock(false);
        oWakeLock = null;
        // The service stops itself through the utility once the result has been reported.
        oUtility.stopService(UploadService.class);
        oG9Log.i(TAG + " : doFinalizeBackup : End ");
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(UploadService.this).unregisterReceiver(mMessageReceiver);
        // The manual-backup flag is cleared whenever the service ends, so the next run does not
        // treat itself as a manual run because of a stale flag.
        oSharedPreferences.setBooleanPreferences("BackupNowClicked", false);
        super.onDestroy();
    }

    /**
     * Runs on the main thread while the worker thread is uploading; it only sets flags, and the
     * worker acts on them at its next check.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Intents with no extras are ignored; otherwise the Status extra is read and cast to
            // broadcastStatus.
            if (extras != null && extras.size() > 0) {
                // Only UploadStop is handled. Both flags are set so the manager can abort
                // mid-chunk and the upload loop stops. The worker thread then reports the stop
                // when it finalizes.
                switch ((Enumeration.broadcastStatus) intent.getSerializableExtra("Status")) {
                    case UploadStop:
                        StopUpload = true;
                        // The manager's own flag lets a request that is already in progress stop,
                        // in addition to the loop checks here.
                        oUploadManager.StopUpload = true;
                        oSharedPreferences.setBooleanPreferences("BackupNowClicked", false);
                        break;
                }
            }
        }
    };
}
