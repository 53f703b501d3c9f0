/*
 * Collects static helpers that screens and services call directly: dp and pixel conversion, size
 * and date formatting, network and running-service checks, hashing and Base64, and storage paths.
 * Storage paths take two forms. One is the real mount paths from GSUtilities.getStoragePaths(),
 * where index 0 is treated as internal storage and index 1 as the external card. The other is a
 * placeholder form built from RELATIVE_INTERNAL_PATH and RELATIVE_EXTERNAL_PATH, and
 * replaceStoragePathWithVariable converts between the two in both directions. Cache folders sit
 * under the internal path and are created on demand. A stored Storage Access Framework tree URI is
 * checked for write access and can be mapped back to a file system path by resolving its volume id
 * through reflection on StorageManager.
 */
package com.obrono.gallery.Utility;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.glock.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.listeners.onDialogListener;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppUtil {

	/**
	 * Placeholders written into stored paths in place of the internal and external storage roots,
	 * so a saved path can be mapped back to whichever real root is current;
	 * replaceStoragePathWithVariable does both directions.
	 */
	public static final String RELATIVE_INTERNAL_PATH = "$InternalStorage$";
	public static final String RELATIVE_EXTERNAL_PATH = "$ExternalStorage$";

	private static ArrayList<String> sStoragePaths;

	public enum CacheFolders {
		/**
		 * Each value carries the folder name used on disk; SMS, CONTACTS and CALLS are placed
		 * inside the DATA_EXPORTED folder by getCacheDirectory(CacheFolders), not directly in the
		 * cache root.
		 */
		IMAGES("images"), VIDEOS("videos"), SMS("SMS"), CONTACTS("Contacts"), CALLS("Call Logs"), DATA_EXPORTED("Data Exported"), FILES("Files");

		private String name;

		CacheFolders(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * @return screen width in dp
	 */
	public static int getScreenWidth(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Dividing pixels by the display density gives dp, and the cast truncates: 1080 px at
		// density 3.0 gives 360, and 1081 px also gives 360.
		int mScreenWidth = (int) (dm.widthPixels / dm.density);
		return mScreenWidth;
	}

	public static int getColor(Context ctx, int id) {
		TypedValue typedValue = new TypedValue();
		// Resolves a theme attribute id, not a color resource id, following references to the
		// final value; for a color attribute the packed ARGB value ends up in data.
		ctx.getTheme().resolveAttribute(id, typedValue, true);
		return typedValue.data;
	}

	public static boolean isTabletProttait(Context ctx) {

		int orientation = ctx.getResources().getConfiguration().orientation;
		// True for portrait; landscape and an undefined orientation both return false.
		boolean isLand = (orientation == Configuration.ORIENTATION_PORTRAIT);
		return isLand;
	}

	public static int convertDPToPX(int DPvalue, Context mContext) {

		// Uses the display's logical density, so 10 dp at a density of 2.0 becomes 20 px; the cast
		// truncates any fraction.
		int nSizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DPvalue, mContext
				.getResources().getDisplayMetrics());

		return nSizeInPx;
	}

	public static int convertDIPtoPX(Context mContext, int dip) {
		Resources resources = mContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by the physical horizontal dpi over the 160 dpi baseline instead of the logical
		// density, so the result can differ from convertDPToPX on the same device; with xdpi 320,
		// 10 dip becomes 20 px, rounded rather than truncated.
		int px = Math.round(dip * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Shows a dialog with a positive button and optional negative and neutral buttons.
	 * Build, cancel and button callbacks are forwarded to the listener when one is given.
	 *
	 * @param fragmentManager
	 * @param Title
	 * @param Msg
	 * @param PositiveBtn
	 * @param NegativeBtn Empty or null will skip the negative button.
	 * @param NeutralBtn Empty or null will skip the neutral button.
	 * @param listener Null will use the default behaviour.
	 * @param setCancelable whether the dialog can be cancelled.
	 * @param layoutResID content layout resource. Put -1000 to skip it.
	 * @param contentView content view. Put null to skip it; used instead of layoutResID when set.
	 */
	public static DialogFragment ShowDialog(final FragmentManager fragmentManager, String Title, String Msg, 
			String PositiveBtn, String NegativeBtn, String NeutralBtn, final onDialogListener listener, boolean setCancelable,
			int layoutResID, View contentView) {

		// Each callback override below hands the event to the listener when one is given and then
		// skips the builder's own handling; only onBuild runs both, so the listener sees the
		// context and style before the dialog is created.
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

			@Override
			protected Dialog onBuild(Context context, int styleId) {
				if (listener != null) listener.onBuildListener(context, styleId);
				return super.onBuild(context, styleId);
			}

			@Override
			protected void onBuildDone(Dialog dialog) {
				if (listener != null) listener.onBuildDoneListener(dialog);
				else super.onBuildDone(dialog);				
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) listener.onCancelListener(dialog);
				else super.onCancel(dialog);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				if (listener != null) listener.onPositiveClickListener(fragment);
				else super.onPositiveActionClicked(fragment);
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				if (listener != null) listener.onNegativeClickListener(fragment);
				else super.onNegativeActionClicked(fragment);
			}

			@Override
			public void onNeutralActionClicked(DialogFragment fragment) {
				if (listener != null) listener.onNeutralClickListener(fragment);
				else super.onNeutralActionClicked(fragment);
			}
		};				

		((SimpleDialog.Builder)builder).message(Msg).title(Title).positiveAction(PositiveBtn);
		// A content view takes precedence, so the layout id is applied only when no view is given
		// and the id differs from the -1000 marker.
		if (layoutResID != -1000 && contentView == null) ((SimpleDialog.Builder)builder).contentView(layoutResID);
		if (contentView != null) ((SimpleDialog.Builder) builder).contentView(contentView);
		// isNullOrEmpty trims, so a label made only of spaces also leaves the button out.
		if (!isNullOrEmpty(NegativeBtn)) builder.negativeAction(NegativeBtn);
		if (!isNullOrEmpty(NeutralBtn)) builder.neutralAction(NeutralBtn);

		// The fragment is built from the builder and shown at once with no tag; the returned
		// fragment is the one already on screen.
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.setCancelable(setCancelable);
		fragment.show(fragmentManager, null);
		
		return fragment;
	}

	/**
	 * Maps the active network to a connection kind: NotConnected when the service is missing or no
	 * network is connected, WiFi for Wi-Fi, and Mobile both for mobile data and for every other
	 * connected network type.
	 */
	public static Enumeration.Connection getInternetConnectionType(Context mContext) {

		Enumeration.Connection internetConnection = Enumeration.Connection.NotConnected;

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			internetConnection = Enumeration.Connection.NotConnected;

		}
		else
		{

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {

				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					internetConnection = Enumeration.Connection.WiFi;

				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					internetConnection = Enumeration.Connection.Mobile;

				} else {

					internetConnection = Enumeration.Connection.Mobile;

				}

			} else {
				internetConnection = Enumeration.Connection.NotConnected;
			}

		}

		return internetConnection;
	}

	public static boolean isInternetConnectionsAvailble(Context context) {

		// Any kind other than NotConnected, including the Mobile fallback for other network types,
		// counts as available.
		Enumeration.Connection eConnection = getInternetConnectionType(context);
		
		if (eConnection == Enumeration.Connection.NotConnected) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Treats null, whitespace-only strings, empty Lists and empty HashMaps as empty; any other
	 * non-null object, such as an empty array, an empty Set or a Map that is not a HashMap, counts
	 * as not empty.
	 */
	public static boolean isNullOrEmpty(Object obj) {
		
		boolean bIsEmpty = true;

		if (obj != null) {

			if (obj instanceof String) {
				
				String Str = (String) obj;

				if (Str.trim().length() != 0) {					
					bIsEmpty = false;
				}

			} else if (obj instanceof List) {

				bIsEmpty = ((List<?>) obj).isEmpty();
			}
			else if (obj instanceof HashMap) {
				
				bIsEmpty = ((HashMap<?, ?>) obj).isEmpty();
			}
			else {

				bIsEmpty = false;
			}
		}

		return bIsEmpty;
	}

	public static String getTxtFormattedDateAndTime(long lMillSeconds) {
		
		DateFormat df = new DateFormat();
		// The pattern gives the day name, a two-digit day, the short month name and a four-digit
		// year in the device's default locale and time zone.
		String sFormatted = df.format("EEE, dd MMM yyyy", new Date(lMillSeconds)).toString();

		return sFormatted;
	}

	public static String getDateTime(long lModificationDate) {
		DateFormat df = new DateFormat();
		// Same fields as getTxtFormattedDateAndTime, followed by a 12-hour clock time with an
		// AM/PM marker.
		String sModificationTime = df.format("EEE, dd MMM yyyy hh:mm a", new Date(lModificationDate)).toString();
		return sModificationTime;
	}

	public static String formatDateOnly(long ltimeInMillis) {
		Date dta = new Date(ltimeInMillis);
		Calendar c = Calendar.getInstance();
		c.setTime(dta);
		
		int nYear = c.get(Calendar.YEAR);
		// Calendar months start at zero, hence the +1; no part is zero-padded and the string ends
		// with a space, so single-digit months and days appear as one digit in year/month/day
		// order.
		int nMonth = c.get(Calendar.MONTH) + 1;
		int nDate = c.get(Calendar.DATE);
		String sLocalTime =  nYear + "/" + nMonth + "/" + nDate + " ";
		
		return sLocalTime;
	}
	
	/**
	 * Binary size steps, 1 KB being 1024 bytes, used as dividers by convertToStringRepresentation.
	 */
	private static final long K = 1024;
	private static final long M = K * K;
	private static final long G = M * K;
	private static final long T = G * K;
	
	public static String formatSize(double lSize) {
		return formatSize(lSize, false);
	}

	/**
	 * Forwards to formatSize(double, Boolean) with the first flag.
	 */
	public static String formatSize(double lSize, boolean JustForRestoreBYTEbyte, boolean anotherDemo) {
		return formatSize(lSize, JustForRestoreBYTEbyte);
	}

	/**
	 * The flag only picks the spelling of the byte unit, "Byte" when true and "BYTE" otherwise; it
	 * is unboxed, so a null flag throws NullPointerException.
	 */
	public static String formatSize(double lSize, Boolean ISStatusActivity) {

		int nIndex = 0;
		NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
		
		String[] arrSizeNames = new String[6];
		if (ISStatusActivity) {
			arrSizeNames[0] = "Byte";	
		} else {
			arrSizeNames[0] = "BYTE";	
		}
		arrSizeNames[1] = "KB";
		arrSizeNames[2] = "MB";
		arrSizeNames[3] = "GB";
		arrSizeNames[4] = "TB";		
		arrSizeNames[5] = "PB";

		// Divides by 1024 until the value drops below 1024 and moves up one unit per step: 1536
		// becomes 1.5 with index 1, which is KB.
		while (lSize >= 1024 && nIndex < arrSizeNames.length) {
			lSize /= 1024;
			nIndex++;
		}

		// Fraction digits depend on the scaled value: up to two below 100, one from 100 up to
		// 1000, and two with grouping off from 1000 upward, so 1000.5 KB is not printed as
		// 1,000.5. Zero and negative values match no branch and keep the formatter's defaults.
		if(lSize > 0 && lSize < 100) {
			fmt.setMaximumFractionDigits(2);
		} else if (lSize >= 100 && lSize < 1000) {
			fmt.setMaximumFractionDigits(1);
		} else if (lSize >= 1000) {
			fmt.setMaximumFractionDigits(2);
			fmt.setGroupingUsed(false);
		}

		// Example: 150000 bytes scales to about 146.48 KB, falls in the 100 to 1000 band and
		// prints as "146.5 KB"; the US locale fixes the dot as the decimal mark.
		String strSize = fmt.format(lSize).concat(" " + arrSizeNames[nIndex]);		
		return strSize;
	}	

	public static boolean isMountedStorage(String strPath) {
		// Null or empty paths are rejected before a File is built.
		if(TextUtils.isEmpty(strPath))
			return false;
		
		return isMountedStorage(new File(strPath));
	}
	
	/**
	 * A path counts as mounted only when it is an existing directory with at least one entry, so a
	 * directory that exists but is empty is treated as not mounted.
	 */
	public static boolean isMountedStorage(File f) {
		return f != null && 
			   f.exists() && 
			   f.isDirectory() &&
			   f.list() != null &&
			   f.list().length > 0;			   
	}
	
	public static String getInternalStoragePath() {
		// The primary shared storage is what this class calls internal; when it is not usable, the
		// EXTERNAL_STORAGE environment variable is returned unchecked and may be null.
		File internalPathFile = Environment.getExternalStorageDirectory();
		if(isMountedStorage(internalPathFile)) {
			return internalPathFile.getPath();
		}
		else {
			return System.getenv("EXTERNAL_STORAGE");
		}
	}

	public static String getExternalStoragePath() {
		
		// SECONDARY_STORAGE may hold several paths separated by colons; the first mounted one that
		// differs from the internal path is returned, so with "/a:/b" where /a is empty, /b wins
		// if it is mounted, and null means no usable card.
		String sdcardPath = System.getenv("SECONDARY_STORAGE");		
		String internaStorage = getInternalStoragePath();
		
		if(TextUtils.isEmpty(sdcardPath)) {
			return null;
		}
		else if(sdcardPath.contains(":")) {
			String[] sdcardPaths = sdcardPath.split(":");
			for (String path : sdcardPaths) {
				if(isMountedStorage(path)) {
					// Only exclude the SDcard2 which equals to Internal Storage
					if(!path.equals(internaStorage)) {
						return path;
					}
				}	
			}  			
			return null;
		}
		else {
			// Only exclude the SDcard2 which equals to Internal Storage
			if(isMountedStorage(sdcardPath) && !sdcardPath.equals(internaStorage)) {
				return sdcardPath;
			}else {
				return null;
			}
		}
	}

	public static String getCacheDirectory() {
		
		String pathGCloud = getInternalStoragePath();
		
		// The cache root is a hidden .GLock/.cache folder directly under internal storage; this
		// overload only builds the path and does not create anything.
		String folderPath = "/.GLock" + File.separator + ".cache";
		File cacheDirectory = new File(pathGCloud + folderPath);
		return cacheDirectory.getPath();
	}

	public static File getCacheDirectory(CacheFolders folder) {
		String cacheDirectoryPath = getCacheDirectory();

		cacheDirectoryPath = cacheDirectoryPath + File.separator;

		String filePath;
		switch (folder) {
		// Exported call logs, contacts and SMS share one parent, giving paths such as .cache/Data
		// Exported/SMS.
		case CALLS:
		case CONTACTS:
		case SMS:
			filePath = cacheDirectoryPath + CacheFolders.DATA_EXPORTED.getName() + File.separator + folder.getName();
			break;
		default:
			filePath = cacheDirectoryPath + folder.getName();
			break;
		}

		// Create Folder if not exits
		File dirPath = new File(filePath);
		// Missing parents are created too, so the first request for any folder also creates the
		// cache root.
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		return dirPath;
	}

	/**
	 * With bHideRealPath true a real storage root is swapped for its placeholder, and with false a
	 * placeholder is expanded back to the real root; null or blank input yields an empty string.
	 */
	public static String replaceStoragePathWithVariable(String strFilePath, boolean bHideRealPath){
		String strResult = "";		
		String strPathToReplace = "";
		String strReplacement = "";
		
		if(isNullOrEmpty(strFilePath)) {
			return strResult;
		}
		
		// Requires getStoragePaths() to hold at least two entries, since index 1 is read without a
		// size check; index 1 may be empty, and then only the internal root is handled.
		String strInternalPath = GSUtilities.getStoragePaths().get(0);
		String strExternalSDPath = GSUtilities.getStoragePaths().get(1);		
		
		// if bHideRealPath = true, hide the real SDCard Path display $VARs$, if false/zero, look for $VARs$ and 
		// replace it with real SDCard Path
		strPathToReplace = (bHideRealPath) ? strInternalPath : RELATIVE_INTERNAL_PATH;
		strReplacement = (bHideRealPath) ? RELATIVE_INTERNAL_PATH : strInternalPath;
		strResult = strFilePath.replace(strPathToReplace, strReplacement);

		// The external root is tried only when the internal replacement changed nothing, so at
		// most one root is rewritten; String.replace substitutes every occurrence, not only a
		// leading one. Example with internal root /sdcard: hiding /sdcard/DCIM/a.jpg gives
		// $InternalStorage$/DCIM/a.jpg, and expanding that gives the original back.
		if(strResult.equals(strFilePath)) {
			if(isNullOrEmpty(strExternalSDPath)) {
				strResult = strFilePath;
			}
			else {
				strPathToReplace = (bHideRealPath) ? strExternalSDPath : RELATIVE_EXTERNAL_PATH;
				strReplacement = (bHideRealPath) ? RELATIVE_EXTERNAL_PATH : strExternalSDPath;
				strResult = strFilePath.replace(strPathToReplace, strReplacement);
			}
		}		

		return strResult;
        
	}
	
	public static String getFileExtension(String fileName) {
		String extension = "";
		
		try {
			// The result keeps the dot and uses the last one, so a.b.jpg gives .jpg; a name
			// without a dot makes substring throw on index -1, and that exception, like one from a
			// null name, is swallowed and yields an empty string.
			extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());			
		} catch (Exception e) {
		}
		

		return extension;
	}

	/**
	 * Hashes the UTF-8 bytes of the given string with SHA-256.
	 *
	 * @param sData
	 * @return The Base64 encoded hash, or an empty string on failure.
     */
	public static String sStringToSHA256(String sData){
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(sData.getBytes("UTF-8"));
			byte[] digest = md.digest();

			// The digest is Base64-encoded rather than hex, so the 32-byte hash becomes a
			// 44-character string ending in one padding character.
			return new String(org.apache.commons.codec.binary.Base64.encodeBase64(digest));
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Unlike sStringToSHA256, a failure leaves the result null instead of empty; key and data are
	 * turned into bytes with the platform default charset.
	 */
	public static String sStringToHmacSHA1(String sData,String sKey){
		String sEncodedString = null;
		try
		{
			// Get an hmac_sha1 key from the raw key bytes
			SecretKeySpec key = new SecretKeySpec(sKey.getBytes(), "HmacSHA1");
			// Get an hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			// Compute the hmac on input data bytes
			byte[] bytes = mac.doFinal(sData.getBytes());
			// The 20-byte HMAC-SHA1 tag becomes a 28-character Base64 string.
			sEncodedString = new String(org.apache.commons.codec.binary.Base64.encodeBase64( bytes ));
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return sEncodedString;
	}

	public static String getFileName(String strFullPath){
		
		if(TextUtils.isEmpty(strFullPath))
			return "";
		
		// Takes everything after the last forward slash: a path with no slash is returned whole
		// because lastIndexOf gives -1 and the substring starts at 0, and a trailing slash yields
		// an empty name.
		return strFullPath.substring(strFullPath.lastIndexOf("/") + 1);
	}
	
	/**
	 * Both this and sDecodeBase64 convert between text and bytes with the platform default
	 * charset, so text round-trips only on the same charset.
	 */
	public static String sEncodeBase64(String sStringToEncode){
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(sStringToEncode.getBytes()));
	}
	
	public static String sDecodeBase64(String sStringToDecode){
		return new String(org.apache.commons.codec.binary.Base64.decodeBase64(sStringToDecode.getBytes()));
	}
	
	public static String sEncodeBase64(byte[] sByteToEncode) {
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(sByteToEncode));
	}
	
	/**
	 * Same encoding as sEncodeBase64(String); sGenerateThumbUrl uses it for the path parameter.
	 */
	public static String sEncBase64(String fullPath) {
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(fullPath.getBytes()));
	}
	
	public static String getServicePageUrl(Context mContext){
		// The page path is appended directly to the ServerURL string resource, and no separator is
		// added between them.
		String sUrl = AppUtil.getServerUrl(mContext)+ "Services/NewServicePage.ashx";
		return sUrl;
	}
	
	public static String getServerUrl(Context mContext){
		String url = mContext.getString(R.string.ServerURL);
		 return url;
	}
	
	public static boolean isEncryptedVideo(PSObject mFileObject){
		// A video counts as encrypted when its lower-cased path lies inside a /.glock/ folder and
		// contains an underscore anywhere in the path.
		return mFileObject.getFilePath().toLowerCase().contains("/.glock/") && mFileObject.getFilePath().toLowerCase().contains("_") && mFileObject.isVideo();
	}
	
	public static boolean IsKitKat(){
		// Matches API level 19 exactly, not 19 and above.
		return Build.VERSION.SDK_INT == 19; // KitKat
	}

	public static boolean isCursorEmpty(Cursor cursor) {
		// Moves a non-null cursor to its first row as a side effect, so a caller reading from the
		// start needs no extra moveToFirst.
		return cursor == null || !cursor.moveToFirst();
	}
	
	public static boolean checkIfExternalFilePath(String strFileOriginalPath) {
		// Placeholders are expanded first, so stored paths work as well; any path that does not
		// start with the internal root counts as external, including one that lies on neither
		// root.
		String strPath = replaceStoragePathWithVariable(strFileOriginalPath, false);
		return !strPath.startsWith(GSUtilities.getStoragePaths().get(0));
	}
	
	public static String sGetCurrentTimeStamp(){
		Date date = new Date();

		// Adds the current epoch milliseconds, the time-zone offset multiplied by 60 and this
		// fixed offset, then multiplies the sum by 10000 so the value is expressed in
		// 100-nanosecond intervals, returned as a decimal string.
		long TIME_DIFFERENCE_IN_MILLISECONDS = 11644473600000L;		
		long nTimeOffset = date.getTimezoneOffset();		
		nTimeOffset *= 60;
		long numberOf100NanosecondIntervals = 10000 * (date.getTime() + nTimeOffset + TIME_DIFFERENCE_IN_MILLISECONDS);
		return Long.toString(numberOf100NanosecondIntervals);
	}
	
	/**
	 * Builds a thumbnail request URL on the service page: the Base64 path is decoded, wrapped with
	 * a fixed prefix and *M date and *S size markers, and re-encoded into the path parameter,
	 * placed beside fixed id and token values, with sType appended as the type parameter.
	 */
	public static String sGenerateThumbUrl(Context mContext,String sBase64, String sModificationDate, long size,String sType) {
		String sCurrentTimeStamp="111111111";

		String sBaseURL = AppUtil.getServicePageUrl(mContext);
 		String sThumbPrefix="";
		String sPathB64= AppUtil.sEncBase64("0/zz/b/t"+sDecodeBase64(sBase64)+"*M"+sModificationDate+"*S"+size);
		String sToken="ttt";
		
		String sThumbURL=(String.format("%1$s?path=%2$s%3$s&id=%4$s&token=%5$s&type="+sType,sBaseURL,sThumbPrefix,sPathB64,sCurrentTimeStamp,sToken));
		
		return sThumbURL;
	}
	
	/**
	 * Returns WiFi, Mobile or NotConnected with the same mapping as getInternetConnectionType,
	 * where other connected network types also count as Mobile.
	 */
	public static Enumeration.Connection IsWiFiConnection(Context mContext) {
    	ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        
        Enumeration.Connection bIsWiFi = Enumeration.Connection.NotConnected;
        
        if(activeNetwork != null && activeNetwork.isConnected()) {
        	if(activeNetwork.getType()==ConnectivityManager.TYPE_WIFI) {
        		bIsWiFi = Enumeration.Connection.WiFi;
        		
        	}else if(activeNetwork.getType()==ConnectivityManager.TYPE_MOBILE) {
        		bIsWiFi = Enumeration.Connection.Mobile;
        	}else {
        		bIsWiFi = Enumeration.Connection.Mobile;
        	}
        }
        
        return bIsWiFi;
	}
	
	/**
	 * True for any connected network, whatever its type.
	 */
	public static boolean bAnyConnectioAvialble(Context context) {
		Enumeration.Connection eConnection = IsWiFiConnection(context);
		boolean bAnyConnectioAvailbleResult = false;
		
		if(eConnection == Enumeration.Connection.NotConnected){			
			bAnyConnectioAvailbleResult = false;
        }else {			
			bAnyConnectioAvailbleResult = true;
        }
		
		return bAnyConnectioAvailbleResult;
	}

	public static boolean bIsServiceRunning(Context mContext, String sServiceName) {
	    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    // Compares the fully qualified class name of each running service; Integer.MAX_VALUE asks
	    // for every entry the system will report.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (sServiceName.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static Enumeration.FolderQueryType getFileTypeByExtension(String fileExtension) {
		// replace removes every dot, not only the leading one, so ".tar.gz" becomes "targz"; the
		// lowercasing below makes the lookup case-insensitive.
		if(fileExtension.startsWith("."))
			fileExtension = fileExtension.replace(".", "");		

		fileExtension = fileExtension.toLowerCase();
		
		// Photos are checked first, then videos, then music, and an extension in none of these
		// lists maps to NotSet; list entries can only match when written in lowercase without a
		// dot.
		return Arrays.asList(G9Constant.PhotoTypes).contains(fileExtension)
				? Enumeration.FolderQueryType.Photos
				: Arrays.asList(G9Constant.VideoTypes).contains(fileExtension) ? Enumeration.FolderQueryType.Video
						: Arrays.asList(G9Constant.MusicTypes).contains(fileExtension) ? Enumeration.FolderQueryType.Music
								: Enumeration.FolderQueryType.NotSet;		
	}

	public static FileInfo converPSObjectToFileInfo(PSObject mObject) {
		
		// Passes six values to the FileInfo constructor; the large thumbnail path and merged path
		// of the PSObject are not passed, although convertFileInfoToPsObject copies both.
		return new FileInfo(mObject.getDisplayName(), mObject.getFilePath(), mObject.getSmallThumbPath(), 
				mObject.getFileSize(), mObject.getModificationDate(), mObject.getUploadID());		
	}
	
	public static PSObject convertFileInfoToPsObject(FileInfo fileInfo) {
		
		// Each field is copied one to one, including the large thumbnail URL and the merged
		// absolute path.
		PSObject mObject = new PSObject();
		mObject.setDisplayName(fileInfo.getFileName());
		mObject.setFilePath(fileInfo.getFilePath());
		mObject.setSmallThumbPath(fileInfo.getThumbURL());
		mObject.setLargeThumbPath(fileInfo.getLargeThumbURL());
		mObject.setFileSize(fileInfo.getFileSize());
		mObject.setModificationDate(fileInfo.getLastDateModified());
		mObject.setUploadID(fileInfo.getUploadID());
		mObject.setFileMergedPath(fileInfo.getFileMergedAbsolutePath());
		
		return mObject;		
	}

	public static String convertToStringRepresentation(final long value){
		// Dividers run from largest to smallest, so the first one not above the value picks the
		// unit: 1536 stops at K and gives 1.5 KB, while 500 falls through to 1 and gives 500 B.
		final long[] dividers = new long[] { T, G, M, K, 1 };
		final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
		// Zero and negative values return early, so every value reaching the loop is at least 1
		// and some divider always matches.
		if(value < 1) {
			return "0 Bytes";
		}
		
		String result = null;
		for(int i = 0; i < dividers.length; i++){
			final long divider = dividers[i];
			if(value >= divider){
				result = format(value, divider, units[i]);
				break;
			}
		}
		return result;
	}

	private static String format(final long value,
			final long divider,
			final String unit){
		final double result =
				divider > 1 ? (double) value / (double) divider : (double) value;
		// One optional decimal with grouping in the default locale: 1536 / 1024 gives "1.5", and
		// an exact 3 * 1024 gives "3".
		return new DecimalFormat("#,##0.#").format(result) + " " + unit;
	}
	
	public static boolean hasExternalPermission(Context ctx) {
		boolean result = false;
		// Write access is judged from the tree URI saved in preferences, not from the file system;
		// when no URI is saved the result is false.
		Uri treeUri = getTreeUri(ctx);
		
		if(null != treeUri && !isNullOrEmpty(treeUri.toString())) {
			
			DocumentFile pickedDir = DocumentFile.fromTreeUri(ctx, treeUri);
			if(pickedDir.canWrite()) {
				result = true;
			}			
		}
		
		return result;
	}
	
	public static Uri getTreeUri(Context ctx) {
		Uri documentURI = null;
		
		String uriString = SharedPrefUtil.getExternalSDCardURI(ctx);
		if(!isNullOrEmpty(uriString)) {
			documentURI = Uri.parse(uriString);
		}
		
		return documentURI;
	}

	// Resolves a storage volume id (uuid or "primary") to its mount path via reflection
	private static String getVolumePath(Context context, final String volumeId) {
		// The reflective StorageVolume calls are attempted only from API 21; on older versions, or
		// when any reflective step throws, the result is null.
		if (Build.VERSION.SDK_INT < 21) return null;

		try {
			final StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			 
			final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			// getVolumeList, getUuid, getPath and isPrimary are looked up by name through
			// reflection, so a missing method lands in the catch and returns null.
			final Method getVolumeList 	= mStorageManager.getClass().getMethod("getVolumeList");
			final Method getUuid 		= storageVolumeClazz.getMethod("getUuid");
			final Method getPath 		= storageVolumeClazz.getMethod("getPath");
			final Method isPrimary 		= storageVolumeClazz.getMethod("isPrimary");
			final Object result 		= getVolumeList.invoke(mStorageManager);

			// Volumes are scanned in the order StorageManager returns them, and the first one
			// matching the id wins.
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				final Object storageVolumeElement 	= Array.get(result, i);
				final String uuid					= (String) getUuid.invoke(storageVolumeElement);
				final Boolean primary 				= (Boolean) isPrimary.invoke(storageVolumeElement);

				// Primary volume is requested with the id "primary"
				if (primary && "primary".equals(volumeId)) {
					return (String) getPath.invoke(storageVolumeElement);
				}

				// Other volumes are matched by their uuid
				if (uuid != null && uuid.equals(volumeId)) {
					return (String) getPath.invoke(storageVolumeElement);
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean showSdCardPermissionDialog(Context mContext, DocumentPikerUtil documentPikerUtil) {
		// Shows no dialog itself; it broadcasts the glock.broadcast.sdcard.permission action and
		// returns true only when that broadcast was sent.
		boolean bRequested = false;

		// Ask for SD card access on Lollipop and Marshmallow when it isn't granted yet
		if (!hasExternalPermission(mContext) && !TextUtils.isEmpty(GSUtilities.getSdcardPath())
				&& !documentPikerUtil.isTakePermissions(mContext)
				&& (VersionUtil.isAndroid5() || VersionUtil.isAndroid6())) {
			// Sent only when no writable tree URI is stored, a card path exists, the picker has
			// not taken permissions and the device runs Android 5 or 6; otherwise nothing is sent
			// and false is returned.
			Intent permissionIntent = new Intent("glock.broadcast.sdcard.permission");
			permissionIntent.putExtra("isKitKat", false);
			mContext.sendBroadcast(permissionIntent);
			bRequested = true;
		}

		return bRequested;
	}
	
	@TargetApi(21)
	private static String getVolumeIdFromTreeUri(final Uri treeUri) {
		// A tree document id has the form volume:relative/path, for example primary:DCIM, and the
		// part before the first colon is the volume id.
		final String docId 	= DocumentsContract.getTreeDocumentId(treeUri);
		final String[] split = docId.split(":");

		if (split.length > 0) return split[0];
		else {return null;}
	}
	
	/**
	 * Joins the resolved volume mount path with the document path: volume path /storage/ABCD-1234/
	 * and document path Pictures/Trip/ become /storage/ABCD-1234/Pictures/Trip. A null URI gives
	 * null, and an unresolved volume gives just the separator.
	 */
	public static String getFullPathFromTreeUri(Context context, final Uri treeUri) {
		String fullPath = null;
		
		if (treeUri == null) return null;
		
		final String volumePath = getVolumePath(context, getVolumeIdFromTreeUri(treeUri));
		if (volumePath == null) return File.separator;
		
		// Trailing separators are dropped from both parts before they are joined, so the join
		// never holds a double slash.
		if (volumePath.endsWith(File.separator))
			fullPath = volumePath.substring(0, volumePath.length() - 1);
		else
			fullPath = volumePath;
		
		String documentPath = getDocumentPathFromTreeUri(treeUri);
		if (documentPath.endsWith(File.separator))
			documentPath = documentPath.substring(0, documentPath.length() - 1);
		
		// A volume root arrives as the separator alone and trims to an empty string, so nothing is
		// appended and the volume path is returned as is.
		if (documentPath.length() > 0) {
			if (documentPath.startsWith(File.separator))
				fullPath += documentPath;
			else
				fullPath += (File.separator + documentPath);
		}
		return fullPath;

	}
	
	@TargetApi(21)
	private static String getDocumentPathFromTreeUri(final Uri treeUri) {		
		final String docId = DocumentsContract.getTreeDocumentId(treeUri);
		final String[] split = docId.split(":");
		
		// With nothing after the colon, split drops the trailing empty part, the length check
		// fails and the separator stands for the volume root.
		if ((split.length >= 2) && (split[1] != null)) return split[1];		
		else return File.separator;
	}
	
	public static boolean isListEmpty(final List<?> list) {
		// Null and empty lists are both treated as empty.
		return list == null || list.isEmpty();
	}

	/**
	 * Get external Sdcard Path, will return empty string if no external sdcard path
	 * available.
	 * @param context
	 * @return
	 */
	public static String getExternalSdcardPath(Context context) {
		String sExternalSdcardPath = "";
		ArrayList<String> storagePaths = GSUtilities.getStoragePaths();
		
		if(!isListEmpty(storagePaths)) {
			// Index 1 holds the external card, as in replaceStoragePathWithVariable; with fewer
			// than two entries the empty default is kept.
			if(storagePaths.size() >= 2) {
				// Get external sdcard path from list which is at index 1
				sExternalSdcardPath = storagePaths.get(1);
			}
		}
		
		return sExternalSdcardPath;
	}
}
