/*
 * Turns XML responses from a server into app state using SAX handlers. Account and device details
 * go to shared preferences and a stored DeviceInfo list, delete results go into an integer list,
 * and folder listings become FileInfo collections. Each public method builds an anonymous
 * DefaultHandler and hands it, with the XML text, to parseXml, which runs the parse and logs any
 * exception instead of throwing. The handlers share this instance's bStoringCharacters flag and
 * sbCurrentString buffer: startElement opens the buffer for selected elements, characters appends
 * text, and endElement reads it, so one instance must run one parse at a time.
 */
package com.obrono.gallery.Managers;

import android.content.Context;

import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserManager {
    private final String TAG = ParserManager.class.getSimpleName();
    /**
     * Used both to encode the XML string to bytes and to decode those bytes again in parseXml, so
     * the parser receives the text unchanged.
     */
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Set by startElement only for elements whose text is wanted, and cleared at every start and
     * end. So characters() appends only text that sits directly inside such an element before any
     * child element starts.
     */
    private boolean bStoringCharacters;
    /**
     * A fresh buffer is created for each wanted element. characters() may deliver an element's
     * text in several chunks, so the text builds up here and is read once at endElement.
     */
    private StringBuffer sbCurrentString;

    /**
     * Rebuilt when a Devices element starts in the add-user or authenticate response, then filled
     * with one DeviceInfo per Device end. Callers can read it after the parse, and it keeps the
     * last parsed list.
     */
    public ArrayList<DeviceInfo> arDeviceInfo;
    /**
     * Replaced with an empty list on each vParceDeletedFilesResponse call, then holds one code per
     * File element in document order.
     */
    public ArrayList<Integer> alDeleteResponse;
    /**
     * Set from the NextMarker element during a listing parse, with empty text giving null.
     * vParseXMLListOfItem leaves the value here after returning, while vParseXMLListOfItemToMap
     * clears it.
     */
    private String sNextMarker = null;

    private G9SharedPreferences oSharedPreferences;
    private DataStorage oDataStorage;
    private G9Utility oUtility;
    private G9Log oG9Log;

    private Context mContext;

    /**
     * Keeps the application context, which lives for the whole process, and fetches the shared
     * preference, storage and utility instances that the handlers write to or query.
     */
    public ParserManager(Context context) {
        mContext = context.getApplicationContext();
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oDataStorage = DataStorage.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);
        oG9Log = new G9Log(getClass());
    }

    /*
     * Initialize XML Tag names
     */
    private final String USER_ID = "UserID";
    private final String COUNTRY = "Country";
    private final String GUID = "Guid";
    private final String NAME = "Name";
    private final String EMAIL = "Email";
    private final String TOTAL_CAPACITY = "TotalCapacity";
    private final String CAPACITY = "Capacity";
    private final String SUB_FREQ = "SubFreq";
    private final String PRODUCT_ID = "ProductID";
    private final String PURCHASE_TOKEN = "PurchaseToken";
    private final String SOCIALID = "SocialId";
    private final String SOCIALMETHOD = "SocialMethod";
    private final String DEVICES = "Devices";
    private final String DEVICE = "Device";
    private final String DEVICE_STATUS = "Status";
    private final String DEVICE_ANDROID_VERSION = "AndroidVersion";
    private final String DEVICE_ID = "DeviceID";
    private final String DEVICE_GOOGLE_ID = "GoogleDeviceID";
    private final String DEVICE_USED_SPACE = "DeviceUsedSpace";
    private final String DEVICE_FLAGS = "Flags";
    private final String DEVICE_SETTING = "Settings";
    private final String DEVICE_IMEI = "IMEI";
    private final String DEVICE_SN = "SN";
    private final String DEVICE_MODEL_NO = "ModelNo";
    private final String DEVICE_MANUFACTURER = "Manufacturer";
    private final String DEVICE_OLD_DEVICE_ID = "OldDeviceID";
    private final String DEVICE_CREATE_DATE = "CreateDate";
    private final String DEVICE_LAST_ACTIVITY_DATE = "LastActionDT";
    private final String DEVICE_DISPLAYNAME = "DisplayName";
    private final String File = "File";
    private final String ITEM = "Item";
    private final String NEXTMARKER = "NextMarker";
    /**
     * Has the same text as NAME: NAME matches an element in the authenticate response, while
     * ITEMNAME is looked up as an attribute of Item.
     */
    private final String ITEMNAME = "Name";
    private final String MODIFICATIONDATE = "ModificationDate";
    private final String SIZE = "Size";
    private final String ISFOLDER = "IsFolder";
    private final String THUMBURL = "ThumbURL";
    private final String PATH = "Path";
    private final String PREFIX = "Prefix";
    private final String URL = "URL";
    /**
     * Compared with the lower-cased Item name, so any casing of this folder name is rewritten to
     * all upper case before it is stored.
     */
    private final String DCIM = "dcim";

    /**
     * Parsing add user XML
     */
    public void vParseAddUser(String sXMLResult) {
        // Handles the add-user response. Account values go straight to shared preferences as each
        // element ends, and Device elements build DeviceInfo objects that are stored together when
        // Devices ends.
        DefaultHandler handler = new DefaultHandler() {
            // The Device being filled. It is created at each Device start and added to
            // arDeviceInfo at its end, so the device fields must be children of a Device.
            DeviceInfo oDeviceInfo;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // Cleared on every start, so elements not listed below, including containers such
                // as Devices and Device, capture no text.
                bStoringCharacters = false;

                // UserID is checked in its own if, outside the chain below; the chain then finds
                // no match for it, so the result is the same as one more branch.
                if (localName.equals(USER_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

                // GUID begins the if-else chain, so at most one branch of it runs per element.
                if (localName.equals(GUID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(COUNTRY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(TOTAL_CAPACITY)){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(SOCIALID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(SOCIALMETHOD)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(SUB_FREQ)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(PRODUCT_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(PURCHASE_TOKEN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICES)) {
                    // A new list per Devices element; a second Devices block in one response would
                    // replace this list after the first had been written at its own end.
                    arDeviceInfo = new ArrayList<>();
                } else if (localName.equals(DEVICE)) {
                    // A new object per Device, so fields missing from a Device stay at DeviceInfo
                    // defaults instead of carrying over from the previous device.
                    oDeviceInfo = new DeviceInfo();
                } else if (localName.equals(DEVICE_STATUS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_FLAGS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_IMEI)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_SN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_MODEL_NO)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_MANUFACTURER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_CREATE_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_DISPLAYNAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }// end of startElement

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals(USER_ID)) {
                    // Integer.valueOf throws on empty or non-numeric text. The exception ends the
                    // whole parse inside parseXml, so later elements are not handled, while
                    // preferences written earlier stay written.
                    oSharedPreferences.SetIntPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));

                }
                // Each branch stores the buffered text under its preference key. TotalCapacity
                // goes to Capacity while Capacity goes to PlanCapacity, and SocialId and
                // SocialMethod become LoginId and LoginMethod.
                if (localName.equals(GUID)) {
                    oSharedPreferences.SetStringPreferences("guid", sbCurrentString.toString());
                } else if (localName.equals(COUNTRY)) {
                    oSharedPreferences.SetStringPreferences("Country", sbCurrentString.toString());
                } else if (localName.equals(TOTAL_CAPACITY)){
                    oSharedPreferences.SetStringPreferences("Capacity", sbCurrentString.toString());
                }  else if (localName.equals(SOCIALID)) {
                    oSharedPreferences.SetStringPreferences("LoginId", sbCurrentString.toString());
                } else if (localName.equals(SOCIALMETHOD)) {
                    oSharedPreferences.SetStringPreferences("LoginMethod", sbCurrentString.toString());
                } else if (localName.equals(CAPACITY)) {
                    oSharedPreferences.SetStringPreferences("PlanCapacity", sbCurrentString.toString());
                } else if (localName.equals(SUB_FREQ)) {
                    // Stored as an int, so, as with UserID, a non-numeric value stops the parse.
                    int SubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.SetIntPreferences("Subfreq", SubFreq);
                } else if (localName.equals(PRODUCT_ID)) {
                    oSharedPreferences.SetStringPreferences("SubscriptionProductID", sbCurrentString.toString());
                } else if (localName.equals(PURCHASE_TOKEN)) {
                    oSharedPreferences.SetStringPreferences("PurchaseToken", sbCurrentString.toString());
                }else if (localName.equals(DEVICES)) {
                    // The list is written only when Devices closes, after every Device inside it
                    // has been added at its own end.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals(DEVICE)) {
                    // Adds to the list created by the enclosing Devices start.
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals(DEVICE_STATUS)) {
                    // The status text is mapped to an enum by Enumeration.DeviceStatus, which
                    // decides which values it accepts.
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals(DEVICE_ID)) {
                    // In this response every DeviceID writes the deviceID preference, so with
                    // several devices the last one in the document wins. The authenticate handler
                    // instead writes only the matching device.
                    oSharedPreferences.SetStringPreferences("deviceID", sbCurrentString.toString());
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_FLAGS)) {
                    // The flags are kept whole, and bit 0x0004 also sets the tablet marker. Flags
                    // 6 gives 6 & 4 = 4, so tablet; flags 3 gives 0, so not a tablet.
                    int device_flags = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(device_flags);
                    if ((device_flags & 0x0004) == 0x0004) { // tablet
                        oDeviceInfo.setIsTablet(true);
                    } else {
                        oDeviceInfo.setIsTablet(false);
                    }
                } else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_IMEI)) {
                    oDeviceInfo.setIMEI(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_SN)) {
                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                    // Whether this entry is the current device is decided when SN ends, from the
                    // IMEI and serial number. IMEI must therefore appear before SN inside the
                    // Device, or it is not yet set when compared.
                    oDeviceInfo.setThisDevice(oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber()));
                } else if (localName.equals(DEVICE_MODEL_NO)) {
                    oDeviceInfo.setModelNumber(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_MANUFACTURER)) {
                    oDeviceInfo.setManufacturer(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_CREATE_DATE)) {
                    // CreateDate has no empty check, so its text must parse as a long.
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                    // An empty LastActionDT leaves the last activity date unset instead of failing
                    // in Long.parseLong.
                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals(DEVICE_DISPLAYNAME)) {
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                // Capturing stops after every end, so whitespace between elements is not appended
                // to the buffer of the element just closed.
                bStoringCharacters = false;
            }// end of endElement

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // SAX may split one text node across several calls, so chunks are appended rather
                // than assigned.
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        // Any exception from the handler is logged inside parseXml, so this method returns
        // normally even if the response was only partly applied.
        parseXml(sXMLResult, handler, "ParserManager : vParseAddUser");
    }

    /**
     * Parsing authenticate XML
     */
    public void vParseAuthenticateXML(String sXMLResult) {
        // Handles the authenticate response. It reads the same account and device fields as the
        // add-user handler plus Name, Email, GoogleDeviceID, DeviceUsedSpace and Settings, and
        // writes the deviceID preference only for the device that matches this one.
        DefaultHandler handler = new DefaultHandler() {
            StringBuilder sbAccountStatistic;
            DeviceInfo oDeviceInfo;
            HashMap<String, String> CategoriesSizes;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                bStoringCharacters = false;

                if (localName.equals(USER_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }

                if (localName.equals(GUID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(COUNTRY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(NAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(EMAIL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(TOTAL_CAPACITY)){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(SOCIALID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(SOCIALMETHOD)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(CAPACITY)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(PRODUCT_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(PURCHASE_TOKEN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(SUB_FREQ)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICES)) {
                    arDeviceInfo = new ArrayList<>();
                } else if (localName.equals(DEVICE)) {
                    oDeviceInfo = new DeviceInfo();
                } else if (localName.equals(DEVICE_STATUS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_GOOGLE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_USED_SPACE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_FLAGS)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_SETTING)) {
                    // Settings carries its data in attributes, not text, so they are rebuilt into
                    // one self-closing element string. Attributes a="1" and b="2" give <Settings
                    // a="1" b="2"  /> with two spaces before the slash.
                    String sDeviceSettings = "<Settings ";
                    for (int i = 0; i < attributes.getLength(); i++) {
                        sDeviceSettings += attributes.getQName(i) + "=\""
                                + attributes.getValue(i) + "\" ";
                    }
                    sDeviceSettings += " />";
                    // oDeviceInfo must already exist, so Settings has to be a child of a Device.
                    oDeviceInfo.setDeviceSetting(sDeviceSettings);
                } else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_IMEI)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_SN)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_MODEL_NO)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_MANUFACTURER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_CREATE_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_DISPLAYNAME)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }// end of startElement

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals(USER_ID)) {
                    oSharedPreferences.SetIntPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
                }
                if (localName.equals(GUID)) {
                    oSharedPreferences.SetStringPreferences("guid", sbCurrentString.toString());
                } else if (localName.equals(COUNTRY)) {
                    oSharedPreferences.SetStringPreferences("Country", sbCurrentString.toString());
                } else if (localName.equals(NAME)) {
                    // Name goes to the name preference and Email to userName.
                    oSharedPreferences.SetStringPreferences("name", sbCurrentString.toString());
                } else if (localName.equals(EMAIL)) {
                    oSharedPreferences.SetStringPreferences("userName", sbCurrentString.toString());
                } else if (localName.equals(TOTAL_CAPACITY)){
                    oSharedPreferences.SetStringPreferences("Capacity", sbCurrentString.toString());
                } else if (localName.equals(SOCIALID)) {
                    oSharedPreferences.SetStringPreferences("LoginId", sbCurrentString.toString());
                } else if (localName.equals(SOCIALMETHOD)) {
                    oSharedPreferences.SetStringPreferences("LoginMethod", sbCurrentString.toString());
                } else if (localName.equals(CAPACITY)) {
                    oSharedPreferences.SetStringPreferences("PlanCapacity", sbCurrentString.toString());
                } else if (localName.equals(PRODUCT_ID)) {
                    oSharedPreferences.SetStringPreferences("SubscriptionProductID", sbCurrentString.toString());
                } else if (localName.equals(PURCHASE_TOKEN)) {
                    oSharedPreferences.SetStringPreferences("PurchaseToken", sbCurrentString.toString());
                } else if (localName.equals(SUB_FREQ)) {
                    int SubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.SetIntPreferences("Subfreq", SubFreq);
                } else if (localName.equals(DEVICES)) {
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals(DEVICE)) {
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals(DEVICE_STATUS)) {
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals(DEVICE_ID)) {
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_GOOGLE_ID)) {
                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_USED_SPACE)) {
                    // Used space is kept as the raw text, without parsing it as a number.
                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_FLAGS)) {
                    int device_flags = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(device_flags);
                    if ((device_flags & 0x0004) == 0x0004) { // tablet
                        oDeviceInfo.setIsTablet(true);
                    } else {
                        oDeviceInfo.setIsTablet(false);
                    }
                } else if (localName.equals(DEVICE_ANDROID_VERSION)) {
                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_IMEI)) {
                    oDeviceInfo.setIMEI(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_SN)) {
                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                    // The comparison uses the IMEI stored earlier in this Device, so IMEI must
                    // also come before SN.
                    boolean isSameDevice = oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber());
                    oDeviceInfo.setThisDevice(isSameDevice);

                    // The deviceID preference is written when SN ends, using the ID already stored
                    // on this device. DeviceID must therefore come before SN inside each Device.
                    // Only the Device that matches this device writes the preference.
                    if (isSameDevice) {
                        String deviceId = oDeviceInfo.getDeviceID();
                        oSharedPreferences.SetStringPreferences("deviceID", deviceId);
                    }
                } else if (localName.equals(DEVICE_MODEL_NO)) {
                    oDeviceInfo.setModelNumber(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_MANUFACTURER)) {
                    oDeviceInfo.setManufacturer(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_CREATE_DATE)) {
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals(DEVICE_LAST_ACTIVITY_DATE)) {
                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals(DEVICE_DISPLAYNAME)) {
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals(DEVICE_OLD_DEVICE_ID)) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }
                bStoringCharacters = false;
            }// end of endElement

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        // Failures are logged in parseXml, not thrown, as in vParseAddUser.
        parseXml(sXMLResult, handler, "ParserManager : vParseAuthenticateXML");
    }

    /**
     * Parsing Delete file XML response
     */
    public void vParceDeletedFilesResponse(String xmlResponse) {
        // Created before the handler, so a parse that fails at once still leaves an empty,
        // non-null list.
        alDeleteResponse = new ArrayList<>();
        // Collects only File elements; every other element just clears the capture flag.
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                bStoringCharacters = false;
                if (localName.equals(File)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }// end of startElement

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Each File element adds exactly one entry, keeping the list in step with the
                // order of File elements in the response.
                if (localName.equals(File)) {
                    String response = sbCurrentString.toString();
                    try {
                        // Text "0" adds 0 and "12" adds 12; empty or non-numeric text throws here
                        // and falls to the catch.
                        int result = Integer.parseInt(response);
                        alDeleteResponse.add(result);
                    } catch (Exception e) {
                        // Unparsable text is recorded as 1000 instead of ending the parse, so
                        // later File entries are still read.
                        alDeleteResponse.add(1000);
                    }
                }
                bStoringCharacters = false;
            }// end of endElement

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        // Entries added before any failure stay in alDeleteResponse.
        parseXml(xmlResponse, handler, "ParserManager : vParceDeletedFilesResponse");
    }

    /**
     * Parsing XML ListOfItem and Add in a ArrayList
     */
    public String vParseXMLListOfItem(final String sXMLResult, final String sDeviceID, final LinkedHashMap<Enumeration.PendingFilesType, ArrayList<FileInfo>> mapFileInfo, final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // Reset before parsing, so a response with no NextMarker, or one that fails early, returns
        // null rather than the previous call's marker.
        sNextMarker = null;
        // Handles a listing response. Item attributes become FileInfo objects sorted into the
        // caller's map, while NextMarker, URL and Prefix text is buffered; URL and Prefix feed the
        // thumbnail links of the Items that follow them.
        DefaultHandler handler = new DefaultHandler() {
            // The Item being built. It is reset to null at each Item end, so endElement can skip
            // Items that never created one.
            FileInfo oFileInfo = null;
            // An sFilePath equal to this value means the listing is of the root, where the Path
            // attribute is used.
            private final String ROOTPATH = "*";
            // sBaseURL and sThumbPrefix keep their values across Items for the whole parse, and
            // stay null until URL and Prefix have ended.
            String sBaseURL, sThumbPrefix, sThumbURL, sFileName;

            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                bStoringCharacters = false;

                // Only Items with attributes are read; a bare Item element is ignored here and
                // skipped at its end because oFileInfo is null.
                if (localName.equals(ITEM) && attributes.getLength() != 0) {
                    sFileName = "";
                    // A missing Name attribute leaves sFileName null, and no FileInfo is created
                    // for this Item.
                    sFileName = attributes.getValue(ITEMNAME);
                    sThumbURL = "";
                    if (sFileName != null) {
                        oFileInfo = new FileInfo();
                        oFileInfo.setDeviceId(sDeviceID);
                        // Any casing of the dcim name, such as dcim or Dcim, is stored as DCIM.
                        if (sFileName.toLowerCase(Locale.US).equals(DCIM)) {
                            sFileName = sFileName.toUpperCase(Locale.US);
                        }
                        oFileInfo.setFileName(sFileName);

                        String FilePath = "";
                        // The path comes from the Path attribute for root and bulk listings.
                        // Otherwise it is built from the listed folder, so sFilePath DCIM and name
                        // Camera give DCIM/Camera.
                        if (!sFilePath.equals(ROOTPATH)) {
                            if (enumListingFileType == Enumeration.ListingFileType.BulkListing) {
                                FilePath = attributes.getValue(PATH);
                            } else {
                                FilePath = sFilePath + "/" + oFileInfo.getFileName();
                            }
                        } else {
                            FilePath = attributes.getValue(PATH);
                        }
                        // The path is kept only in Base64 form here; endElement decodes it again
                        // to pick the target list.
                        oFileInfo.setFileNameBase64(GSUtilities.sEncodeBase64(FilePath));
                    }

                    // A missing or empty date or size leaves the FileInfo default. A present value
                    // must parse as a long, or the parse ends in parseXml.
                    if (attributes.getValue(MODIFICATIONDATE) != null && !attributes.getValue(MODIFICATIONDATE).equals("")) {
                        long lLastDateModified = Long.parseLong(attributes.getValue(MODIFICATIONDATE));
                        oFileInfo.setLastDateModified(lLastDateModified);
                    }

                    if (attributes.getValue(SIZE) != null && !attributes.getValue(SIZE).equals("")) {
                        long lFileSize = Long.parseLong(attributes.getValue(SIZE));
                        oFileInfo.setFileSize(lFileSize);
                    }

                    if (attributes.getValue(THUMBURL) != null) {
                        // With URL text B, Prefix P, ThumbURL x.jpg and token T, the link reads
                        // B?path=P/x.jpg&id=<fixed literal>&token=T&type=s. If URL or Prefix has
                        // not ended yet, String.format writes null in its place.
                        sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, attributes.getValue(THUMBURL), "1111111", sToken);
                        oFileInfo.setThumbURL(sThumbURL);
                    }

                } else if (localName.equals(NEXTMARKER)) {
                    // NextMarker, URL and Prefix are the only other elements whose text is
                    // buffered. They share the single buffer, so each must close before the next
                    // one begins.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(URL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(PREFIX)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }// end of StartElement

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals(ITEM) && oFileInfo != null) {
                    bStoringCharacters = false;
                    // Items named exactly 100, 3 or 4 are dropped; any other name is kept.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFileName().equals("3") && !oFileInfo.getFileName().equals("4")) {
                        // Characters 2 and 3 of the decoded path choose the list: a path whose
                        // third and fourth characters are 71 goes to VideoThumbs, anything else to
                        // Files. A decoded path shorter than four characters throws here and ends
                        // the parse.
                        if (GSUtilities.sDecodeBase64(oFileInfo.getFileNameBase64()).substring(2, 4).equals("71")) {
                            // mapFileInfo.get must return a list for both VideoThumbs and Files,
                            // so the caller has to put both keys in before calling.
                            mapFileInfo.get(Enumeration.PendingFilesType.VideoThumbs).add(oFileInfo);
                        } else {
                            mapFileInfo.get(Enumeration.PendingFilesType.Files).add(oFileInfo);
                        }
                    }
                    // Cleared so that a later Item end without a new FileInfo adds nothing.
                    oFileInfo = null;
                } else if (localName.equals(NEXTMARKER)) {
                    // An empty NextMarker is stored as null, the same as having no marker.
                    sNextMarker = sbCurrentString.toString().isEmpty() ? null : sbCurrentString.toString();
                } else if (localName.equals(URL)) {
                    // Saved for the thumbnail links of Items that start after this point.
                    sBaseURL = sbCurrentString.toString();
                } else if (localName.equals(PREFIX)) {
                    sThumbPrefix = sbCurrentString.toString();
                }
                bStoringCharacters = false;
            }// end of endElement

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        // Items added before any failure stay in mapFileInfo, since parseXml only logs the
        // exception.
        parseXml(sXMLResult, handler, "ParserManager : vParseXMLListOfItem");

        // The marker from this response, or null when no non-empty NextMarker was read.
        return sNextMarker;
    }

    /**
     * Parsing XML ListOfItem and Add in a HashMap
     */
    public String vParseXMLListOfItemToMap(final String sXMLResult, final String sDeviceID, final HashMap<String, FileInfo> oMapFiles, final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // Reset so that an absent or failed NextMarker yields null.
        sNextMarker = null;
        // Follows the same listing rules as vParseXMLListOfItem, but the FileInfo keeps its plain
        // path and goes into one map keyed by the Base64 path, with no VideoThumbs split.
        DefaultHandler handler = new DefaultHandler() {
            FileInfo oFileInfo = null;
            private final String ROOTPATH = "*";
            String sBaseURL, sThumbPrefix;

            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                bStoringCharacters = false;

                if (localName.equals(ITEM) && attributes.getLength() != 0) {
                    String sFileName = "";
                    sFileName = attributes.getValue(ITEMNAME);
                    if (sFileName != null) {
                        oFileInfo = new FileInfo();
                        // Each FileInfo built here gets an empty device ID.
                        oFileInfo.setDeviceId("");
                        if (sFileName.toLowerCase(Locale.US).equals(DCIM)) {
                            sFileName = sFileName.toUpperCase(Locale.US);
                        }
                        oFileInfo.setFileName(sFileName);

                        if (!sFilePath.equals(ROOTPATH)) {
                            if (enumListingFileType == Enumeration.ListingFileType.BulkListing) {
                                oFileInfo.setFilePath(attributes.getValue(PATH));
                            } else {
                                oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                            }
                        } else {
                            oFileInfo.setFilePath(attributes.getValue(PATH));
                        }
                        // The Base64 form of the path becomes the map key at endElement.
                        oFileInfo.setFileNameBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                    }

                    if (attributes.getValue(MODIFICATIONDATE) != null && !attributes.getValue(MODIFICATIONDATE).equals("")) {
                        long lLastDateModified = Long.parseLong(attributes.getValue(MODIFICATIONDATE));
                        oFileInfo.setLastDateModified(lLastDateModified);
                    }

                    if (attributes.getValue(SIZE) != null && !attributes.getValue(SIZE).equals("")) {
                        long lFileSize = Long.parseLong(attributes.getValue(SIZE));
                        oFileInfo.setFileSize(lFileSize);
                    }

                    // Built as in vParseXMLListOfItem, from URL and Prefix text read earlier in
                    // the response.
                    if (attributes.getValue(THUMBURL) != null) {
                        String sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, attributes.getValue(THUMBURL), "1111111", sToken);
                        oFileInfo.setThumbURL(sThumbURL);
                    }

                } else if (localName.equals(NEXTMARKER)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(URL)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals(PREFIX)) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }// end of StartElement

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals(ITEM) && oFileInfo != null) {
                    bStoringCharacters = false;
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFileName().equals("3") && !oFileInfo.getFileName().equals("4")) {
                        // Keyed by Base64 path, so a second Item with the same path replaces the
                        // first, and entries whose paths are already in the map from an earlier
                        // call are replaced too.
                        oMapFiles.put(oFileInfo.getFileNameBase64(), oFileInfo);
                    }
                    oFileInfo = null;
                } else if (localName.equals(NEXTMARKER)) {
                    // Uses the same empty-to-null rule as the list parser.
                    sNextMarker = !sbCurrentString.toString().isEmpty() ? sbCurrentString.toString() : null;
                } else if (localName.equals(URL)) {
                    sBaseURL = sbCurrentString.toString();
                } else if (localName.equals(PREFIX)) {
                    sThumbPrefix = sbCurrentString.toString();
                }
                bStoringCharacters = false;
            }// end of endElement

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        // Exceptions are logged inside parseXml, so entries added before a failure stay in
        // oMapFiles.
        parseXml(sXMLResult, handler, "ParserManager : vParseXMLListOfItemToMap");
        // The marker is copied out and the field cleared, so sNextMarker does not keep this
        // response's value after returning.
        String sMarker = sNextMarker;
        sNextMarker = null;
        return sMarker;
    }

    /**
     * Runs one SAX parse of an in-memory XML string with the given handler. Every exception, from
     * setup, parsing or the handler's own callbacks, is caught and logged under tag_method, so
     * callers only see the effects the handler made before the failure.
     */
    private void parseXml(String xml, DefaultHandler defaultHandler, String tag_method) {
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            try {
                // External general and parameter entities are switched off, so the parser does not
                // fetch or include content the document names. Parsers that reject these features
                // still parse with their defaults.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // not every parser supports these features
            }
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // The string is encoded to UTF-8 bytes and read back through a UTF-8 reader, so the
            // parser receives the same characters the string held. A null xml throws here and is
            // only logged.
            InputStream inputStream = new ByteArrayInputStream(xml.getBytes(CHARSET_NAME));
            Reader reader = new InputStreamReader(inputStream, CHARSET_NAME);
            InputSource isReader = new InputSource(reader);
            isReader.setEncoding(CHARSET_NAME);
            // Callbacks run on this thread before parse returns, so the handler's results are in
            // place when the public method continues.
            saxParser.parse(isReader, defaultHandler);
        } catch (Exception e) {
            // Passed to oG9Log.i with the method tag; nothing is rethrown, and no return value
            // reports the failure.
            oG9Log.i(tag_method, e);
        }
    }
}
