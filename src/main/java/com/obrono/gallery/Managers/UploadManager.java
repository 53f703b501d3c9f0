/*
 * Uploads one chunk of a local file to the service page URL as a raw HTTP POST body. It streams
 * the chunk in pieces of up to 32 KB and shows throttled progress. It then maps the server's
 * "errorCode" response header onto eMessage for the caller to inspect. vUploadFileAtPath is the
 * only entry point. It shares the static connection and streams, and the read-position fields,
 * with isReaded. The caller must fill hmUploadSettings first, then read eMessage, sUploadID,
 * bIsLast or nCorrectOffset afterwards. Another thread can set StopUpload to abort the transfer
 * between pieces.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.glock.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class UploadManager {

    private final String TAG = "UploadManager";
    private Context mContext = null;
    private G9Utility oUtility = null;
    private G9SharedPreferences oSharedPreferences = null;
    private DataStorage oDataStorage = null;
    private G9NotificationManager oG9NotificationManager = null;
    private G9Log oG9Log = null;
    private Logger log = null;

    //Upload Variable
    public static HttpURLConnection connection = null;
    public static OutputStream oOutputStream = null;
    public static FileInputStream oInputStream = null;
    private byte[] buffer;
    /**
     * Per-chunk read state shared with isReaded: mustRead is the chunk length, thatRead the bytes
     * sent so far, and bufferSize the size of the next piece.
     */
    private long bufferSize, mustRead, thatRead, bytesAvailable;
    private int bytesRead;
    /**
     * Result of the last vUploadFileAtPath call. It is reset to NotSet at the start of each call
     * and set on every exit path.
     */
    public Enumeration.ErrorMessage eMessage = Enumeration.ErrorMessage.NotSet;
    /**
     * Must be assigned before uploading: every entry is sent as a request header, and its "isLast"
     * value also decides how used space is recorded and whether a video cache file is deleted.
     */
    public HashMap<String, String> hmUploadSettings = null;
    private String sUploadServerUri = "";
    private final int DEFAULT_BUFFER_SIZE = 1024 * 32;//32 KB
    /**
     * Chunk stride: the chunk index passed as offset is multiplied by this to find the byte
     * position in the file.
     */
    private int MAX_BUFFER_SIZE =  1024 * 1024 * 5;//5 MB
    private long totalUploaded = 0, lastUpdateTime = 0;
    /**
     * Written from outside to cancel an upload in progress; vUploadFileAtPath sets it false on
     * entry and checks it before each piece is written.
     */
    public boolean StopUpload = true, bIsLast;
    public String sUploadID;
    /**
     * Only set when the server answers 1001 or 1022, from its "correctOffset" header.
     */
    public long nCorrectOffset;

    public UploadManager(Context context) {
        mContext = context;
        oUtility = G9Utility.getInstance(context);
        oSharedPreferences = G9SharedPreferences.getInstance(context);
        oDataStorage = DataStorage.getInstance(context);
        oG9Log = new G9Log(getClass());
        log = org.apache.log4j.Logger.getLogger(getClass());
        oG9NotificationManager = new G9NotificationManager(context);
        sUploadServerUri = GSUtilities.getServicePageUrl(context);
        // Turns keep-alive back on if an earlier SocketException in any instance turned it off,
        // since the property is process-wide.
        enableConnectionPool();
    }

    //region Config HttpUrlConnection

    private void disableConnectionPool() {
        // Called after a SocketException so that later connections open fresh sockets instead of
        // reusing pooled ones that may be broken.
        if (isAllowedToConfig() && isKeepAlive()) {
            System.setProperty("http.keepAlive", "false");
            log.info(TAG + " : disableConnectionPool : isKeepAlive=" + isKeepAlive());
        }
    }

    private void enableConnectionPool() {
        if (isAllowedToConfig() && !isKeepAlive()) {
            System.setProperty("http.keepAlive", "true");
        }
    }

    /**
     * A missing or empty property counts as keep-alive on; any other value is parsed, so anything
     * but "true" (ignoring case) reads as off.
     */
    private boolean isKeepAlive() {
        try {
            String url = System.getProperty("http.keepAlive");
            return GSUtilities.isNullOrEmpty(url) ? true : Boolean.valueOf(url);
        } catch (Exception e) {
        }
        return true;
    }

    private boolean isAllowedToConfig() {
        return true;
    }

    //endregion

    public void vUploadFileAtPath(String sPackageName, String sFilePath, long offset, long buffer_size, long nSizeOfFile,String pendingfilesCount,Enumeration.PendingFilesType sUpolad_Type ) {
        // Kept outside the try so the finally block can test and delete the file after the upload.
        File selectedFile=null;
        try {
            eMessage = Enumeration.ErrorMessage.NotSet;

            StopUpload = false;

            File file = new File(sFilePath);
            selectedFile=file;
            // A missing file or a negative chunk size is reported as FileNotFound through the else
            // branch below.
            if (file.exists() && buffer_size >= 0) {
                URL url = new URL(sUploadServerUri);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data");
                connection.setRequestProperty("isSystemFile", "False");
                connection.setRequestProperty("Action", "0");
                // Fixed-length streaming means the bytes written below must add up to exactly
                // buffer_size, so the caller must pass the same length this method derives from
                // offset and nSizeOfFile.
                connection.setFixedLengthStreamingMode((int) buffer_size);
                connection.setRequestProperty("Content-Length", String.valueOf(buffer_size));
                connection.setConnectTimeout(30 * 60 * 1000);//30 minutes
                if (isKeepAlive()) {
                    connection.setRequestProperty("Connection", "Keep-Alive");
                }
                for (String key : hmUploadSettings.keySet()) {
                    connection.setRequestProperty(key, hmUploadSettings.get(key));
                }

                connection.connect();

                oInputStream = new FileInputStream(sFilePath);
                oOutputStream = new DataOutputStream(connection.getOutputStream());

                // Example: a 12,582,912-byte file with offset 2 skips 10,485,760 bytes, leaving
                // 2,097,152, so mustRead is 2 MB and the chunk goes out as 64 pieces of 32,768
                // bytes.
                bytesAvailable = nSizeOfFile - (MAX_BUFFER_SIZE * offset);
                mustRead = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                thatRead = 0;
                // Progress counts the bytes of earlier chunks as already uploaded, so the
                // percentage covers the whole file rather than this chunk.
                totalUploaded = (long) MAX_BUFFER_SIZE * offset;
                lastUpdateTime = 0;
                oInputStream.skip((long) MAX_BUFFER_SIZE * offset);
                bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);
                buffer = new byte[(int) bufferSize];

                String fileNameoDisplay;

                // Display name drops the text from the last underscore on, e.g. "IMG_0001_x.jpg"
                // shows as "IMG_0001"; an underscore only at index 0 leaves the name whole.
                if(file.getName().lastIndexOf("_")>0){
                    fileNameoDisplay=file.getName().substring(0, file.getName().lastIndexOf("_"));
                }
                else
                    fileNameoDisplay=file.getName();


                // isReaded fills buffer and sets bytesRead; it returns false at end of file, which
                // ends the loop early.
                while (isReaded()) {
                    if (StopUpload) {
                        eMessage = Enumeration.ErrorMessage.UploadStoped;
                        break;
                    }

                    // A zero-length buffer, as when bytesAvailable is 0, makes read return 0, so
                    // nothing is left to send.
                    if (bytesRead == 0) break;

                    try {
                        oOutputStream.write(buffer, 0, bytesRead);
                        oOutputStream.flush();
                    } catch (SocketException se) {
                        oG9Log.i("UploadManager : @@ GENIE9TEST IOException vUploadFileAtPath : " + "mustRead=" + mustRead + ", thatRead=" + thatRead + ", bytesRead=" + bytesRead);
                        // Rethrown so the outer handler can disable keep-alive and report
                        // NetworkError.
                        throw se;
                    }

                    thatRead = thatRead + bytesRead;
                    totalUploaded = totalUploaded + bytesRead;
                    // Thumbnail uploads send no progress notification or UI broadcast.
                    if(!(sUpolad_Type == Enumeration.PendingFilesType.VideoThumbs) ) {
                        if (System.currentTimeMillis() > lastUpdateTime + 200) {//Update notification msg at most every 200 ms
                            lastUpdateTime = System.currentTimeMillis();
                            oG9NotificationManager.vShowProgressNotification(Enumeration.NotificationType.Upload, fileNameoDisplay,
                                    mContext.getString(R.string.notification_Uploading_title), sGetFilePercentage(nSizeOfFile, totalUploaded));
                            //triger broadcast

                            GSUtilities.sendLocalBroadcast(mContext, "com.obrono.glock.UpdateUI", Enumeration.broadcastStatus.UploadingFile, pendingfilesCount);
                        }
                    }

                    // Stops exactly at the chunk end, so no bytes of the next chunk are written.
                    if (mustRead - thatRead <= 0) break;
                    // The last piece shrinks to the remainder, e.g. mustRead 100,000 gives three
                    // 32,768-byte pieces and then 1,696 bytes.
                    bufferSize = Math.min(mustRead - thatRead, DEFAULT_BUFFER_SIZE);
                    buffer = new byte[(int) bufferSize];
                }

                // A stop request skips reading the response; the finally block still closes the
                // connection.
                if (StopUpload) {
                    eMessage = Enumeration.ErrorMessage.UploadStoped;
                } else {
                    try {
                        oG9Log.i("UploadManager : vUploadFileAtPath :: Reading Response");

                        // Reading the response code completes the request; a non-200 status
                        // becomes an IOException and is reported as NetworkError.
                        int errorCode = connection.getResponseCode();
                        String errorMsg = connection.getResponseMessage();

                        oG9Log.i("UploadManager : vUploadFileAtPath ::  Response Error = " + errorCode + ", Response Msg = " + errorMsg);

                        if (errorCode != HttpURLConnection.HTTP_OK) {
                            throw new IOException("IOException : ErrorCode = " + errorCode + ", ErrorMsg = " + errorMsg);
                        }

                        oG9NotificationManager.vShowProgressNotification(Enumeration.NotificationType.Upload,
                                fileNameoDisplay, mContext.getString(R.string.notification_Uploading_title),
                                sGetFilePercentage(nSizeOfFile, totalUploaded));

                    } catch (FileNotFoundException fileNotFoundException) {
                        // A FileNotFoundException here is only logged, and the code still goes on
                        // to read the result headers.
                        oG9Log.i("UploadManager : vUploadFileAtPath :: Response Error FileNotFoundException " + fileNotFoundException.toString());
                    }
                    // The outcome comes from the custom "errorCode" header rather than the HTTP
                    // status; a missing or empty header yields NullResponce.
                    String sErrorCode = connection.getHeaderField("errorCode");
                    String sErrorMessage = connection.getHeaderField("GSErrorMessage");
                    oG9Log.i("UploadManager : vUploadFileAtPath = " + "sErrorCode = " + sErrorCode + ", sErrorMessage = " + sErrorMessage);
                    oG9Log.i("UploadManager : vUploadFileAtPath = " + "ACCOUNT_USED_SPACE = " + connection.getHeaderField("UserUsedSpace"));
                    if (!GSUtilities.isNullOrEmpty(sErrorCode)) {
                        int errorCode = Integer.parseInt(sErrorCode);
                        switch (errorCode) {
                            case 0:
                                eMessage = Enumeration.ErrorMessage.Success;

                                sUploadID = connection.getHeaderField("UploadID");
                                // Boolean.parseBoolean returns false for a missing header, so an
                                // absent "isLast" reads as not last.
                                bIsLast = Boolean.parseBoolean(connection.getHeaderField("isLast"));

                                long lUserUsedSpaceOld = Long.parseLong(oSharedPreferences.GetStringPreferences("DeviceUsedSpace", "0"));
                                long lUserUsedSpaceNew = 0;
                                // For a chunk that is not the last, the local device usage grows
                                // by the chunk size. For the final chunk, both user and device
                                // usage are taken from the server's headers.
                                if (!Boolean.parseBoolean(hmUploadSettings.get("isLast"))) {
                                    lUserUsedSpaceNew = lUserUsedSpaceOld + buffer_size;
                                    oSharedPreferences.SetStringPreferences("DeviceUsedSpace", String.valueOf(lUserUsedSpaceNew));
                                } else {
                                    oSharedPreferences.SetStringPreferences("UserUsedSpace", connection.getHeaderField("UserUsedSpace"));
                                    oSharedPreferences.SetStringPreferences("DeviceUsedSpace", connection.getHeaderField("DeviceUsedSpace"));
                                }

                                // The "DeviceFilesCount" header is stored under "UploadedFile"
                                // whether or not this was the last chunk.
                                oSharedPreferences.SetStringPreferences("UploadedFile", connection.getHeaderField("DeviceFilesCount"));
                                break;
                            case 1000:
                                eMessage = Enumeration.ErrorMessage.IoError;
                                break;
                            case 1001:
                                eMessage = Enumeration.ErrorMessage.MisMatchOffset;
                                // The server's expected position, for the caller to resume from.
                                nCorrectOffset = Long.parseLong(connection.getHeaderField("correctOffset"));
                                break;
                            case 1002:
                                eMessage = Enumeration.ErrorMessage.AccountProblem;
                                break;
                            case 1003:
                                eMessage = Enumeration.ErrorMessage.ServiceError;
                                break;
                            case 1004:
                                eMessage = Enumeration.ErrorMessage.QuotaExceeded;
                                break;
                            case 1005:
                                eMessage = Enumeration.ErrorMessage.ConnectionError;
                                break;
                            case 1006:
                                eMessage = Enumeration.ErrorMessage.InternalException;
                                break;
                            case 1007:
                            case 1014:
                            case 1015:
                                eMessage = Enumeration.ErrorMessage.AuthenticationError;
                                break;
                            case 1008:
                                eMessage = Enumeration.ErrorMessage.InvalidXml;
                                break;
                            case 1009:
                                eMessage = Enumeration.ErrorMessage.DBError;
                                break;
                            case 1010:
                                eMessage = Enumeration.ErrorMessage.LogError;
                                break;
                            case 1011:
                                eMessage = Enumeration.ErrorMessage.InvalidDataType;
                                break;
                            case 1012:
                                eMessage = Enumeration.ErrorMessage.DangerousRquest;
                                break;
                            case 1013:
                                eMessage = Enumeration.ErrorMessage.AmazonException;
                                break;
                            case 1016:
                                eMessage = Enumeration.ErrorMessage.AccountQuotaExceeded;
                                break;
                            case 1017:
                                eMessage = Enumeration.ErrorMessage.AccountDeleted;
                                break;
                            case 1018:
                                eMessage = Enumeration.ErrorMessage.MisMatchChunkSize;
                                break;
                            case 1019:
                                eMessage = Enumeration.ErrorMessage.InvalidTimeStamp;
                                break;
                            case 1020:
                                eMessage = Enumeration.ErrorMessage.AccountExpired;
                                break;
                            case 1021:
                                eMessage = Enumeration.ErrorMessage.RequiredMemberNotSent;
                                // A missing-credential message from the server is treated as an
                                // authentication failure rather than a missing field.
                                if (sErrorMessage.contains("Please Send the Email") || sErrorMessage.contains("Please Send the Password") || sErrorMessage.contains("Please Send the deviceID"))
                                    eMessage = Enumeration.ErrorMessage.AuthenticationError;
                                break;
                            case 1022:
                                eMessage = Enumeration.ErrorMessage.MissingChunk;
                                nCorrectOffset = Long.parseLong(connection.getHeaderField("correctOffset"));

                                break;
                            case 1023:
                                eMessage=Enumeration.ErrorMessage.NotLatestDevice;
                                break;
                            case 1035:

                                eMessage=Enumeration.ErrorMessage.ForceUpdate;

                                break;
                            default:
                                // Codes not listed leave the result as NotSet.
                                eMessage = Enumeration.ErrorMessage.NotSet;
                                break;
                        }

                    } else {
                        eMessage = Enumeration.ErrorMessage.NullResponce;
                    }
                }
            } else {
                // Routed to the FileNotFoundException handler below so it is reported as
                // FileNotFound.
                throw new FileNotFoundException("UploadManager : vUploadFileAtPath : File not found :: File.exist = " + file.exists() + " , nChunkSize = " + buffer_size);
            }

        } catch (FileNotFoundException fe) {
            log.info(TAG + " : FileNotFoundException vUploadFileAtPath : " + oUtility.getErrorMessage(getClass(), fe));
            eMessage = Enumeration.ErrorMessage.FileNotFound;
        } catch (IOException io) {
            if (io instanceof SocketException) {
                // Socket failures also turn off connection reuse for the whole process until a new
                // UploadManager is constructed.
                disableConnectionPool();
            }
            log.info(TAG + " : IOException vUploadFileAtPath : " + oUtility.getErrorMessage(getClass(), io));
            eMessage = Enumeration.ErrorMessage.NetworkError;
            // Any error stream on the failed connection is read and closed before the finally
            // block disconnects it.
            GSUtilities.readAndCloseStream(connection);//read the error stream of the failed connection
        } catch (Exception e) {
            log.info(TAG + " : Exception vUploadFileAtPath : " + oUtility.getErrorMessage(getClass(), e));
            // Any other exception is also reported as NetworkError, so the caller cannot tell it
            // apart from an I/O failure.
            eMessage = Enumeration.ErrorMessage.NetworkError;
        } finally {
            try {
                // Streams and connection are released on every path, including a stop request and
                // an error.
                GSUtilities.closeRes(oInputStream);
                GSUtilities.closeRes(oOutputStream);
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                buffer = null;

                //region Delete the file if it is a temp video cache file and its last chunk was uploaded
                if(eMessage == Enumeration.ErrorMessage.Success && Boolean.parseBoolean(hmUploadSettings.get("isLast"))
                        && GSUtilities.isVideoCacheFile(selectedFile.getPath())){
                    G9Utility.getInstance(mContext).vDeleteFile(selectedFile);
                }

                //endregion

            } catch (Exception e) {
                oG9Log.i("UploadManager : vUploadFileAtPath : finally Exception = " + oUtility.getErrorMessage(getClass(), e));
            }
        }
    }

    /**
     * Converts read failures into FileNotFoundException, so an I/O error while reading the local
     * file is reported as FileNotFound rather than NetworkError.
     */
    private boolean isReaded() throws FileNotFoundException {
        try {
            bytesRead = oInputStream.read(buffer);
        } catch (IOException e) {
            oG9Log.i("UploadManager : isReaded : Exception = " + oUtility.getErrorMessage(getClass(), e));
            throw new FileNotFoundException(e.toString());
        }
        return bytesRead >= 0;
    }

    /**
     * Rounds to the nearest whole percent, e.g. 3,145,728 of 12,582,912 bytes gives 25.
     */
    private int sGetFilePercentage(long lFileSize, long lDownloadedSize) {
        return (int) Math.round((double) (lDownloadedSize * 100L) / lFileSize);
    }

}
