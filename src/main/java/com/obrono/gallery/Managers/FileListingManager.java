/*
 * Lists a device's backed-up files from a SOAP web service and reports the outcome in public
 * fields rather than through exceptions. Callers set sFilePath (and optionally sNextMarker, the
 * listing type and flags), then call arListFiles or arMapListFiles and read enumListingFileError
 * and sNextMarker afterwards. Both listing routines build the same request, map the service's
 * error code to a ListingFileError, and hand the XML payload to ParserManager, which fills the
 * result and returns the next marker. A "*" listing that yields only path "1" repeats the request
 * one level deeper. vCancelRequest can be called from another thread to disconnect a running
 * request.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FileListingManager {
	private final String TAG = "FileListingManager";
	/* request listing number */
	private final int REQUESTLIMITATION = 10000;
	/**
	 * Sent with every request and also used with the construction timestamp to compute the token
	 * passed to the parser.
	 */
	public String sDeviceID;
	/**
	 * Must be non-null before a listing call, or an IllegalArgumentException is thrown; the
	 * listing methods may overwrite it with "1" or "1/50", and it keeps that value afterwards.
	 */
	public String sFilePath;
	/**
	 * Replaced by a new map at the start of every arMapListFiles call; the map-based listing
	 * returns whatever this field holds when it finishes.
	 */
	private HashMap<String, FileInfo> oMapFiles = null;
	private ParserManager oParserManager;

	private G9Utility oUtility;
	private Context mContext = null;
	public boolean bGetLatestVersion = false;
	public boolean ignoreCaseSensitive = false;
	/**
	 * Whether photos are requested; a "*" listing that resolves to path "1"
	 * then continues with "1/50" instead of "1"
	 */
	public boolean bRequestPhotos = false;
	/**
	 * Set by vCancelRequest and reset at the start of each request, so an IOException can be told
	 * apart as a user cancellation.
	 */
	private boolean bUserDiconnected = false;
	/**
	 * Outcome of the most recent listing; the methods return a map even on failure, so callers
	 * must check this field.
	 */
	public Enumeration.ListingFileError enumListingFileError;
	private boolean bGetExtraData = false;

	/**
	 * Fixed at construction, so every request from one instance gets the same token.
	 */
	private String sCurrentTimeStamp;
	private String sToken;

	public Enumeration.ListingFileType enumListingFileType;
	/**
	 * Sent with each request and replaced by the parser's return value on a successful response,
	 * letting a caller continue from where the previous page ended.
	 */
	public String sNextMarker;
	private G9Log oG9Log;
	/**
	 * Non-null only while a request is in progress; vCancelRequest relies on it to find the
	 * connection to drop.
	 */
	private HttpTransportSE httpTransport = null;

	/**
	 * Passing null makes the other constructor use the current device's ID.
	 */
	public FileListingManager(Context context) {
		this(context, null);

	}

	/**
	 * 
	 * @param context
	 * @param sDeviceID
	 *            if null is the current Device
	 */
	public FileListingManager(Context context, String sDeviceID) {
		mContext = context;
		this.oUtility = G9Utility.getInstance(mContext);
		this.oParserManager = new ParserManager(mContext);
		this.oG9Log = new G9Log(this.getClass());
		this.sDeviceID = (sDeviceID == null) ? this.oUtility.getDeviceID() : sDeviceID;
		this.sCurrentTimeStamp = GSUtilities.sGetCurrentTimeStamp();
		sFilePath = null;
		// Default is level listing; arMapListImages switches this field to BulkListing and does
		// not restore it.
		enumListingFileType = Enumeration.ListingFileType.ListByLevel;
	}

	/**
	 * @return return list of files
	 */
	public LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> arListFiles() {
		String sServiceMethod = "GetFilesList";
		return arListFiles(sServiceMethod);
	}

	/**
	 * 
	 * @param sServiceMethod
	 *            "GetImagesFolderList" or "GetFilesList"
	 * @return Map(ListingPending Type, List of files)
	 */
	@SuppressWarnings("deprecation")
	private LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> arListFiles(String sServiceMethod) {
		// Both keys are inserted before any early return, so even a failed call yields VideoThumbs
		// then Files with empty lists.
		LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> mapFileInfo = new LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>>();
		mapFileInfo.put(Enumeration.PendingFilesType.VideoThumbs, new ArrayList<FileInfo>());
		mapFileInfo.put(Enumeration.PendingFilesType.Files, new ArrayList<FileInfo>());

		bUserDiconnected = false;
		// NotConnected stays as the result unless a later branch changes it, e.g. an unlisted
		// error code such as 1050 falls through the switch and leaves NotConnected.
		enumListingFileError = Enumeration.ListingFileError.NotConnected;
		if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected) {
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
			return mapFileInfo;
		}
		String sMethodName = sServiceMethod;
		String TAG_METHOD = "FileListingManager : arrListFiles";
		String sTargetNamespace = oUtility.getTargetNS(sMethodName);
		oG9Log.i(TAG_METHOD + " : Start....");
		// Runs after the connection check, so with no connection a null path returns an empty
		// result instead of throwing.
		if (!bCheckParametersValidity()) { throw new IllegalArgumentException(TAG_METHOD + " : make sure all required instances are set."); }
		try {

			SoapObject oSoapObject = oUtility.getSoapObject(sMethodName, sDeviceID);
			// Limit and page number are fixed at 10000 and 1; moving past one page depends on the
			// nextMarker value sent below.
			oSoapObject.addProperty("buildNumber", "5.2.20");
			oSoapObject.addProperty("filePath", sFilePath);
			oSoapObject.addProperty("limit", REQUESTLIMITATION);
			oSoapObject.addProperty("pageNumber", 1);
			oSoapObject.addProperty("lang", "");
			oSoapObject.addProperty("nextMarker", sNextMarker);
			oSoapObject.addProperty("isLevelList", (enumListingFileType == Enumeration.ListingFileType.ListByLevel) ? "true" : "false");
			oSoapObject.addProperty("getLatestVersion", bGetLatestVersion ? "true" : "false");
			oSoapObject.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);

			oG9Log.i(TAG_METHOD + " : params: buildNumber :" + "5.2.20");
			oG9Log.i(TAG_METHOD + " : params: filePath :" + sFilePath);
			oG9Log.i(TAG_METHOD + " : params: limit :" + REQUESTLIMITATION);
			oG9Log.i(TAG_METHOD + " : params: pageNumber :" + "1");
			oG9Log.i(TAG_METHOD + " : params: lang :" + "");
			oG9Log.i(TAG_METHOD + " : params: nextMarker :" + sNextMarker);
			oG9Log.i(TAG_METHOD + " : params: isLevelList :" + (enumListingFileType == Enumeration.ListingFileType.ListByLevel ? "true" : "false"));
			oG9Log.i(TAG_METHOD + " : params: getLatestVersion :" + "5.2.20");
			oG9Log.i(TAG_METHOD + " : params: getLatestVersion :" + (bGetLatestVersion ? "true" : "false"));
			oG9Log.i(TAG_METHOD + " : params: ignoreCaseSensitive :" + ignoreCaseSensitive);
			oG9Log.i(TAG_METHOD + " : params: deviceID :" + oSoapObject.getPropertyAsString("deviceID"));
			oG9Log.i(TAG_METHOD + " : params: guid :" + oSoapObject.getPropertyAsString("guid"));
			oG9Log.i(TAG_METHOD + " : params: password :" + "***");
			oG9Log.i(TAG_METHOD + " : params: timeStamp :" + oSoapObject.getPropertyAsString("timeStamp"));
			oG9Log.i(TAG_METHOD + " : filePath = " + sFilePath + " limit = " + REQUESTLIMITATION + " isLevelList = " + String.valueOf(enumListingFileType == Enumeration.ListingFileType.ListByLevel));
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oSoapObject);
			httpTransport = GSUtilities.getServiceUrl(mContext);
			// httpTransport is assigned before this blocking call so vCancelRequest can disconnect
			// it meanwhile; an IOException after that is reported as UserCancelled.
			httpTransport.call(sTargetNamespace, envelope);

			// A response that is not a SoapObject throws ClassCastException, caught by the generic
			// handler as NotConnected.
			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null) {
				enumListingFileError = Enumeration.ListingFileError.SOAPError;
				return mapFileInfo;
			}

			// Property 0 carries the numeric error code; a non-numeric value throws
			// NumberFormatException and ends as NotConnected.
			int nErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			oG9Log.i(TAG_METHOD + " : ErrorCode = " + nErrorCode);
			switch (nErrorCode) {
				case 0:
					// Property 1 holds the XML listing; if it is null the result stays empty and
					// the error stays NotConnected.
					String sXmlResult = oSoapObjectResult.getPropertyAsString(1);
					if (sXmlResult != null) {
						sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp, sDeviceID);
						// The parser fills mapFileInfo in place and its return value becomes the
						// marker for the next request.
						sNextMarker = oParserManager.vParseXMLListOfItem(sXmlResult, sDeviceID, mapFileInfo, sFilePath, enumListingFileType, sToken);
						bGetExtraData = false;
						// Path "100" counts as Success whatever the number of files, including
						// zero.
						if (sFilePath.equals("100")) {
							enumListingFileError = Enumeration.ListingFileError.Success;
							for (Enumeration.PendingFilesType oType : mapFileInfo.keySet()) {
								oG9Log.i(TAG_METHOD + " : FilePath = " + sFilePath + ", Success, Type = " + oType + " ,  numOfFiles = " + mapFileInfo.get(oType).size());
							}
						} else {
							// no files listed: nothing is backed up for this path
							if (mapFileInfo.get(Enumeration.PendingFilesType.Files).size() == 0) {
								enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
								oG9Log.i(TAG_METHOD + " : FilePath = " + sFilePath + ", numOfFiles = " + mapFileInfo.get(Enumeration.PendingFilesType.Files).size());
							}
							// "*" returned a single entry with path 1: list again below that path
							else if (sFilePath.equals("*") && mapFileInfo.get(Enumeration.PendingFilesType.Files).size() == 1
											&& mapFileInfo.get(Enumeration.PendingFilesType.Files).get(0).getFilePath().equals("1")) {
								
								// Example: "*" returns one Files entry whose path is "1"; with
								// bRequestPhotos true the next request uses "1/50", otherwise "1".
								if (bRequestPhotos) {
									sFilePath = "1/50";
								} else {
									sFilePath = "1";
								}
								// The nested call reuses the shared fields: it resets
								// bUserDiconnected, overwrites sNextMarker and sets
								// enumListingFileError for the deeper path. It builds its own
								// result map, which replaces mapFileInfo here.
								mapFileInfo = arListFiles(sMethodName); // call the same request but with path 1 or 1/50
								bGetExtraData = true;
							} else if (mapFileInfo.get(Enumeration.PendingFilesType.Files).size() != 0) {
								enumListingFileError = Enumeration.ListingFileError.Success;

								for (Enumeration.PendingFilesType oType : mapFileInfo.keySet()) {
									oG9Log.i(TAG_METHOD + " : FilePath = " + sFilePath + ", Type = " + oType + " ,  numOfFiles = " + mapFileInfo.get(oType).size());
								}
							}
						}
					}

					break;
				// Codes 1007, 1014 and 1015 all mean NotAuthorized; in every non-zero case the
				// returned lists stay empty.
				case 1007:
				case 1014:
				case 1015:
					enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
					break;
				case 1023:
					enumListingFileError = Enumeration.ListingFileError.NotLatestDevice;
					break;
				case 1029:
					enumListingFileError = Enumeration.ListingFileError.PendingMigration;
					break;
				case 1036:
					enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
					break;
			}
		} catch (SoapFault e) {
			enumListingFileError = Enumeration.ListingFileError.SOAPError;
		} catch (ConnectException e) {
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} catch (IOException e) {
			if (bUserDiconnected) {
				enumListingFileError = Enumeration.ListingFileError.UserCancelled;
			} else {
				enumListingFileError = Enumeration.ListingFileError.NotConnected;
			}
		} catch (XmlPullParserException e) {
			enumListingFileError = Enumeration.ListingFileError.XMLParsingError;
		} catch (Exception e) {
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} finally {
			// Cleared even on failure so a later vCancelRequest does nothing; a nested call clears
			// it before the outer call returns.
			httpTransport = null;
		}

		return mapFileInfo;
	}

	/**
	 * Uses "GetFilesList" with whatever listing type is currently set, which may still be
	 * BulkListing after an image listing.
	 */
	private HashMap<String, FileInfo> arMapListFiles() {
		String sServiceMethod = "GetFilesList";
		return arMapListFiles(sServiceMethod);
	}

	private HashMap<String, FileInfo> arMapListImages() {
		// The field change persists, so later calls on this instance send isLevelList "false" too.
		this.enumListingFileType = Enumeration.ListingFileType.BulkListing;
		String sServiceMethod = "GetImagesFolderList";
		return arMapListFiles(sServiceMethod);
	}

	/** Return an HashMap of files */
	@SuppressWarnings("deprecation")
	private HashMap<String, FileInfo> arMapListFiles(String sServiceMethod) {
		// A nested call below replaces this field, so the outer call returns the deeper listing's
		// map.
		oMapFiles = new HashMap<String, FileInfo>();

		bUserDiconnected = false;
		enumListingFileError = Enumeration.ListingFileError.NotConnected;
		if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected) {
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
			return oMapFiles;
		}
		String sMethodName = sServiceMethod;
		String sTargetNamespace = oUtility.getTargetNS(sMethodName);
		String TAG_METHOD = "FileListingManager : arMapListFiles";
		if (!bCheckParametersValidity()) { throw new IllegalArgumentException(TAG_METHOD + " : make sure all required instances are set."); }

		oG9Log.i(TAG_METHOD + " : Start....");
		try {

			SoapObject oSoapObject = oUtility.getSoapObject(sMethodName, sDeviceID);
			oSoapObject.addProperty("buildNumber", "5.2.20");
			oSoapObject.addProperty("filePath", sFilePath);
			oSoapObject.addProperty("limit", REQUESTLIMITATION);
			oSoapObject.addProperty("pageNumber", 1);
			oSoapObject.addProperty("lang", "");
			oSoapObject.addProperty("nextMarker", sNextMarker);
			oSoapObject.addProperty("isLevelList", (enumListingFileType == Enumeration.ListingFileType.ListByLevel) ? "true" : "false");
			oSoapObject.addProperty("getLatestVersion", bGetLatestVersion ? "true" : "false");
			oSoapObject.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);
			oG9Log.i(TAG_METHOD + " : filePath = " + sFilePath + " limit = " + REQUESTLIMITATION + " isLevelList = " + String.valueOf(enumListingFileType == Enumeration.ListingFileType.ListByLevel));
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(oSoapObject);

			// 30 * 60 * 1000 = 1,800,000 ms, a longer timeout than the default used by
			// arListFiles.
			httpTransport = GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000); // 30 min
			httpTransport.call(sTargetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null) {
				enumListingFileError = Enumeration.ListingFileError.SOAPError;
				return oMapFiles;
			}

			int nErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			oG9Log.i(TAG_METHOD + " : ErrorCode = " + nErrorCode);
			switch (nErrorCode) {
				case 0:
					String sXmlResult = oSoapObjectResult.getPropertyAsString(1);
					if (sXmlResult != null) {
						sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp, sDeviceID);
						// Same parsing step as in arListFiles, but entries go into a String-keyed
						// map.
						sNextMarker = oParserManager.vParseXMLListOfItemToMap(sXmlResult, sDeviceID, oMapFiles, sFilePath, enumListingFileType, sToken);
						bGetExtraData = false;

						if (sFilePath.equals("100")) {
							enumListingFileError = Enumeration.ListingFileError.Success;
							oG9Log.i(TAG_METHOD + " : FilePath = " + sFilePath + ", Success,  numOfFiles = " + oMapFiles.size());
						} else if (sFilePath.contains("31") || sFilePath.contains("11") || sFilePath.contains("21")) {
							enumListingFileError = Enumeration.ListingFileError.Success;
							oG9Log.i(TAG_METHOD + " : FilePath = " + sFilePath + ", Success,  numOfFiles = " + oMapFiles.size());
						} else {
							// no files listed: nothing is backed up for this path
							if (oMapFiles.size() == 0) {
								enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
								oG9Log.i(TAG_METHOD + " : FilePath = " + sFilePath + ", numOfFiles = " + oMapFiles.size());
							}
							// "*" returned a single entry with path 1: list again below that path
							else if (sFilePath.equals("*") && oMapFiles.size() == 1 && oMapFiles.values().iterator().next().getFilePath().equals("1")) {
								if (bRequestPhotos) {
									sFilePath = "1/50";
								} else {
									sFilePath = "1";
								}
								// The return value is ignored; the deeper result reaches the
								// caller through oMapFiles, and the nested call also sets
								// enumListingFileError and sNextMarker.
								arMapListFiles(sMethodName); // call the same request but with path 1 or 1/50
								bGetExtraData = true;
							} else if (oMapFiles.size() != 0) {
								enumListingFileError = Enumeration.ListingFileError.Success;
								oG9Log.i(TAG_METHOD + " : FilePath = " + sFilePath + ", numOfFiles = " + oMapFiles.size());
							}
						}
					}
					break;
				case 1007:
				case 1014:
				case 1015:
					enumListingFileError = Enumeration.ListingFileError.NotAuthorized;
					break;
				case 1023:
					enumListingFileError = Enumeration.ListingFileError.NotLatestDevice;
					break;
				case 1029:
					enumListingFileError = Enumeration.ListingFileError.PendingMigration;
					break;
				case 1036:
					enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
					break;
			}
		} catch (SoapFault e) {
			enumListingFileError = Enumeration.ListingFileError.SOAPError;
		} catch (ConnectException e) {
			this.enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} catch (IOException e) {
			if (bUserDiconnected) {
				enumListingFileError = Enumeration.ListingFileError.UserCancelled;
			} else {
				enumListingFileError = Enumeration.ListingFileError.NotConnected;
			}
		} catch (XmlPullParserException e) {
			enumListingFileError = Enumeration.ListingFileError.XMLParsingError;
		} catch (Exception e) {
			enumListingFileError = Enumeration.ListingFileError.NotConnected;
		} finally {
			httpTransport = null;
		}
		return oMapFiles;
	}

	/**
	 * true lists image folders in bulk mode via "GetImagesFolderList"; false lists files with the
	 * current listing type.
	 */
	public HashMap<String, FileInfo> arMapListFiles(boolean isPhotoPathNotRoot) {
	if(isPhotoPathNotRoot)
		return arMapListImages();
	else
		return arMapListFiles();
	}

	/**
	 * Only sFilePath is required; sNextMarker and the other fields may be null.
	 */
	private Boolean bCheckParametersValidity() {
		return (sFilePath == null) ? false : true;
	}

	/**
	 * Safe to call when idle: with no request running httpTransport is null and nothing happens.
	 * The flag is set before disconnecting so the failing call reports UserCancelled, and any
	 * exception from disconnecting is ignored.
	 */
	public void vCancelRequest() {
		if (httpTransport != null) {
			try {
				this.bUserDiconnected = true;
				httpTransport.getConnection().disconnect();
			} catch (Exception e) {

			}
		}
	}

}
