/*
 * Sends a batch delete request for uploaded files to the backup SOAP service and records the
 * outcome. The caller fills the public alFileInfo list, calls vDeleteFiles, and then reads
 * enumDeleteFiles and nStatus; sDeviceID is taken at construction. vDeleteFiles checks the
 * connection and the list before vStartDeleteFiles builds the request, calls the service and maps
 * the returned code to a DeleteFilesError. On success it also updates stored usage figures and
 * each file's delete response.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.subscribtion.PurchaseCheck;

import java.io.IOException;
import java.util.ArrayList;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteFilesManager {
	private final String TAG = "DeleteFilesManager";
	/**
	 * Raw error code from the last response; it is left unchanged when the call throws or returns
	 * no object.
	 */
	public int nStatus;
	public String sDeviceID;
	private Context mContext = null;
	private G9SharedPreferences oSharedPreferences;
	private ParserManager oParserManager;
	public ArrayList<FileInfo> alFileInfo;
	private ArrayList<Integer> alSkippedDeleteResponse;
	/**
	 * Result of the last vDeleteFiles call, reset to Failed at the start of each call.
	 */
	public Enumeration.DeleteFilesError enumDeleteFiles;
	private G9Log oG9Log;
	private G9Utility oUtility;

	public DeleteFilesManager(Context context) {
		super();
		mContext = context;
		oUtility = G9Utility.getInstance(mContext);
		oParserManager = new ParserManager(mContext);
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oG9Log=new G9Log(this.getClass());
		alFileInfo = new ArrayList<>();
		alSkippedDeleteResponse = new ArrayList<>();
		sDeviceID = oUtility.getDeviceID();

	}

	/**
	 * With no connection the result is NotConnected, and an empty list gives Success; in both
	 * cases no request is sent.
	 */
	public void vDeleteFiles() {
		enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
		if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected) {
			enumDeleteFiles = Enumeration.DeleteFilesError.NotConnected;
		}
		else if (bCheckParametersValidity()) {
			vStartDeleteFiles();
		}
	}

	/**
	 * Returns false for a null or empty list and records Success, since there is nothing to
	 * delete.
	 */
	private Boolean bCheckParametersValidity() {
		Boolean bReturn = true;
		if (alFileInfo == null || alFileInfo.size() == 0) {
			enumDeleteFiles = Enumeration.DeleteFilesError.Success;
			bReturn = false;
		}
		return bReturn;
	}

	private void vStartDeleteFiles() {
		String S_URL = "DeleteFile";
		String TAG_METHOD = TAG + " : " +"vStartDeleteFiles";
		String namespace = oUtility.getTargetNS(S_URL);
		oG9Log.i(TAG_METHOD+" : "+"Start....");
		try {
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(S_URL);

			request.addProperty("buildNumber", "5.2.20");
			request.addProperty("authDeviceID", sDeviceID);
			// The five child objects are parallel arrays with one entry per file in list order, so
			// the service pairs path, date, size, folder and case flags by position. Each path is
			// the device id and the Base64 name joined by a pipe.
			SoapObject oPathes = new SoapObject("Genie9", "filePath");
			SoapObject oDates = new SoapObject("Genie9", "modificationDate");
			SoapObject oFileCost = new SoapObject("Genie9", "fileCost");
			SoapObject oIsFolder = new SoapObject("Genie9", "isFolder");
			SoapObject oIgnoreCase = new SoapObject("Genie9", "ignoreCaseSensitive");
			for (FileInfo oFileInfo : alFileInfo) {
				oPathes.addProperty("string", sDeviceID + '|' + oFileInfo.getFileNameBase64());
				oDates.addProperty("string", String.valueOf(oFileInfo.getLastDateModified()));
				oFileCost.addProperty("string", String.valueOf(oFileInfo.getFileSize()));
				oIsFolder.addProperty("string", "false");
				oG9Log.i("DeleteFilesManager : vInvokeDeleteService : PendingDeleteNormal= " + oFileInfo.getFileName());
				oIgnoreCase.addProperty("boolean", false);
			}
			request.addSoapObject(oPathes);
			request.addSoapObject(oDates);
			request.addSoapObject(oFileCost);
			request.addSoapObject(oIsFolder);
			request.addSoapObject(oIgnoreCase);
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			HttpTransportSE ht = GSUtilities.getServiceUrl(mContext, 1800000);
			ht.call(namespace, envelope);
			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
			if (oSoapObjectResult == null) {
				enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			} else {
				// Property 0 holds the numeric code; a missing message at property 1 only shortens
				// the log line.
				int error_code = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				try {
					String error_msg = oSoapObjectResult.getPropertyAsString(1);
					oG9Log.i(TAG_METHOD+" : "+ "ErrorCode = " + error_code + " , ErrorMsg = " + error_msg);
				} catch (Exception e) {
					oG9Log.i(TAG_METHOD+" : "+ "ErrorCode = " + error_code);
				}
				nStatus = error_code;
				switch (error_code) {
					case 0:
					case 1000:
						enumDeleteFiles = Enumeration.DeleteFilesError.Success;
						// For code 0 the details at property 2 go to ParserManager; if that
						// throws, the files' delete responses stay unset but the result is still
						// Success.
						if (error_code == 0) {
							oG9Log.i(TAG_METHOD + " : " + "Result= 0 Success");
							try
							{
								String sResponse = oSoapObjectResult.getProperty(2).toString();
								oG9Log.i(TAG_METHOD + " : " + "ResultResponse= " + sResponse);
								oParserManager.vParceDeletedFilesResponse(sResponse);
								for (FileInfo oFileInfo : alFileInfo) {
									oFileInfo.setDeleteResponse(0);
								}
							}
							catch (Exception e){

							}
						}
						else
						{
							oG9Log.i(TAG_METHOD+" : "+"Result= 1000 Success");
							for (FileInfo oFileInfo : alFileInfo) {
								oFileInfo.setDeleteResponse(1000);
							}
						}
						// On code 0, properties 3, 5 and 6 replace the stored user used space,
						// device used space and uploaded file count.
						if (error_code == 0) {
							String sCurrentTotalSize = oSoapObjectResult.getProperty(3).toString();
							String sCurrentDeviceUsedSpace = oSoapObjectResult.getProperty(5).toString();
							String sCurrentTotalCount = oSoapObjectResult.getProperty(6).toString();
							oSharedPreferences.SetStringPreferences("UserUsedSpace", sCurrentTotalSize);
							oSharedPreferences.SetStringPreferences("DeviceUsedSpace", sCurrentDeviceUsedSpace);
							oSharedPreferences.SetStringPreferences("UploadedFile", sCurrentTotalCount);
						}
						break;
					// Expiry codes rerun the purchase query and report Expired only if the
					// isExpired preference is true afterwards; otherwise, as for any code not
					// listed here, the result stays Failed.
					case 1014:
					case 1020:
						oG9Log.i(TAG_METHOD+" : "+ "AccountExpired:: Checking Purchase");
						PurchaseCheck mPurchaseCheck = new PurchaseCheck(mContext);

						mPurchaseCheck.QueryPurchases(true);
						if (oSharedPreferences.GetBooleanPreferences("isExpired", false)) {
							enumDeleteFiles  = Enumeration.DeleteFilesError.Expired;
						}
						break;
				}
			}
		} catch (SoapFault e) {
			enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			oG9Log.i(TAG_METHOD+" : "+"Exception = " + oUtility.getErrorMessage(getClass(), e));
		} catch (IOException e) {
			enumDeleteFiles = Enumeration.DeleteFilesError.NotConnected;
			oG9Log.i(TAG_METHOD+" : "+ "Exception = " + oUtility.getErrorMessage(getClass(), e));
		} catch (XmlPullParserException e) {
			enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			oG9Log.i(TAG_METHOD+" : "+"Exception = " + oUtility.getErrorMessage(getClass(), e));
		} catch (Exception e) {
			enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			oG9Log.i(TAG_METHOD+" : "+ "Exception = " + oUtility.getErrorMessage(getClass(), e));
		}
	}

}
