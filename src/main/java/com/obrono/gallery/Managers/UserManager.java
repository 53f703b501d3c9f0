/*
 * Wraps the account-related SOAP web-service calls: sign-up, credential authentication, periodic
 * account and device checks, purchase upgrades and push-registration ID updates. Callers fill the
 * public request fields, call a method, and then read nErrorCode or eAuthenticateMessage for the
 * outcome. Every call builds a SoapObject through G9Utility, wraps it in an envelope, calls the
 * URL from GSUtilities.getServiceUrl, and reads property 0 of the response as the server result
 * code. Results that carry account XML are handed to one ParserManager, and its arDeviceInfo list
 * is inspected afterwards. Persistent state such as the last successful check time, the
 * multiple-devices flag and tokens lives in G9SharedPreferences.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Utility.CustomExceptions;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.Enumeration.AuthenticateMessage;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.subscribtion.IabHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for user management
 */
public class UserManager {
    /**
     * Social account identifier; authenticateAccount sends it as socialId and hashes it in place
     * of the email whenever LoginUserMethod is not the Email login type.
     */
    public String LoginUserID;
    /**
     * Login type held as the string form of an Enumeration.LogInUsing ordinal, compared by string
     * equality; authenticateAccount reads it without a null check, so it must be set before that
     * call, as requestGuid does.
     */
    public String LoginUserMethod;
    /**
     * Plain input fields that callers set before vAddUser or authenticateAccount; these methods
     * read them but never clear them.
     */
    public String sEmailAddress, sPassword, sGUID, sDeviceID, sReferralCode, sReferralCodeSource;
    public String sPhoneNumber, sConnectionType, sBatteryLevel, sAndroidVersion, sFullName, sCountryCode, sIMEI,
            sSerialNumber, sManufacturer, sModelNumber, sDeviceLanguage, sTimeZone, sLicenseKey;

    /**
     * Shared outcome of vAddUser, authenticateAccount and vAuthenticate, with 0 meaning success;
     * it is not reset at the start of a call, so a branch that does not assign it leaves the
     * previous call's value in place.
     */
    public int nErrorCode;
    public String ErrorMSG = "";
    /**
     * Outcome of UpgradeUserAccount and UpdateUserGoogleDeviceID, which report only through this
     * field and never throw; vAddUser also sets it to Success on result 0.
     */
    public AuthenticateMessage eAuthenticateMessage;

    private final String TAG = "UserManager";

    private Context mContext;
    private G9Log oG9Log;
    private final String Authenticate1 = "vAuthenticateUser";
    private final String Authenticate3 = "vMigrateUser";
    private G9SharedPreferences oSharedPreferences;
    private ParserManager oParserManager;
    private DataStorage oDataStorage;
    private G9Utility oUtility;

    /**
     * Gathers its collaborators once; the shared-preferences, storage and utility objects come
     * from getInstance calls, while the ParserManager is created new, so parse results read
     * through arDeviceInfo belong to this UserManager alone.
     */
    public UserManager(Context context) {
        // Keeps the application context rather than the one passed in, so a short-lived caller
        // such as an Activity is not held by this manager.
        mContext = context.getApplicationContext();
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oParserManager = new ParserManager(mContext);
        oDataStorage = DataStorage.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);
        oG9Log = new G9Log(getClass());
    }

    /**
     * Requests an authorization token and returns it, also saving it under AuthorizationToken in
     * preferences; it returns an empty string for a null response, any nonzero result code or any
     * exception, and the exception is discarded without logging.
     */
    public String GenerateOpenAuthorizationToken() {
        String MethodName = "GenerateOpenAuthorizationToken";
        String NameSpace = oUtility.getTargetNS(MethodName);
        String AuthToken = "";
        try {
            SoapObject request = oUtility.getSoapObjectDefault(MethodName);
            request.addProperty("buildNumber", "5.2.20");

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            // The second argument works out to 30 * 60 * 1000 = 1,800,000 milliseconds, which is
            // 30 minutes.
            GSUtilities.getServiceUrl(mContext, (30 * 60 * 1000)).call(NameSpace, envelope); // Calling Service
            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse(); // Reading the response

            // A null response is the only failure here that updates nErrorCode, setting 102; the
            // returned token stays empty.
            if (oSoapObjectResult == null) {
                nErrorCode = 102;
            } else {
                // Property 0 must parse as an int; a non-numeric value throws
                // NumberFormatException, which the outer catch swallows, so the method returns an
                // empty string.
                int ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                try {
                    String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                } catch (Exception ex) {
                }

                // Only result 0 is used, and the token is read from property 2; any other code
                // leaves AuthToken as an empty string.
                switch (ErrorCode) {
                    case 0:
                        AuthToken = oSoapObjectResult.getPropertyAsString(2);
                        oSharedPreferences.SetStringPreferences("AuthorizationToken", AuthToken);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
        }
        return AuthToken;
    }

    /**
     * Registers a new account from the public fields and maps the server result into nErrorCode,
     * or throws CustomExceptions for transport and parse failures. Unlike the authenticate
     * methods, it does not set nErrorCode before throwing.
     */
    public void vAddUser() throws CustomExceptions {
        String MethodName = "AddAccount";
        String TAG_METHOD = "UserManager : " + MethodName;
        String NameSpace = oUtility.getTargetNS(MethodName);

        oG9Log.i(TAG_METHOD + " : Start");
        try {

            SoapObject request = oUtility.getSoapObjectPlain(MethodName);

            request.addProperty("licenceKey", "");
            request.addProperty("name", oUtility.getProfileName());
            request.addProperty("email", sEmailAddress);

            // Social login fields are sent as they are, so with email sign-up LoginUserID and
            // LoginUserMethod may be null or left over from an earlier call.
            request.addProperty("socialId", LoginUserID);
            request.addProperty("socialMethod", LoginUserMethod);


            // The raw password is passed through GSUtilities.sStringToSHA256 before sending, so
            // sPassword must be set beforehand.
            request.addProperty("password", GSUtilities.sStringToSHA256(sPassword));
            request.addProperty("timezone", sTimeZone);
            request.addProperty("buildNumber", "5.2.20");
            request.addProperty("androidVersion", sAndroidVersion);
            request.addProperty("imei", sIMEI);
            request.addProperty("sn", sSerialNumber);
            request.addProperty("modelNo", sModelNumber);
            request.addProperty("manufacturer", sManufacturer);
            // Battery level and connection type are sent as fixed zeros, and the matching string
            // fields sBatteryLevel and sConnectionType are not read.
            request.addProperty("batteryLevel", 0);
            request.addProperty("connectionType", 0);
            request.addProperty("internalSDCard", "");
            request.addProperty("externalSDCard", "");
            request.addProperty("deviceLanguage", sDeviceLanguage);
            request.addProperty("googleDeviceID", "");
            request.addProperty("isTablet", oUtility.isTabletInGeneral());
            request.addProperty("referralCode", "");
            request.addProperty("referralCodeSource", "");

            // Logs the complete request through writeRequestLog; the property just above is the
            // output of sStringToSHA256, not the raw password.
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(NameSpace, envelope); // Calling Service
            SoapObject soapResult = (SoapObject) envelope.getResponse(); // Reading the response

            int ErrorCode;

            // A null response sets 102 and leaves eAuthenticateMessage unchanged.
            if (soapResult == null) {
                nErrorCode = 102;
            } else {
                String ErrorMsg;
                // Property 0 is the server result code; property 1 is an optional message that is
                // only logged and may be missing, hence the separate inner try.
                ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
                try {
                    ErrorMsg = soapResult.getPropertyAsString(1);
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + ErrorMsg);
                } catch (Exception ex) {
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode);
                }

                // Results 0, 9, 11, 12 and 13 all parse the account XML in property 2 with
                // vParseAddUser, but only result 0 sets nErrorCode and eAuthenticateMessage; for
                // 9, 11, 12 and 13 both keep whatever values they had before the call.
                switch (ErrorCode) {
                    case 0:
                    case 13:
                    case 9:
                    case 11:
                    case 12:
                        if (ErrorCode == 0) {
                            nErrorCode = 0;
                            eAuthenticateMessage = AuthenticateMessage.Success;
                        }
                        String sXmlResult = soapResult.getProperty(2).toString();
                        oG9Log.i(TAG_METHOD + " : Authenticating XML");
                        oParserManager.vParseAddUser(sXmlResult);
                        oG9Log.i(TAG_METHOD + " : Authenticating XML :Done");
                        break;
                    case 1:
                        nErrorCode = 1001;
                        break;
                    case 2:
                        nErrorCode = 1002;
                        break;
                    case 3:
                        nErrorCode = 1003;
                        break;
                    // Results 4, 14 and 15 map to 1004, and their property 2 is parsed with
                    // vParseAuthenticateXML, not vParseAddUser, so the parser's account data is
                    // still filled after this error.
                    case 4:
                    case 15:
                    case 14:
                        nErrorCode = 1004;
                        String sXmlResultUsedEmail = soapResult.getProperty(2).toString();
                        oG9Log.i(TAG_METHOD + " : USED_EMAIL_ERROR :: sXmlResult = " + sXmlResultUsedEmail);

                        oParserManager.vParseAuthenticateXML(sXmlResultUsedEmail);

                        oG9Log.i(TAG_METHOD + " : USED_EMAIL_ERROR :: sXmlResult = Done");
                        break;
                    case 5:
                        nErrorCode = 1005;
                        break;
                    case 7:
                        nErrorCode = 1007;
                        break;
                    case 10:
                        nErrorCode = 1020;
                        break;

                    // Any code not listed, for example 6 or 8, becomes the generic 101.
                    default:
                        nErrorCode = 101;
                        break;
                }
            }

        } catch (SoapFault ex) {
            throw new CustomExceptions(ex, 1009, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            // SocketTimeoutException extends IOException, so this catch must stay above the
            // IOException one or timeouts would be reported as 100 or 1000.
            throw new CustomExceptions(ex, 1010, TAG_METHOD);
        } catch (IOException ex) {
            // Tells SSL failures apart by checking whether the text of the top stack frame
            // contains "ssl" in any case: a frame whose class name includes SSL gives 1000, and
            // other I/O errors give 100.
            if (ex.getStackTrace()[0].toString().toLowerCase(Locale.US).contains("ssl")) {
                throw new CustomExceptions(ex, 1000, TAG_METHOD);
            } else {
                throw new CustomExceptions(ex, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            // Covers malformed XML in the response envelope and maps it to 1011; any other
            // exception, including a NumberFormatException from a non-numeric result code, falls
            // through to 101.
            throw new CustomExceptions(ex, 1011, TAG_METHOD);
        } catch (Exception ex) {
            throw new CustomExceptions(ex, 101, TAG_METHOD);
        }

    }

    /**
     * Verifies stored credentials against the server and turns its result codes into the local
     * codes held in nErrorCode; it sets nErrorCode before each throw, so callers that catch the
     * exception can still read it.
     */
    public void authenticateAccount() throws CustomExceptions {
        String webServiceMethodName = "AuthenticateAccount";
        // Email login calls AuthenticateAccount, and any other LoginUserMethod value calls
        // AuthenticateAccountSocial.
        if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
            webServiceMethodName = "AuthenticateAccountSocial";
        }

        String TAG_METHOD = "UserManager : " + "authenticateAccount";

        String NameSpace = oUtility.getTargetNS(webServiceMethodName);

        oG9Log.i(TAG_METHOD + " : Start");
        try {
            String sCurrentTimeSpan = GSUtilities.sGetCurrentTimeStamp();
            // The password is combined with an identifier and the current timestamp by
            // sGetUserPassword; the same timestamp is sent as timeStamp so the server can work out
            // the same value.
            String sHashedDataWithKey = GSUtilities.sGetUserPassword(sEmailAddress, sPassword, sCurrentTimeSpan);

            // For social logins the hash is computed again with LoginUserID in place of the email,
            // still reusing sCurrentTimeSpan, so both values passed to the server come from one
            // timestamp.
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(LoginUserID, sPassword, sCurrentTimeSpan);
            }

            SoapObject request = oUtility.getSoapObjectPlain(webServiceMethodName);
            // socialId is added only for social logins, while email, password and timeStamp are
            // sent in every case.
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                request.addProperty("socialId", LoginUserID);
            }
            request.addProperty("email", this.sEmailAddress);
            request.addProperty("password", sHashedDataWithKey);
            request.addProperty("timeStamp", sCurrentTimeSpan);

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(NameSpace, envelope); // Calling Service
            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse(); // Reading the response

            int ErrorCode;

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
            } else {
                // Server codes here use the 1000 range, and the switch below translates them, for
                // example 1015 to 1003, 1014 to 1002 and 1023 to 1008.
                ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                try {
                    String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + ErrorMsg);
                } catch (Exception ex) {
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode);
                }
                switch (ErrorCode) {
                    case 0:
                        nErrorCode = 0;
                        String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                        // A successful response carries account XML that fills
                        // oParserManager.arDeviceInfo, which the checks below read.
                        oParserManager.vParseAuthenticateXML(sXmlResult);

                        // Even with server result 0, an empty device list is treated as failure
                        // 1008; this relies on arDeviceInfo being non-null after parsing.
                        if (oParserManager.arDeviceInfo.size() == 0) {
                            nErrorCode = 1008;
                        }
                        // The multiple-devices flag is rewritten on each success: three devices
                        // store true, one stores false, and an empty list stores false together
                        // with error 1008.
                        if (oParserManager.arDeviceInfo.size() > 1) {
                            oSharedPreferences.setBooleanPreferences("UserMultipleDevices", true);
                        } else {
                            oSharedPreferences.setBooleanPreferences("UserMultipleDevices", false);
                        }

                        break;
                    // Translates server codes into local ones; 1007 becomes 1012, and so on down
                    // the cases.
                    case 1007:
                        nErrorCode = 1012;
                        break;
                    case 1006:
                        nErrorCode = 1013;
                        break;
                    case 1005:
                        nErrorCode = 1014;
                        break;
                    case 1004:
                        nErrorCode = 1015;
                        break;
                    case 1015:
                        nErrorCode = 1003;
                        break;
                    case 1003:
                        nErrorCode = 1016;
                        break;
                    case 1002:
                        nErrorCode = 1017;
                        break;
                    case 1014:
                        nErrorCode = 1002;
                        break;
                    case 1000:
                        nErrorCode = 1018;
                        break;
                    case 1035:
                        nErrorCode = 1020;
                        break;
                    case 1023:
                        nErrorCode = 1008;
                        break;
                    // Any server code not listed here, including codes that vAddUser uses such as
                    // 1, becomes 101.
                    default:
                        nErrorCode = 101;
                        break;
                }

            }

        } catch (org.repackage.ksoap2.SoapFault ex) {
            // Each catch stores a local code in nErrorCode and then throws a CustomExceptions; for
            // a timeout the stored code is 100 while the thrown one is 1010.
            nErrorCode = 1009;
            throw new CustomExceptions(ex, 1009, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            throw new CustomExceptions(ex, 1010, TAG_METHOD);
        } catch (IOException ex) {
            if (ex.getStackTrace()[0].toString().toLowerCase(Locale.US).contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            throw new CustomExceptions(ex, 1011, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;
            throw new CustomExceptions(ex, 101, TAG_METHOD);
        }
    }

    /**
     * Convenience overload that honours the once-a-day limit instead of forcing a server check.
     */
    public void vAuthenticateUser() throws CustomExceptions {
        vAuthenticateUser(false);
    }

    /**
     * Contacts the server only when forced or when the last successful check is more than
     * 86,400,000 ms (24 hours) old; otherwise it reports success without any network call.
     */
    public void vAuthenticateUser(boolean force_sync) throws CustomExceptions {
        long curTime = System.currentTimeMillis();
        // The stored time defaults to 0, so before any success is recorded every call goes to the
        // server; for example, a last success at 1,000,000 and a current time of 86,400,999 skips
        // the call, since the limit is 87,400,000.
        long lastSuccessAuthenticate =
                oSharedPreferences.GetLongPreferences("last_success_authenticate", 0);

        // Re-authenticate at most once a day unless forced
        if (force_sync || curTime > (lastSuccessAuthenticate + (24 * 60 * 60 * 1000))) {
            vAuthenticate();
        } else {
            // The cached path sets nErrorCode to 0 and leaves eAuthenticateMessage and the device
            // flags as they are.
            nErrorCode = 0;
        }
    }

    /**
     * Downloads the account with its device list, sets nErrorCode, and records
     * last_success_authenticate only when this device is listed as active, which drives the daily
     * limit in vAuthenticateUser.
     */
    private void vAuthenticate() throws CustomExceptions {
        SoapObject request;

        String MethodName = "GetAccountInfoXML";
        String TAG_METHOD = TAG;
        String NameSpace = oUtility.getTargetNS(MethodName);

        oG9Log.i(TAG_METHOD + " : Start....");
        try {

            // Built without the device ID, since the device ID is matched in the response rather
            // than sent.
            request = oUtility.getSoapObjectWithoutDeviceID(MethodName);
            request.addProperty("buildNumber", "5.2.20");
            // getAllDevices is requested so the response lists every device on the account, which
            // the active-device and multiple-devices checks below need.
            request.addProperty("getAllDevices", true);

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext).call(NameSpace, envelope); // Calling Service
            SoapObject soapResult = (SoapObject) envelope
                    .getResponse(); // Reading the
            // response

            int ErrorCode;

            if (soapResult == null) {
                nErrorCode = 102;
            } else {
                String ErrorMsg;
                ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
                try {
                    ErrorMsg = soapResult.getPropertyAsString(1);
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode
                            + " , ErrorMsg = " + ErrorMsg);
                } catch (Exception ex) {
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode);
                }

                // Uses the same server-to-local code mapping as authenticateAccount, but success
                // also depends on this device's status.
                switch (ErrorCode) {
                    case 0:
                        nErrorCode = 0;
                        // ===== Authenticating =====//

                        String sXmlResult = soapResult.getPropertyAsString(2);
                        oParserManager.vParseAuthenticateXML(sXmlResult);
                        oG9Log.i(TAG_METHOD + " : sXmlResult = Done");


                        // Check whether device is active or not.
                        String ThisDeviceID = oUtility.getDeviceID();
                        // Starts as false, so a device ID missing from the list counts as
                        // inactive.
                        boolean blnIsDeviceActive = false;

                        if (oParserManager.arDeviceInfo != null) {
                            // A null list is skipped, leaving the device inactive and nDevices at
                            // 0.
                            for (DeviceInfo oDeviceInfo : oParserManager.arDeviceInfo) {
                                // Compares each listed ID with oUtility.getDeviceID(); this calls
                                // equals on the listed ID, so a null entry ID would throw and
                                // reach the generic catch.
                                if (oDeviceInfo.getDeviceID().equals(ThisDeviceID)) {
                                    if (oDeviceInfo.getDeviceStatus() == Enumeration.DeviceStatus.Active) {
                                        blnIsDeviceActive = true;
                                    }
                                    // Stops at the first entry with a matching ID, so only that
                                    // entry's status counts, even if a later duplicate is Active.
                                    break;
                                }
                            }
                        }

                        // An inactive or missing device turns server success into 1008 and does
                        // not record a success time, so the next vAuthenticateUser call contacts
                        // the server again.
                        if (!blnIsDeviceActive) {
                            nErrorCode = 1008;
                        } else {
                            oSharedPreferences.SetLongPreferences("last_success_authenticate", System.currentTimeMillis());
                        }
                        // Counts all listed devices whatever their status, so two devices with one
                        // inactive still store UserMultipleDevices as true.
                        int nDevices = 0;
                        if (oParserManager.arDeviceInfo != null) {
                            nDevices = oParserManager.arDeviceInfo.size();
                        }

                        if (nDevices > 1) {
                            oSharedPreferences.setBooleanPreferences("UserMultipleDevices", true);
                        } else {
                            oSharedPreferences.setBooleanPreferences("UserMultipleDevices", false);
                        }

                        break;
                    case 1007:
                        nErrorCode = 1012;
                        break;
                    case 1006:
                        nErrorCode = 1013;
                        break;
                    case 1005:
                        nErrorCode = 1014;
                        break;
                    case 1004:
                        nErrorCode = 1015;
                        break;
                    case 1015:
                        nErrorCode = 1003;
                        break;
                    case 1003:
                        nErrorCode = 1016;
                        break;
                    case 1002:
                        nErrorCode = 1017;
                        break;
                    case 1014:
                        nErrorCode = 1002;
                        break;
                    case 1000:
                        nErrorCode = 1018;
                        break;
                    case 1035:
                        nErrorCode = 1020;
                        break;
                    case 1023:
                        nErrorCode = 1008;
                        break;
                    default:
                        nErrorCode = 101;
                        break;
                }
            }

        } catch (SoapFault ex) {
            nErrorCode = 1009;
            throw new CustomExceptions(ex, 1009, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            throw new CustomExceptions(ex, 1010, TAG_METHOD);
        } catch (IOException ex) {
            if (ex.getStackTrace()[0].toString().toLowerCase(Locale.US).contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            throw new CustomExceptions(ex, 1011, TAG_METHOD);
        } catch (Exception ex) {

            // A CustomExceptions raised inside the try with code 1002, 1003, 1008 or 1012 is
            // absorbed: nErrorCode becomes 1012 and the method returns normally instead of
            // throwing.
            if (ex instanceof CustomExceptions) {
                CustomExceptions csEx = (CustomExceptions) ex;
                switch (csEx.getErrorCode()) {
                    case 1002:
                    case 1003:
                    case 1008:
                    case 1012:
                        nErrorCode = 1012;
                        return;
                }
            }
            // Every other exception becomes 101 and is thrown as a CustomExceptions.
            nErrorCode = 101;
            throw new CustomExceptions(ex, 101, TAG_METHOD);
        }
    }

    /**
     * Reports a purchase to the server and gives its outcome only through eAuthenticateMessage,
     * catching every exception; isAmazon selects AmazonUpgradeUserAccount and leaves out
     * purchaseToken.
     */
    public void UpgradeUserAccount(String OrderId, String ProductID,
                                   long PurchaseDateTimeInMilliSeconds,
                                   IabHelper.PurchaseState PurchaseState, String AccountEmail,
                                   String PurchaseToken, int ProductType, boolean isAmazon) {

        String MethodName = "UpgradeUserAccount";
        if (isAmazon) {
            MethodName = "AmazonUpgradeUserAccount";
        }
        String TAG_METHOD = "UserManager : UpgradeUserAccount";
        String NameSpace = oUtility.getTargetNS(MethodName);

        oG9Log.i(TAG_METHOD + " : Start....");
        try {
            int ErrorCode = 0;

            // Built without the device ID; the account is named by accountEmail.
            SoapObject request = oUtility.getSoapObjectWithoutDeviceID(MethodName);
            request.addProperty("accountEmail", AccountEmail);
            request.addProperty("orderID", OrderId);
            request.addProperty("productID", ProductID);
            request.addProperty("transactionDate", PurchaseDateTimeInMilliSeconds);
            // purchaseToken is sent only for non-Amazon purchases, so PurchaseToken may be null
            // when isAmazon is true.
            if (!isAmazon) {
                request.addProperty("purchaseToken", PurchaseToken);
            }
            request.addProperty("type", ProductType);

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            // Same 1,800,000 ms (30 minutes) second argument as GenerateOpenAuthorizationToken.
            GSUtilities.getServiceUrl(mContext, (30 * 60 * 1000)).call(NameSpace, envelope); // Calling Service
            SoapObject soapResult = (SoapObject) envelope
                    .getResponse(); // Reading the
            // response

            if (soapResult == null) {
                // A null response maps to GeneralErorr; unlike the authenticate methods,
                // nErrorCode is not touched.
                eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
            } else {
                ErrorCode = Integer.parseInt(soapResult.getPropertyAsString(0));
                try {
                    String ErrorMsg = soapResult.getPropertyAsString(1);
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode
                            + " , ErrorMsg = " + ErrorMsg);
                } catch (Exception ex) {
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode);
                }

                // The pending-request map is read before the switch for every response, although
                // only results 0, 1041 and 1042 change it.
                HashMap<String, Object> PendingRequests = oDataStorage
                        .sReadPendingRequestsHash();

                switch (ErrorCode) {
                    case 0:
                        // Success parses the returned account XML into oParserManager, so account
                        // data refreshes after an upgrade without a separate authenticate call.
                        String sXmlResult = soapResult.getPropertyAsString(2);
                        eAuthenticateMessage = AuthenticateMessage.Success;
                        oParserManager.vParseAuthenticateXML(sXmlResult);
                        // --- Removing Pending Request
                        if (PendingRequests
                                .containsKey("vUpdateUserTransactionStatus")) {
                            // Removes the vUpdateUserTransactionStatus entry and writes the whole
                            // map back through vWritePendingRequestsHash; when the key is absent
                            // nothing is written.
                            PendingRequests.remove("vUpdateUserTransactionStatus");
                            oDataStorage.vWritePendingRequestsHash(PendingRequests);
                            oG9Log.i(TAG_METHOD + " : Pending Request Removed");
                        }
                        break;
                    case 1009:
                        eAuthenticateMessage = AuthenticateMessage.DBError;
                        break;
                    case 1006:
                        eAuthenticateMessage = AuthenticateMessage.InternalException;
                        break;
                    // Results 1041 and 1042 both mean DuplicateToken; the token is saved under
                    // PurchaseToken and the pending request is still cleared, the same as on
                    // success.
                    case 1042:
                    case 1041:
                        eAuthenticateMessage = AuthenticateMessage.DuplicateToken;
                        oSharedPreferences.SetStringPreferences("PurchaseToken", PurchaseToken);

                        // --- Removing Pending Request
                        if (PendingRequests
                                .containsKey("vUpdateUserTransactionStatus")) {
                            PendingRequests.remove("vUpdateUserTransactionStatus");
                            oDataStorage.vWritePendingRequestsHash(PendingRequests);
                            oG9Log.i(TAG_METHOD + " : Pending Request Removed");
                        }
                        break;

                    // Any other result, and also 1009 or 1006 above, keeps the pending request.
                    default:
                        eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
                        break;
                }
            }

        } catch (SoapFault e) {
            // Both SOAP faults and I/O errors, timeouts included, map to NetworkErorr, while XML
            // and other exceptions map to GeneralErorr; none are rethrown.
            eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
            oG9Log.i(TAG_METHOD, e);
        } catch (IOException e) {
            eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
            oG9Log.i(TAG_METHOD, e);
        } catch (XmlPullParserException e) {
            eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
            oG9Log.i(TAG_METHOD, e);
        } catch (Exception e) {
            eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
            oG9Log.i(TAG_METHOD, e);
        }
    }

    /**
     * Sends the given registration ID to the server and reports the result only in
     * eAuthenticateMessage; nothing is stored locally, and failures are logged, not thrown.
     */
    public void UpdateUserGoogleDeviceID(String RegID) {
        String MethodName = "UpdateDeviceGoogleDeviceID";
        String TAG_METHOD = "UserManager : UpdateUserGoogleDeviceID";
        String NameSpace = oUtility.getTargetNS(MethodName);

        oG9Log.i(TAG_METHOD + " : Start");
        try {
            SoapObject request = oUtility.getSoapObjectDefault(MethodName);
            request.addProperty("buildNumber", "5.2.20");
            request.addProperty("googleDeviceID", RegID);

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

            GSUtilities.getServiceUrl(mContext, (30 * 60 * 1000)).call(NameSpace, envelope); // Calling Service
            SoapObject soapResult = (SoapObject) envelope
                    .getResponse(); // Reading the
            // response

            if (soapResult == null) {
                eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
            } else {
                int ErrorCode = Integer.parseInt(soapResult
                        .getPropertyAsString(0));
                try {
                    String ErrorMsg = soapResult.getPropertyAsString(1);
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode
                            + " , ErrorMsg = " + ErrorMsg);
                } catch (Exception ex) {
                    oG9Log.i(TAG_METHOD + " : ErrorCode = " + ErrorCode);
                }

                // Only 0, 1009 and 1006 have their own outcome; any other code, for example 1041,
                // becomes GeneralErorr.
                switch (ErrorCode) {
                    case 0:
                        eAuthenticateMessage = AuthenticateMessage.Success;
                        oG9Log.i(TAG_METHOD + " : Registered on G9Server");
                        break;
                    case 1009:
                        eAuthenticateMessage = AuthenticateMessage.DBError;
                        break;
                    case 1006:
                        eAuthenticateMessage = AuthenticateMessage.InternalException;
                        break;
                    default:
                        eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
                        break;
                }
            }

        } catch (SoapFault e) {
            eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
            oG9Log.i(TAG_METHOD, e);
        } catch (IOException e) {
            eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
            oG9Log.i(TAG_METHOD, e);
        } catch (XmlPullParserException e) {
            eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
            oG9Log.i(TAG_METHOD, e);
        } catch (Exception e) {
            eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
            oG9Log.i(TAG_METHOD, e);
        }
    }

    /**
     * Re-checks the credentials saved in preferences and returns oUtility.getGuid() only when
     * authenticateAccount leaves nErrorCode at 0; any failure, thrown or reported, gives an empty
     * string.
     */
    public String requestGuid() {
        final String TAG_METHOD = TAG + " : requestGuid";
        oG9Log.i(TAG_METHOD + " : Start");

        String GUID = "";
        try {
            // Fills LoginUserMethod, sEmailAddress, sPassword and, for social logins, LoginUserID
            // from preferences, overwriting any values a caller set; authenticateAccount reads
            // these fields.
            LoginUserMethod = oSharedPreferences.GetStringPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));

            String userName = oSharedPreferences.GetStringPreferences("userName", null);
            String password = oSharedPreferences.GetStringPreferences("password", null);

            // Compares with the literal "0" here, while authenticateAccount compares with the
            // Email ordinal; LoginUserID keeps its earlier value when the method is "0".
            if (!LoginUserMethod.equals("0")) {
                LoginUserID = oSharedPreferences.GetStringPreferences("LoginId", "0");
            }

            // userName and password default to null when they were never saved, and these nulls
            // are passed to sGetUserPassword.
            sEmailAddress = userName;
            sPassword = password;

            // authenticateAccount sets nErrorCode before it throws, but the throw skips the GUID
            // lookup anyway and lands in the catch below.
            authenticateAccount();

            if (nErrorCode == 0) {
                GUID = oUtility.getGuid();
            }


        } catch (Exception e) {
            // Failures are only logged here, so the caller sees an empty GUID and can read
            // nErrorCode for the reason.
            oG9Log.i(TAG_METHOD + " : Exception= " + oUtility.getErrorMessage(getClass(), e));
        }
        oG9Log.i(TAG_METHOD + " : End");
        return GUID;
    }

    /**
     * Forces a fresh server check of this device and returns oUtility.getDeviceID() only when it
     * ends with nErrorCode 0, otherwise an empty string.
     */
    public String requestDeviceID() {
        String TAG_METHOD = TAG + " : requestDeviceID";
        oG9Log.i(TAG_METHOD + " : Start");
        String sDeviceID = "";
        try {
            // Passes true to skip the daily limit; a thrown CustomExceptions skips the device ID
            // lookup, and a code absorbed in vAuthenticate, such as 1008, leaves nErrorCode at
            // 1012.
            vAuthenticateUser(true);

            if (nErrorCode == 0) {
                sDeviceID = oUtility.getDeviceID();
            } else {
                nErrorCode = nErrorCode;
            }

        } catch (Exception e) {
            oG9Log.i(TAG_METHOD + " : Exception= " + oUtility.getErrorMessage(getClass(), e));
        }
        oG9Log.i(TAG_METHOD + " : End");
        return sDeviceID;
    }
}
