/*
 * Keeps app data in private storage and sends one upload request. A singleton, created lazily,
 * holds the Context, a logger and a preferences wrapper that later calls reuse. Pending requests,
 * device-info lists and social user info are written and read with Java object serialization under
 * fixed private file names. String lists go to files the caller chooses, as JSON through Gson, and
 * the file-type text is read under a lock on a shared constant. vUploadAppIcons posts a byte
 * stream with authentication headers built from stored preferences, and the readers of serialized
 * or text files return an empty map, list or string when a read fails.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataStorage {
	public interface PrivateFileName {
		String SHARE_LIST = "cc_f_s";
		String LOCATION_LIST = "location_list";
	}

	private static final String sAPPLICATION_VERSION 	= "ApplicationVersion"; 
	public static final String sMyAppsXML 	= "myapps.xml";
	public static final String sMyAppsDatabase 			= "myapps.db";
	public static final String sCheckedAppDatabase 		= "checkedapps.db";
	public static final String sDataExportedDatabase 	= "dataexported.db";
	public static final String sUploadedDatabase 		= "upload_version5.db";
	public static final String sUploadedDatabaseVersion4 		= "upload.db";
	
	
	public static final String sFileTypesDatabase 		= "filetypes.db";
	private static final String sMD5_CHECK_SUM 			= "MD5CheckSum";
	private static final String sSETTINGS_MD5_CHECK_SUM = "SettingsMD5CheckSum";
	public static final String sTempUploadedFile 		= "tempuploadedfile";
	public static final String sUploadStore 			= "uploadstore";
	public final static String sUploadedFile 			= "uploadedfile";
	private final static String sUPLOADEDFILESNAMES2 	= "uploadedfilesnames";
	private static final String sTemp_CALL_LOG_LAST_ID 	= "TempCallLogLastID";
	private static final String sCALL_LOG_LAST_ID 		= "CallLogLastID";
	private static final String sLastImageCapturedID 	= "LastCapturedImageID";
	private static final String sLastVideoCapturedID 	= "LastCapturedVideoID";
	private static final String sMESSAGES_DATES			= "MessagesDates";
	private static final String sTempMESSAGES_DATES		= "TempMessagesDates";	
	private final static String sCONTATCSVERSIONS 		= "contatcsversions";
	private final static String sTempCONTATCSVERSIONS 	= "tempcontatcsversions";
	private static final String sRESTORESTORE 			= "restorestore";

	public static final String ContactsInfoFile 	= "contatcsinfo";
	public static final String sFileTypes 		= "filetypes";
	public static final String sGiftTokenList 	= "gifttokenlist";
	public static final String sCheckedApp 		= "checkedapps";
	public static final String sRestoreList 	= "restorelist";
	public static final String sPackagesSizes 	= "packagessizes";
	public static final String sMyApps 			= "myapps";
	private static final String sThumnailTemp 	= "ImagesThumbtemp";

	private static final String sUSER_DATA_SELECTION = "userDataSelection";
	private static final String sMORE_SPACE_ITEMS = "MoreSpaceItems";
	private static final String sInstantServiceStartTime = "InstantServiceStartTime";

	private	Context mContext;
	private G9Log oG9Log;
	private G9SharedPreferences oSharedPreferences;
	/**
	 * The single instance, set on the first getInstance call; the Context passed then is the one
	 * every later call uses.
	 */
	private static DataStorage	sDataStorage;

	/**
	 * Synchronized so that two threads calling at the same time on first use cannot create two
	 * instances; later calls ignore their context argument and return the first instance.
	 */
	public synchronized static DataStorage getInstance(Context context){
		if ( sDataStorage == null ){
			sDataStorage = new DataStorage(context);
		}
		return sDataStorage;
	}

	/**
	 * Private so that instances come only through getInstance; the preferences wrapper is fetched
	 * once here and the upload later reads the guid and password from it.
	 */
	private DataStorage(Context context){
		mContext = context;
		oG9Log = new G9Log(this.getClass());
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
	}

	/**
	 * Posts the stream as one request to the service URL and returns true only when the response
	 * header errorCode equals "0". Any exception, a missing header or any other code gives false.
	 * size sets the Content-Length and FileSize headers and the length of the first read.
	 */
	public boolean vUploadAppIcons(ByteArrayInputStream byteInputStram,
			String packageName,
			int size) {
		HttpURLConnection con = null;
		DataOutputStream dos = null;
		ByteArrayInputStream in = byteInputStram;
		int bytesAvailable,
		bufferSize, 
		maxBufferSize = 1000 , 
		bytesRead;
		byte[] buffer;
		String errorCode = null;

		URL url;
		try {
			url = new URL(GSUtilities.getServicePageUrl(mContext));
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			G9Utility oUtility = G9Utility.getInstance(mContext); 
			String sGuid = oSharedPreferences.GetStringPreferences("guid", "");
			String sUserPassword = oSharedPreferences.GetStringPreferences("password", "");			
			String sDeviceID = oUtility.getDeviceID();
			
			String sTimeStamp = GSUtilities.sGetCurrentTimeStamp();
			con.setRequestMethod("POST");
			con.setRequestProperty("Action", "0");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data");
			con.setRequestProperty("Content-Length", String.valueOf(size));
			con.setRequestProperty("Guid", sGuid);
			// The password header is derived from the stored guid, the stored password and the
			// same timestamp sent in the TimeStamp header, so both headers use the one sTimeStamp
			// value.
			con.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sUserPassword, sTimeStamp));
			con.setRequestProperty("TimeStamp", sTimeStamp );
			con.setRequestProperty("DeviceID", sDeviceID);
			// The package name gets the prefix /4/ and is Base64-encoded before it is sent as a
			// header.
			con.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/4/" + packageName));
			con.setRequestProperty("FileSize", String.valueOf(size));
			con.setRequestProperty("isLast", "True");
			con.setRequestProperty("isSystemFile", "False");
			con.setRequestProperty("isAppFile", "True");
			con.setRequestProperty("ChunkOffset", "0");
			con.setRequestProperty("ChunkSize", "5242880");
			con.setRequestProperty("ModificationDate", "1339919617000");
			con.setRequestProperty("Count", "0");
			con.setRequestProperty("UploadID", "");
			con.setRequestProperty("CaseSensitive", "True");

			dos = new DataOutputStream(con.getOutputStream());
			bytesAvailable = size;
			bufferSize = bytesAvailable;
			// The first read tries to take all size bytes at once. For example, a
			// ByteArrayInputStream holding 2500 bytes with size 2500 is read and written in one
			// pass; available() is then 0, the read of length 0 returns 0 and the loop ends. Later
			// passes read at most maxBufferSize (1000) bytes.
			buffer = new byte[bufferSize];
			bytesRead = in.read(buffer, 0, bufferSize);

			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = in.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = in.read(buffer, 0, bufferSize);
			}  
			// Reading a response header completes the request and waits for the reply, so the
			// server's result is known only from this point.
			errorCode = con.getHeaderField("errorCode");
			// in and dos are closed here only when a code came back; finally still closes dos and
			// disconnects in every case.
			if ( !GSUtilities.isNullOrEmpty(errorCode) ) {
				dos.flush();

				GSUtilities.closeRes(in);
				GSUtilities.closeRes(dos);
				oG9Log.i("DataStorage::vUploadAppIcons::errorCode = " + errorCode);
				if ( errorCode.equals("0")) {
					return true;
				}
			} else {
				oG9Log.i("DataStorage::vUploadAppIcons::errorCode = " + errorCode);
			}
		}
		catch (MalformedURLException  e1) {
			e1.printStackTrace();
			oG9Log.i("DataStorage::vUploadAppIcons::MalformedURLException ... " + e1.toString());
		}
		catch (IOException ioe) {
			oG9Log.i("DataStorage::vUploadAppIcons::IOException ... " + ioe.toString());
		}
		catch (Exception ioe) {
			oG9Log.i("DataStorage::vUploadAppIcons::Exception ... " + ioe.toString());
		}
		finally {
			GSUtilities.closeRes(dos);
			if (con != null) {
				con.disconnect();
			}
		}
		return false;
	}

	/**
	 * Serializes the whole map to the private file PendingRequests, replacing what it held before;
	 * every value must be Serializable, otherwise writeObject throws and the error is only logged.
	 */
	public void vWritePendingRequestsHash(HashMap<String, Object> PendingRequests) {
		String fileName = null;
		ObjectOutputStream out = null;
		try {
			fileName = "PendingRequests";
			FileOutputStream fos = mContext.openFileOutput(fileName,Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(PendingRequests);
		} catch (Exception error) {
			StackTraceElement[] ele = error.getStackTrace();
			// Logs the top stack frame first, then the exception itself.
			oG9Log.i("DataStorage::vWritePendingRequestsHash:: Exception error:" + ele[0].toString());
			oG9Log.i("DataStorage::vWritePendingRequestsHash:: Exception error:" + error);
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns the map stored by vWritePendingRequestsHash; a missing file, an unreadable stream or
	 * an object of another type leaves the empty map created below.
	 */
	public HashMap<String, Object> sReadPendingRequestsHash() {
		String fileName = null;
		ObjectInputStream in = null;
		HashMap<String, Object> PendingRequestsList = new HashMap<String, Object>();
		try {
			fileName = "PendingRequests";
			FileInputStream fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			PendingRequestsList = (HashMap<String, Object>) in.readObject();
		}
		catch(Exception error) {
			StackTraceElement[] ele = error.getStackTrace();
			oG9Log.i("DataStorage::sReadPendingRequestsHash:: Exception error:" + ele[0].toString());
			oG9Log.i("DataStorage::sReadPendingRequestsHash:: Exception error:" + error);
		}
		finally {
			GSUtilities.closeRes(in);
		}
		return PendingRequestsList;
	}

	/**
	 * Writes to DeviceInfoList, the same file that arReadDeviceInfoList reads back; IOExceptions
	 * are dropped without logging.
	 */
	public void vWriteDeviceInfoList(ArrayList<DeviceInfo> arDeviceInfoList) {
		String fileName = null;
		ObjectOutputStream out = null;
		try {
			fileName = "DeviceInfoList";
			FileOutputStream fos = mContext.openFileOutput(fileName,Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arDeviceInfoList);
		} catch(IOException e) {
		
		}
		finally{
			GSUtilities.closeRes(out);
		}
	}


	/**
	 * Writes the list as a JSON array to the given file and overwrites what it held; closing bw
	 * also closes the FileWriter beneath it.
	 */
	public void copyListToDesk(List<String>list, File outputFilePath){
        BufferedWriter bw = null;
		String content = null;
		FileWriter fw = null;
		try {
			Gson gson = new Gson();
			content = gson.toJson(list);
			fw = new FileWriter(outputFilePath);
			bw = new BufferedWriter(fw);
			bw.write(content);
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(bw);
		}
	}

	/**
	 * Function is used to copy List.
	 * If there is such a file, which is returned by outputFilePath param - new data from list is appended to the
	 * previous data, which is loaded from the file.
	 * If there is no such file, new will be created and content of list parameter will be saved in this new file.
	 */
	public void copyOrAppendListToDesk(List<String>list, File outputFilePath){
        BufferedWriter bw = null;
		String content = null;
		FileWriter fw = null;
		Gson gson = null;
		try {

			gson = new Gson();

			// Stored entries are added after the new ones, so stored [a] plus list [b] writes [b,
			// a]; the caller's list is changed in place.
			if(outputFilePath.exists()){
				List<String> currentlyStoredList = (List<String>) readListFromDesk(outputFilePath);
				list.addAll(currentlyStoredList);
				content = gson.toJson(list);
			} else {
				content = gson.toJson(list);
			}
			fw = new FileWriter(outputFilePath);
			bw = new BufferedWriter(fw);
			bw.write(content);
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(bw);
		}
	}

	/**
	 * Joins every line and parses the text as a JSON list with generic element types. Only
	 * IOException is caught, so the empty list is returned when the file cannot be opened or read.
	 */
	public List<?> readListFromDesk(File fileName){
		List<?>list = new ArrayList<Object>();
		BufferedReader br = null;
		try {
			String sCurrentLine;
			StringBuilder sb = new StringBuilder();
			Gson gson = new Gson();
			Type type = new TypeToken<List<?>>(){}.getType();
			br = new BufferedReader(new FileReader(fileName));

			// Line breaks are dropped while joining; Gson writes a list as one line, so files
			// written by the two methods above read back whole.
			while ((sCurrentLine = br.readLine()) != null) {
				sb.append(sCurrentLine);
			}
			list = gson.fromJson(sb.toString(), type);

		} catch (IOException e) {
			System.out.print(e.getMessage());
		} finally {
			GSUtilities.closeRes(br);
		}
		return list;
    }

    /**
     * Reads the whole filetypes private file as text in the platform default charset; any error
     * gives an empty string.
     */
    public String sReadFileTypes() {
        String fileName = null;
        FileInputStream fis = null;
        int iBufferSize = 1024*8;
        String sData = "";
        // Locks on the shared sFileTypes string constant, so any other code that synchronizes on
        // the same constant waits for this read.
        synchronized (sFileTypes) {
            try {
                fileName = sFileTypes;
                fis = mContext.openFileInput(fileName);

                // The buffer is sized to what is available, capped at 8 KB; for example, a
                // 20000-byte file uses an 8192-byte buffer over three reads. If available()
                // reports 0, the buffer is empty, read returns 0 and the result is "".
                byte[] buffer = new byte[Math.min(fis.available(), iBufferSize)];
                int iCounter = 0;
                StringBuilder sb = new StringBuilder();
                while ((iCounter = fis.read(buffer)) > 0) {
                    sb.append(new String(buffer,0, iCounter));
                }

                sData = sb.toString();
            }
            catch(Exception error) {
                sData = "";
            }
            finally {
                GSUtilities.closeRes(fis);
            }
        }
        return sData;
    }

    public String sGetDBPath() {
        return sGetDBPath(null);
    }

    /**
     * With null the path is the app's GCloudDB database; otherwise the device id comes first with
     * an underscore, so id abc gives abc_GCloudDB in the same database directory.
     */
    public String sGetDBPath(String deviceId) {
        String sFullPath = null;

        if (deviceId == null)
            sFullPath = mContext.getApplicationContext().getDatabasePath("GCloudDB").getAbsolutePath();
        else
            sFullPath = mContext.getApplicationContext().getDatabasePath(deviceId + "_" + "GCloudDB").getAbsolutePath();

        return sFullPath;
    }

    /**
     * Serializes the object to the private file Info; the object must be Serializable for
     * writeObject to succeed, and IOExceptions are dropped.
     */
    public void vWriteSocialUserInfo(SocialUserInfo oSocialUserData) {
        String fileName = null;
        ObjectOutputStream out = null;
        try {
            fileName = "Info";
            FileOutputStream fos = mContext.openFileOutput(fileName,Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(oSocialUserData);
        } catch(IOException e) {
        }
        finally{
            GSUtilities.closeRes(out);
        }
    }

    /**
     * Holds the class lock while reading DeviceInfoList and returns an empty list on any failure,
     * including a missing file.
     */
    public ArrayList<DeviceInfo> arReadDeviceInfoList() {
        synchronized (DataStorage.class) {
            String fileName = null;
            ObjectInputStream in = null;
            ArrayList<DeviceInfo> DeviceInfoList = new ArrayList<DeviceInfo>();
            try {
                fileName = "DeviceInfoList";
                FileInputStream fis = mContext.openFileInput(fileName);
                in = new ObjectInputStream(fis);
                DeviceInfoList = (ArrayList<DeviceInfo>) in.readObject();
            }
            catch(Exception error) {
            }
            finally {
                GSUtilities.closeRes(in);
            }
            return DeviceInfoList;
        }
    }
}
