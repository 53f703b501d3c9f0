/*
 * Static helpers for the gallery app: finding storage roots, hashing and Base64, formatting sizes
 * and dates, packing phone numbers, building server URLs, laying out cache folders and sending
 * upload/restore status broadcasts. The storage code is the most connected part. GetStoragePaths
 * merges mount lines from /proc/mounts with vold.fstab entries into a two-element list [internal,
 * external]. getStoragePaths caches that list in sStoragePaths, and getSdcardPath,
 * getSdCardPathAvaible, checkIfExternalPath and replaceStoragePathWithVariable read it by index.
 * sSdCardPath is a second cache, filled once from that list and not cleared by
 * ForceRefreshStoragePaths.
 */
package com.obrono.gallery.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Entity.Wrapper;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.repackage.ksoap2.transport.HttpTransportSE;

@SuppressLint("SimpleDateFormat")
@TargetApi(14)
public class GSUtilities {
	/**
	 * Set lazily by initG9Utility; stays null until that runs.
	 */
	private static G9Utility oUtility;
	/**
	 * Placeholder tokens written into stored paths in place of the real storage roots.
	 * replaceStoragePathWithVariable swaps them in both directions, so stored paths still resolve
	 * when a device's mount points differ.
	 */
	public static final String RELATIVE_EXTERNAL_PATH = "$ExternalStorage$";
	public static final String RELATIVE_INTERNAL_PATH = "$InternalStorage$";
	/**
	 * Separator read by sGetPhoneFromFullPhone and sGetCountryCodeFromFullPhone; sGetFullPhoneNum
	 * writes the same character as a literal, so the two must stay equal.
	 */
	private static final String PHONE_SEPARATE_CHAR = "|";
	private static String[] weekDays;
	public static ArrayList<FileInfo> TempList;
	public static Uri sUri;


	/**
	 * Builds the singleton only on first use, from the application context rather than the
	 * caller's context.
	 */
	private static void initG9Utility(Context mContext) {
		if (oUtility == null) {
			oUtility = G9Utility.getInstance(mContext
					.getApplicationContext());
		}
	}
	
	/**
	 * Cached result of GetStoragePaths: index 0 is the internal root and index 1 is the external
	 * card or "". Null means it must be rebuilt.
	 */
	private static ArrayList<String> sStoragePaths = null;
	public static ArrayList<String> getStoragePaths() {
		// Rebuilds both when nothing is cached and when the cached internal entry is blank, so a
		// failed earlier scan is retried on the next call.
		if(sStoragePaths == null || AppUtil.isNullOrEmpty(sStoragePaths.get(0)))
		{
            sStoragePaths = GetStoragePaths();
		}
		return sStoragePaths;
    }
	
	/**
	 * Drops only sStoragePaths; sSdCardPath keeps any value already computed.
	 */
	public static void ForceRefreshStoragePaths()
	{
        sStoragePaths = null;
	}
	
	private static String sSdCardPath = null;
	public static String getSdcardPath() {
		// Clearing first means every call rescans the mounts instead of using the cache. The
		// result is the external entry, or "" when there is none.
		ForceRefreshStoragePaths();
		String sdCardPath = "";
        ArrayList<String> storagePaths = getStoragePaths();
        if(storagePaths.size()>1)
        {
            sdCardPath = storagePaths.get(1);
        }
        if (isNullOrEmpty(sdCardPath))
        {
        	sdCardPath = "";
        }
		return sdCardPath;
	}
	
	 /**
	  * Picks one internal root and at most one external root. It finds the internal root by one of
	  * three strategies, removes that root's device from the candidates, then takes the first
	  * remaining non-emulated mount as external. The result always has exactly two entries, and
	  * either may be "".
	  */
	 public static ArrayList<String> GetStoragePaths()
	 {
		 // GetStoragePaths also nulls the cache at entry; getStoragePaths then stores the returned
		 // list at sStoragePaths.
		 ForceRefreshStoragePaths();
		 ArrayList<String> mountsPaths =	new ArrayList<String>();
    	 String sInternalPath = "";
    	 ArrayList<String> externalPaths = null;
    	 HashMap<String, ArrayList<String>> allMounts = getProcMountMounts();
    	 HashMap<String, Boolean> voldMounts = getFStabMounts();
    	 String apiPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		 
    	 HashMap<String, ArrayList<String>> allMountsCopy = new HashMap<String, ArrayList<String>>();
    	 HashMap<String, Boolean> voldMountsCopy = new HashMap<String, Boolean>();
    	 
    	 for(String key: allMounts.keySet())
    	 {
    		 allMountsCopy.put(key, allMounts.get(key));
    	 }
    	 for(String key: voldMounts.keySet())
    	 {
    		 voldMountsCopy.put(key, voldMounts.get(key));
    	 }
    	 
    	 // Strategy 1: the path from Environment is a usable directory. Every nonremovable fstab
    	 // entry and the entry equal to that path are dropped from the external candidates. Any
    	 // device hosting that path is dropped too, except /dev/fuse, which can carry several
    	 // mount points, so only the one path is removed from its list.
    	 if(IsMountExists(apiPath))
    	 {
    		 sInternalPath = apiPath;
    		 for(String key: voldMountsCopy.keySet())
        	 {
    			 if(voldMounts.get(key) || key.equals(apiPath)) // if nonremovable or key == sInternalPath
    			 {
    				 voldMounts.remove(key);
    			 }
        	 }
    		 for(String dev: allMountsCopy.keySet())
        	 {
    			 ArrayList<String> devMounts = allMounts.get(dev);
    			 if(devMounts.contains(apiPath))
    			 {
    				 if(dev.equals("/dev/fuse")) // if /dev/fuse then remove the Path only
    				 {
    					 devMounts.remove(apiPath);
    				 }
    				 else // else remove dev and path
    				 {
    					 allMounts.remove(dev);    				 
    				 }
    			 }
        	 }
    	 }
    	 else if(voldMounts.containsValue(true))
    	 {
    		 for(String key: voldMounts.keySet())
        	 {
    	         if(voldMounts.get(key)) // first nonremovable mount becomes the internal path
    			 {
    				 sInternalPath = key;
    				 break;
    			 }
        	 }
    		 for(String dev: allMountsCopy.keySet())
        	 {
    			 ArrayList<String> devMounts = allMounts.get(dev);
    			 if(devMounts.contains(sInternalPath))
    			 {					 
    				 allMounts.remove(dev);
    			 }
        	 }
    	 }
    	 else
    	 {
    		 // Strategy 3: any device with more than one mount supplies its first mount. The loop
    		 // does not break, so the last qualifying device in iteration order wins.
    		 for(String dev: allMounts.keySet())
        	 {
    			 ArrayList<String> devMounts = allMounts.get(dev);
				 if(devMounts.size() > 1)
				 {
					 sInternalPath = devMounts.get(0); 
				 }
        	 }
    	 }
    	 
    	 // Fallback when no strategy produced a path: the first mount of whichever device the
    	 // HashMap yields first.
    	 if(sInternalPath.equals("") && allMounts.size() > 0)
    	 {
    		 Set<String> keys = allMounts.keySet();
 			 ArrayList<String> devMounts = allMounts.get(keys.toArray()[0]);
			 sInternalPath = devMounts.get(0);
    	 }
    	 
    	 // External candidates are every mount still listed in allMounts, followed by the
    	 // remaining fstab mounts that are not already present.
    	 externalPaths = new ArrayList<String>();
    	 for(String dev: allMounts.keySet())
    	 {
			 ArrayList<String> mounts = allMounts.get(dev);
			 for(String mount: mounts)
			 {
				 externalPaths.add(mount);
			 }
    	 }
    	 for(String mount: voldMounts.keySet())
    	 {		
    		 if(!externalPaths.contains(mount))
			 {
				 externalPaths.add(mount);
			 }				 			    		
    	 }
    	 
    	 // remove Emulated Internal storage from externalPath		
    	 for(String exPathString: new ArrayList<String>(externalPaths))
		 {			
			// Drops emulated views of internal storage. The check is a case-insensitive substring
			// test, so any path containing "emulated" is dropped.
			if(exPathString.toLowerCase(Locale.US).contains("emulated"))
    		{
				externalPaths.remove(exPathString);
    		}
		 }
    	 
    	 String sExternalPath = "";
    	 if(externalPaths.size()>0)
    	 {
    		 sExternalPath = externalPaths.get(0);
    	 }
    	 
    	 // When both roots list the same entries, they are taken to be one storage seen twice and
    	 // the external path is cleared. Arrays.equals(null, null) is true, so two unlistable
    	 // directories also clear it. Any exception here also leaves external empty.
    	 try
    	 {
    		 String[] internalFolders = new File(sInternalPath).list();
        	 String[] externalFolders = new File(sExternalPath).list();
        	 if(Arrays.equals(internalFolders, externalFolders))
        	 {
        		 sExternalPath = "";
        	 }
    	 }
    	 catch(Exception e)
    	 {
    		 sExternalPath = "";
    	 }    	 
    	 
    	 mountsPaths.add(sInternalPath);
    	 mountsPaths.add(sExternalPath);
    	 
    	 return mountsPaths;
	 }
	
	/**
	 * Returns the Environment directory when it is a non-empty directory, otherwise the
	 * EXTERNAL_STORAGE environment variable, which may be null.
	 */
	private static String getInternalStoragePath() {
		File internalPathFile = Environment.getExternalStorageDirectory();
		if(isMountedStorage(internalPathFile))
		{
			return internalPathFile.getPath();
		}
		return System.getenv("EXTERNAL_STORAGE");		
	}
	
	public static String getExternalStoragePath() {
	    // SECONDARY_STORAGE may hold several roots joined by ':'. The first that is mounted and
	    // differs from the internal path is chosen. Example: "/storage/sdcard1:/storage/usb" with
	    // only usb populated gives "/storage/usb". Returns null when nothing qualifies.
	    String sdcardPath = System.getenv("SECONDARY_STORAGE");
	    String internaStorage = getInternalStoragePath();
	    
	    if (TextUtils.isEmpty(sdcardPath)) {
	    	sdcardPath = null;
	    } else if (sdcardPath.contains(":")) { //may be have more than 1 secondary sdcard paths
	        String[] sdcardPaths = sdcardPath.split(":");
	        sdcardPath = null;
	        for (String path : sdcardPaths) {
	            if (isMountedStorage(path) && !path.equals(internaStorage)) {
	            	sdcardPath = path;
	            	break;
	            }
	        }
	    } else if(!isMountedStorage(sdcardPath) || sdcardPath.equals(internaStorage)) { //may be only 1 secondary sdcard paths
	    	sdcardPath = null;
	    }
	    return sdcardPath;
	}
	
	/**
	 * Null or empty text counts as not mounted, without touching the file system.
	 */
	public static boolean isMountedStorage(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return isMountedStorage(file);
	}
	
	/**
	 * "Mounted" here means an existing directory that lists at least one entry, so an empty but
	 * mounted card reports false.
	 */
	public static boolean isMountedStorage(File path) {
		if (path != null && path.exists() && path.isDirectory()
				&& path.list() != null && path.list().length > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps each device column of /proc/mounts to the mount points filed under it. Each line is
	 * split on single spaces; field 0 is the device and field 1 the mount point. Each line passes
	 * through three checks: fuse lines are filed by device; lines containing a previously
	 * remembered vold mount are filed under that mount's vold device; and vfat/exfat vold lines,
	 * apart from asec ones, are filed directly, or remembered as references when not yet
	 * accessible.
	 */
	private static HashMap<String, ArrayList<String>> getProcMountMounts(){
    	
    	HashMap<String, ArrayList<String>> allMounts = new HashMap<String, ArrayList<String>>();
        //To get map of fuse and vfat primary and secondary(usb) mount points first get fuse and vfat mountpoint as referencePaths
        //As the fuse represented mount points are not clear to understand like vfat represented mountpoints
        HashMap<String, String> referencePaths = new HashMap<String, String>();
        Scanner sc = null;
        try
        {
        	sc = new Scanner(new File("/proc/mounts"));
            while(sc.hasNext()){
                String line = sc.nextLine();
                
                // Only fuse mounts that IsMountExists accepts are kept; a device seen again gets
                // the mount appended, so one device can collect several mount points.
                if (line.toLowerCase(Locale.US).contains("fuse"))
                {
                	String mount = line.split(" ")[1];
                	String dev = line.split(" ")[0];
                	
                	if(IsMountExists(mount))
                	{
                		ArrayList<String> mounts = new ArrayList<String>();
                    	if(allMounts.containsKey(dev))
                    	{
                    		ArrayList<String> existingMounts = allMounts.get(dev);
                    		existingMounts.add(mount);
                    		allMounts.put(dev, existingMounts);
                    	}
                    	else
                    	{
                    		mounts.add(mount);
                    		allMounts.put(dev, mounts);
                    	}
                	}
                }

                // referencePaths grows while scanning, so only lines after the vold line that
                // created a reference can match it. Matching is a case-insensitive substring test
                // against the whole line.
                for(String reference: referencePaths.keySet())
                {
                	if (line.toLowerCase(Locale.US).contains(reference.toLowerCase(Locale.US)))
                	{
                		String mount = line.split(" ")[1];
                    	                    	
                    	if(IsMountExists(mount))
                    	{
                    		ArrayList<String> mounts = new ArrayList<String>();
                        	if(allMounts.containsKey(referencePaths.get(reference)))
                        	{
                        		ArrayList<String> existingMounts = allMounts.get(referencePaths.get(reference));
                        		existingMounts.add(mount);
                        		allMounts.put(referencePaths.get(reference), existingMounts);
                        	}
                        	else
                        	{
                        		mounts.add(mount);
                        		allMounts.put(referencePaths.get(reference), mounts);
                        	}
                    	}
                	}
                }
                
                if ((line.toLowerCase(Locale.US).contains("vfat") || line.toLowerCase(Locale.US).contains("exfat")) 
                		&& line.toLowerCase(Locale.US).contains("vold") && !line.toLowerCase(Locale.US).contains("asec"))
                {
                	String mount = line.split(" ")[1];
                	String dev = line.split(" ")[0];
                	
                	//for accessible external storage - adding it into allMounts in proper format
                	if(IsMountExists(mount))
                	{
                		ArrayList<String> mounts = new ArrayList<String>();
                    	if(allMounts.containsKey(dev))
                    	{
                    		mounts = allMounts.get(dev);
                    		mounts.add(mount);
                    		allMounts.put(dev, mounts);
                    	}
                    	else
                    	{
                    		mounts.add(mount);
                    		allMounts.put(dev, mounts);
                    	}
                	}
                	else
                	{
                		// An inaccessible vold mount is remembered as mount→device. A later line
                		// that mentions the mount, such as a fuse layer over it, is then filed
                		// under the vold device instead of its own.
                		referencePaths.put(mount, dev);
                	}
                }                
            }
        }
        catch(Exception e)
        {
        	// On any read or parse error, the map built so far is returned; the finally block
        	// still closes the scanner.
        	e.getStackTrace();
        	return allMounts;
        }
        finally
        {
        	closeRes(sc);
        }
        
        return allMounts;
    }
	
	/**
	 * Reads vold.fstab lines of the form "dev_mount label mountpoint ...". The value is true when
	 * the line says nonremovable. Comment lines, usb entries and mount points that fail
	 * IsMountExists are skipped. A missing file throws inside the try, so an empty map is
	 * returned.
	 */
	private static HashMap<String, Boolean> getFStabMounts()
	{
		HashMap<String, Boolean> voldMounts = new HashMap<String, Boolean>();
		Scanner sc = null;
		try
		{
			sc = new Scanner(new File("/etc/vold.fstab"));
			while(sc.hasNext())
	        {
	            String line = sc.nextLine();
	            if (line.toLowerCase(Locale.US).contains("dev_mount") && !line.toLowerCase(Locale.US).startsWith("#") && !line.toLowerCase(Locale.US).contains("usb"))
	            {
	            	// Field 2 is the mount point. A line with fewer fields throws, which ends the
	            	// scan with the entries gathered so far.
	            	if(IsMountExists(line.split(" ")[2]))
	            	{
	            		if (line.toLowerCase(Locale.US).contains("nonremovable")) //found nonremovable internal storage
			    	    {
	            			voldMounts.put(line.split(" ")[2], true);	    			 
			    	    }
	            		else
	            		{
	            			voldMounts.put(line.split(" ")[2], false);
	            		}
	            	}
	            }
	        }
		}
		catch(Exception e)
		{
			e.getStackTrace();
        	return voldMounts;
		}
		finally
        {
        	closeRes(sc);
        }
		return voldMounts;
	}
	
	/**
	 * True only for an existing directory that is readable or writable and lists at least one
	 * entry. A NullPointerException during the checks yields false.
	 */
	private static Boolean IsMountExists(String mount)
	{
		Boolean Exists = true;
		File root = new File(mount);
    	try
    	{  	
    		if (root == null || !root.exists() || !root.isDirectory() || (!root.canWrite() && !root.canRead()) || root.list() == null || root.list().length == 0)
        	{
    			if(root != null && root.list() != null)
    			{
    				String.valueOf(root.list().length);
    			}
    			Exists = false;
        	}
    	}
    	catch(NullPointerException npe)
    	{
    		Exists = false;
    	}
    	return Exists;
	}




	
	public static boolean isArabicOrHebrewLanguage() {

		// Compares display names in the current locale, because getDisplayName of a language-only
		// Locale gives the same text as getDisplayLanguage. "iw" is the Java language code for
		// Hebrew. The Arabic check ignores case; the Hebrew check is exact.
		String defLang = Locale.getDefault().getDisplayLanguage();


		String arabicLang = new Locale("ar").getDisplayName();
		String  hebrewLang = new Locale("iw").getDisplayName();

		return arabicLang.equalsIgnoreCase(defLang)  ||  hebrewLang.equals(defLang);
	}

	public static Enumeration.Connection IsWiFiConnection(Context mContext) {
        ConnectivityManager cm =
		        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Only a connected active network counts. Any connected type other than Wi-Fi, such as
			// Ethernet, is reported as Mobile.
			if (info != null && info.isConnected())
			{
				if(info.getType() == ConnectivityManager.TYPE_WIFI)
				{
					return Enumeration.Connection.WiFi;
				}
				else if (info.getType() == ConnectivityManager.TYPE_MOBILE) 
				{
                    return Enumeration.Connection.Mobile;
                }
				else
				{
					return Enumeration.Connection.Mobile;
				}
			}
			else
			{
				return Enumeration.Connection.NotConnected;
			}

    }
	
	public static boolean bAnyConnectioAvialble(Context context)
	{
		Enumeration.Connection eConnection = IsWiFiConnection(context);
		// True for both Wi-Fi and Mobile results.
		return eConnection != Enumeration.Connection.NotConnected;
	}
	
	public static boolean bIsServiceRunning(Context mContext, String sServiceName){
    	boolean result;
    	ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // sServiceName must be the fully qualified class name of the service. The method
            // returns on the first match.
            if (sServiceName.equals(service.service.getClassName())) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }
	
	 public static boolean bIsValidEmail (CharSequence csEmail)
	 {
		 boolean result = false;
		 try
		 {
			// A null argument throws inside matcher(); that is caught, so the result stays false.
			result = android.util.Patterns.EMAIL_ADDRESS.matcher(csEmail).matches();
		 }
		 catch (NullPointerException e)
		 {

		 }

		 return result;
	 }
	 
	 public static HashMap<String, String> extractCacheFileInfo(String fileExpiryLink){
		 HashMap<String, String> resultMap = new HashMap<String, String>(); 
		 // Finds "glock.jpg*" followed by any text, then "___m" plus digits and "___s" plus
		 // digits. Example: "x/glock.jpg*foo___m123___s456" gives group 1 "foo", group 2 "123" and
		 // group 3 "456", and fileSize is "456". With no match, the map is empty.
		 Pattern regExPattern = Pattern.compile("glock\\.jpg\\*(.*)\\___m(\\d*)\\___s(\\d*)");
	     Matcher regExmatcher = regExPattern.matcher(fileExpiryLink);

	     if(regExmatcher.find()){
	    	 resultMap.put("modificationDate", regExmatcher.group(1));
	    	 resultMap.put("modificationDate", regExmatcher.group(2));
	    	 resultMap.put("fileSize", regExmatcher.group(3));
	     }
	     
	     return resultMap;

	 }

	 public static boolean isVideoCacheFile(String filePath){
		 // Case-insensitive substring tests on the whole path, using the default locale. The first
		 // test matches the cache folder built by getCacheDirectory, whose "/.GLock/.cache"
		 // lowercases to the same text.
		 return filePath.toLowerCase().contains(".glock/.cache/") || filePath.toLowerCase().contains("___tts") || filePath.toLowerCase().contains("___ttl");
	 }

	 public static String sGetFileExtension(String sFileName)
	 {
		 String nResult = "";
		
		try
		{
			// Returns the text after the last dot: "a.tar.gz" gives "gz", and a name without dots
			// comes back whole. split drops trailing empty parts, so "name." gives "name". Null
			// input throws and is caught, giving "".
			int nSplitLengthResult = sFileName.split("\\.").length;
			nResult = sFileName.split("\\.")[nSplitLengthResult-1];
		}
		catch(Exception e)
		{
		}
		
	    return nResult;
	 }
	 
	public static String sStringToHmacSHA1(String sData, String sKey) {
		final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
		String sEncodedString = null;
		try {
			// Key and data are encoded with the platform default charset, so non-ASCII input can
			// hash differently across devices. The 20-byte MAC becomes 28 Base64 characters; the
			// result is null on any failure.
			javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(sKey.getBytes(), HMAC_SHA1_ALGORITHM);
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(key);
			byte[] bytes = mac.doFinal(sData.getBytes());
			sEncodedString = new String(org.apache.commons.codec.binary.Base64.encodeBase64(bytes));
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sEncodedString;
	}

	public static String sStringToSHA256(String sData)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// UTF-8 input; the 32-byte digest becomes a 44-character Base64 string. Any failure
			// returns "".
			md.update(sData.getBytes("UTF-8"));
			byte[] digest = md.digest();
			return new String(org.apache.commons.codec.binary.Base64.encodeBase64(digest));
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	public static String sStringToMD5(String sStringToDecrypt)
	{
		 try 
		 {
			 MessageDigest m=MessageDigest.getInstance("MD5");
			 // "UTF8" is an accepted alias of UTF-8. The 16-byte digest becomes 24 Base64
			 // characters; a failure returns "".
			 m.update(sStringToDecrypt.getBytes("UTF8"));
			 byte s[ ]=m.digest();
			 return new String(Base64.encodeBase64(s));
	     } 
		 catch (NoSuchAlgorithmException e) 
		 {
			 e.printStackTrace();
	     }
		 catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 return "";
	}
	
	public static String sStringToHMACMD5(String sData, String skeyString)
	{
		String sEncodedString = null;
		try 
		{
			javax.crypto.spec.SecretKeySpec key = new SecretKeySpec((skeyString).getBytes("UTF-8"), "HmacMD5");	 
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
			mac.init(key);
	 
			byte[] bytes = mac.doFinal(sData.getBytes("UTF-8"));
	 
			StringBuffer hash = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				if (hex.length() == 1) {
					hash.append('0');
				}
				hash.append(hex);
			}
			
			sEncodedString = hash.toString(); 
		} 
		catch (UnsupportedEncodingException | InvalidKeyException
				| NoSuchAlgorithmException e) 
		{
	 
		}
		return sEncodedString;
	}
	
	public static String sEncodeBase64(String sStringToEncode)
	{
		// These Base64 helpers use the platform default charset for both string-to-bytes and
		// bytes-to-string.
		return new String(Base64.encodeBase64(sStringToEncode.getBytes()));
	}
	
	public static String sDecodeBase64(String sStringToDecode)
	{
		return new String(Base64.decodeBase64(sStringToDecode.getBytes()));
	}
	public static String sEncodeBase64(byte[] sByteToEncode)
	{
		return new String(Base64.encodeBase64(sByteToEncode));
	}

	public static String sEncBase64(String path)
	{
		// Same output as sEncodeBase64(String).
		return new String(Base64.encodeBase64(path.getBytes()));
	}
	
	public static String sFormatSize(double lSize)
	{
		// Always uses the variant that keeps a space before the unit.
		return sFormatSize(lSize, false);
	}

	public static String sFormatSize(double lSize,Boolean ISStatusActivity) {

		int nIndex = 0;
		NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
		String[]  arrSizeNames = new String[]{"BYTE", "KB", "MB", "GB", "TB", "PB"};
		
		// Divides by 1024 until the value is below 1024, moving one unit up each time. Example:
		// 1,536,000 bytes is 1500 KB, which is still ≥1024, so it becomes 1.46484375 MB.
		while (lSize >= 1024 && nIndex < arrSizeNames.length ) {
			lSize = lSize / 1024.0f;
			++nIndex;
		}		
		// Fraction digits shrink as the value grows. Below 100 two digits are kept, so 1.46484375
		// MB prints "1.46 MB". From 100 to 999 one digit is kept. From 1000 to 1023 none, and
		// grouping is off, so 1023 bytes prints "1023 BYTE". A zero size matches no branch and
		// keeps NumberFormat's defaults.
		if(lSize > 0 && lSize < 100)
		{			
			fmt.setMaximumFractionDigits(2);
		}
		else if(lSize >= 100 && lSize < 1000)
		{
			fmt.setMaximumFractionDigits(1);
		}
		else if(lSize >= 1000)
		{
			fmt.setMaximumFractionDigits(0);
			fmt.setGroupingUsed(false);
		}		
		// With ISStatusActivity true, the space is dropped only when the number has a decimal
		// point: "1.46MB" but "5 GB". Otherwise there is always one space.
		return  ISStatusActivity? fmt.format(lSize).contains(".") ?  fmt.format(lSize).concat(arrSizeNames[nIndex]):fmt.format(lSize).concat(" " + arrSizeNames[nIndex]):fmt.format(lSize).concat(" " + arrSizeNames[nIndex]);
	}

	public static boolean isNullOrEmpty(String str) {

		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}
	
	public static String sGetCurrentTimeStamp()	{
		
		Date date = new Date();
		long  TIME_DIFFERENCE_IN_MILLISECONDS = 11644473600000L;
		
		// getTimezoneOffset returns local time minus UTC in minutes, for example -120 at UTC+2.
		int nTimeOffset = date.getTimezoneOffset();
		
        // Adds the offset times 60 and the epoch gap in milliseconds to the current time in
        // milliseconds, then multiplies by 10000 to count 100-nanosecond ticks. The result is
        // digits only, matching the timestamp format described for sGetUserPassword.
        long numberOf100NanosecondIntervals = (long) ((date.getTime() + (nTimeOffset *60) + TIME_DIFFERENCE_IN_MILLISECONDS) * 10000);
        return Long.toString(numberOf100NanosecondIntervals);		
	}
	
	public static int nGetTimeZone()
	{
		 Date date = new Date();		
		 int nTimeOffset = date.getTimezoneOffset();
		
		 // Negated so that zones east of UTC are positive: UTC+2 gives 120.
		 return nTimeOffset * (-1);
	}
	
	public static String sFleTimeToDate(long lModificationDate,int nTimeZone)
	{
		Date date = new Date(lModificationDate);
		// Uses Android's DateFormat with a 12-hour pattern and the device zone. Example: "Tue, 05
		// Mar 2019 03:07 PM".
		CharSequence seq = DateFormat.format("EEE, dd MMM yyyy hh:mm a", date);

		return seq.toString();
	}

	/**
	 * Get video file streambleType
	 * @param sFileName full File Name
	 * @return Boolean
	 */
	public static boolean bGetStreambleType(String sFileName)
	{
		boolean result = false;
		// The last dot-separated part, lowercased, must be exactly "avi" or "wmv". A name without
		// dots is compared whole.
		String[] arrSplitedFileName = sFileName.split("\\.");
				
		if(arrSplitedFileName.length != 0)
		{
			String sTargetExtension = arrSplitedFileName[arrSplitedFileName.length-1].toLowerCase(Locale.US);
			result = sTargetExtension.equals("avi") || sTargetExtension.equals("wmv");			
		}
		
		return result;
		
	}
	
	public  static ArrayList<String> alGetMonths(ArrayList<String> arPhotoMonths)
	{
		// Element 0 of the input is skipped and "ALL" is written in its place; each later entry is
		// parsed as a month number. Example: ["x","3","12"] gives ["ALL","March","December"].
		// Numbers outside 1–12 add nothing, so the output can be shorter than the input.
		// Non-numeric text throws NumberFormatException, and an empty input gives ["ALL"].
		ArrayList<String> alNamedMonth = new ArrayList<String>();
		int nMonthCoutn = arPhotoMonths.size();
		alNamedMonth.add("ALL");
		for (int i = 1; i < nMonthCoutn; i++) 
		{
			switch(Integer.parseInt(arPhotoMonths.get(i)))
			{
				case 1:
	        
					alNamedMonth.add("January");
	    	    break;
	    	   
				case 2:
	        
					alNamedMonth.add("February");
	    	    break;
	    	   
				case 3:
	        
					alNamedMonth.add("March");
	    	    break;
	    	   
				case 4:
	        
					alNamedMonth.add("April");
	    	    break;
	    	   
				case 5:
	        
					alNamedMonth.add("May");
	    	    break;
	    	   
				case 6:
	        
					alNamedMonth.add("June");
	    	    break;
	    	   
				case 7:
	        
					alNamedMonth.add("July");
	    	    break;
	    	   
				case 8:
	        
					alNamedMonth.add("August");
	    	    break;
	    	   
				case 9:
	        
					alNamedMonth.add("September");
	    	    break;
	    	   
				case 10:
	        
					alNamedMonth.add("October");
	    	    break;
	    	   
				case 11:
	        
					alNamedMonth.add("November");
	    	    break;
	    	   
				case 12:
	        
					alNamedMonth.add("December");
	    	    break;
			}
		}
				
		
		return alNamedMonth;
	}
	
	public static int nGetMonthIndex(String item)
	{
		// Maps the names produced by alGetMonths back to 1–12. "ALL" and any unmatched text both
		// give 0.
		int nMonth = 0;
		if(item == "ALL")
		{
			nMonth = 0;
		}
		else if(item == "December")
		{
			nMonth = 12;	
		}
		else if(item == "November")
		{
			nMonth = 11;
		}
		else if(item == "October")
		{
			nMonth = 10;
		}
		else if(item == "September")
		{
			nMonth = 9;
		}
		else if(item == "August")
		{
			nMonth = 8;
		}
		else if(item == "July")
		{
			nMonth = 7;
		}
		else if(item == "June")
		{
			nMonth = 6;
		}
		else if(item == "May")
		{
			nMonth = 5;
		}
		else if(item == "April")
		{
			nMonth = 4;
		}
		else if(item == "March")
		{
			nMonth = 3;
		}
		else if(item == "February")
		{
			nMonth = 2;
		}
		else if(item == "January")
		{
			nMonth = 1;
		}
		
		return nMonth;
		
	}
	
	public static String sCreateUUID()
	{
		 UUID uuid = UUID.randomUUID();
		 // Removing the hyphens leaves 32 hex characters.
		 return uuid.toString().replaceAll("-", "");
	}
	
	/**
	 * Build the HmacSHA1 password from the SHA-256 hashed password
	 * @param sUserName user name
	 * @param sPassword plain password
	 * @param sCurrentTimeStamp Time since 1/1/1601 (only digits) 
	 * @return HmacSHA1 Password
	 */
    public static String sGetUserPassword(String sUserName,String sPassword,String sCurrentTimeStamp) 
    {
    	String sEncryptedPassword = GSUtilities.sStringToSHA256(sPassword);
    	// The hashed text is the user name, a newline, then the timestamp. The HMAC key is the
    	// 44-character Base64 SHA-256 of the password, taken as bytes.
    	String sStringToHash = String.format("%1$s\n%2$s",sUserName,sCurrentTimeStamp);
    	return GSUtilities.sStringToHmacSHA1(sStringToHash, sEncryptedPassword);
    }
		
	public static  Boolean bHasAvailableSize(double lSize, boolean bIsPhoneMemory)
	{
		boolean result;
		// Calls GetStoragePaths directly, so every check rescans the mounts instead of using the
		// cache. External space falls back to the internal root when there is no card.
		ArrayList<String> mountsPaths =	GetStoragePaths();
		String sPath;
		if(bIsPhoneMemory)
		{
			sPath = mountsPaths.get(0);			
		}
		else
		{
			sPath = mountsPaths.get(1);
			if(isNullOrEmpty(sPath))
			{
				sPath = mountsPaths.get(0);
			}
			
		}
		StatFs oState = new StatFs(sPath);
		// getFreeBlocks also counts blocks reserved from apps, so this can report more room than
		// an app can write. The test is strictly greater, so an exact fit returns false.
		double bytesAvailable = (double) oState.getFreeBlocks() * (double) oState.getBlockSize();
		
		result = bytesAvailable > lSize;
		
		return result;
	}
	
	/**
	 * Same test as above but with caller-supplied roots, avoiding a rescan of the mounts.
	 */
	public static  Boolean bHasAvailableSize(double lSize, boolean bIsPhoneMemory, String internalPath, String extrnalPath)
	{
		boolean result;
		String sPath;
		if(bIsPhoneMemory)
		{
			sPath = internalPath;
		}
		else
		{
			sPath = extrnalPath;
			if(isNullOrEmpty(sPath))
			{
				sPath = internalPath;
			}
			
		}
		StatFs oState = new StatFs(sPath);
		double bytesAvailable = (double) oState.getFreeBlocks() * (double) oState.getBlockSize();
		
		result = bytesAvailable > lSize;
		
		return result;
	}
	
	public static Boolean bDeviceHasIMEICode(Context mContext)
	{
		
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, including a missing phone permission, is reported as false.
			if(telephonyManager.getDeviceId() != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	
	/**
	 * Streams the file in 1 KB chunks so a large file is never held in memory. A read of 0 bytes
	 * is skipped, and the loop ends at end of stream.
	 */
	private static byte[] createChecksum(String filename) throws Exception {
	    InputStream fis =  new FileInputStream(filename);

	    byte[] buffer = new byte[1024];
	    MessageDigest complete = MessageDigest.getInstance("MD5");
	    int numRead;

	    do {
	          numRead = fis.read(buffer);
	          if (numRead > 0) {
	            complete.update(buffer, 0, numRead);
	          }
	    } while (numRead != -1);
	    
	    closeRes(fis);

	    return complete.digest();
	  }
	 
	public static String getFileMD5Checksum(String filename) throws Exception {
	    byte[] b = createChecksum(filename);
	    String result = "";

	    for (int i=0; i < b.length; i++) {
	      // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
	      // zero-pads each byte. Example: 0x0A → 0x10A → "10a" → "0a". The result is always 32
	      // lowercase characters.
	      result += Integer.toString( (b[i] & 0xff) + 0x100, 16).substring( 1 );
	    }
	    return result;
	}
	
	public static void vCreateDummyFile()
	{
		// Marker file named .TBOX in the public DCIM folder; bDummyFileExist tests for the same
		// path.
		File fDumbFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/.TBOX");
		
		try 
		{
			RandomAccessFile r = new RandomAccessFile(fDumbFile, "rw");
			long fileSizeInBytes=1024L;
			// An existing file is cut or extended to exactly 1024 bytes; a new file is created at
			// that size.
			r.setLength(fileSizeInBytes);
			r.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if(fDumbFile.exists())
		{
			Log.d("asd", "asd");
		}
	}
	
	public static Boolean bDummyFileExist()
	{
		File fDummyFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/.TBOX");
		return fDummyFile.exists();
	}
	
	

	/**
	 * Limit the added capacity to the remaining allowed invite space
	 * @param addedValue Capacity to add
	 * @param CategoryIndex Category index; only 0 and 16384 are limited
	 * @return Allowed added capacity
	 */
	public static Long lGetaddedCapacity(Context mContext, Long addedValue, int CategoryIndex)
	{
		G9SharedPreferences oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
		
		// Only categories 0 and 16384 are capped; any other category returns addedValue unchanged.
		if(CategoryIndex == 0 || CategoryIndex == 16384)
		{
			Long InviteCapacity = Long.parseLong(oG9SharedPreferences.GetStringPreferences("InviteCapacity", "0"));			
			Long tapjoyCapacity = oG9SharedPreferences.GetLongPreferences("TapjoyBonusCapacity", 0L);
			Long MaxSpace = oG9SharedPreferences.GetLongPreferences("MaxInviteCapacity", 0L);
			
			// Example: max 1000, invite 600 and bonus 300 leave 100, so an added 250 is cut to
			// 100. When the remaining allowance is already negative, the result is 0 rather than a
			// negative value. InviteCapacity is stored as text, so a non-numeric value throws.
			Long AllowedSpace = MaxSpace - (InviteCapacity + tapjoyCapacity);
												
			if(addedValue > AllowedSpace)
			{
				if(AllowedSpace < 0)
				{
					AllowedSpace = 0L;
				}
				addedValue = AllowedSpace;				
			}
			
		}
		
		return addedValue;
	}
	
	public static String sFileToMD5(File filename)
	{
		String result;
		try {
			
			// A zero-length or missing file returns "" without opening it.
			if(filename.length()!= 0)
			{
				 int byt = 8192;
				 MessageDigest md = MessageDigest.getInstance("MD5");
				 InputStream in = new FileInputStream(filename);
				 byte[] buf = new byte[byt];
				 int byteCount;
				 while( (byteCount = in.read(buf)) > 0 )
				 {
					 md.update(buf, 0, byteCount );
				 }
				 closeRes(in);
				 byte[] hash = md.digest();
				 // BigInteger drops leading zero digits, so this uppercase hex can be shorter than
				 // 32 characters, unlike the padded output of getFileMD5Checksum.
				 result=new BigInteger(1, hash).toString(16).toUpperCase(Locale.US);
				return result;
			}
			else
			{
				result = "";
	    		return  result;
			}
			 
	          
		} 
		catch (Exception e)
		{
			// A failed read or hash also returns "", the same value as for an empty file.
			result = "";
			e.printStackTrace();
		}
		 
		return  result;
	}

    public static String getAppNameFromPkgName(PackageManager pm, String pkgName)
    {
        ApplicationInfo ai = null;
        try
        {
        	// An unknown package leaves ai null, which gives the label "(unknown)".
        	ai = pm.getApplicationInfo(pkgName, 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }
        String applicationName = (String) (
        (ai != null)? pm.getApplicationLabel(ai):"(unknown)");
        return applicationName;
    }
    
    /**
     * Returns false when the package is not found. The icon is turned into a bitmap and sent as
     * PNG; quality 100 has no effect for PNG.
     */
    public static boolean vUploadAppIconToCloud(String packageName, Context mContext, DataStorage oDataStorage)
    {
    	Drawable icon = null;
    	try
    	{
    		icon = mContext.getPackageManager().getApplicationIcon(packageName);
    	}
    	catch(PackageManager.NameNotFoundException e){}
    	
    	if(icon == null)
    	{
    		return false;
    	}
    	else
    	{
    		Bitmap BM;
    		if (icon instanceof BitmapDrawable)
    		{
    			BitmapDrawable BMdrawable=(BitmapDrawable)icon;
    			BM=BMdrawable.getBitmap();
    		}
    		else
    		{
    			// Drawables that are not bitmaps are drawn onto an ARGB canvas at their intrinsic
    			// size. The size is clamped to at least 1×1, because intrinsic sizes can be -1,
    			// which createBitmap would reject.
    			BM = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
    			Canvas canvas = new Canvas(BM);
    			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    			icon.draw(canvas);
    		}
	    	
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        
	        BM.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        
	        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(stream.toByteArray());
	        
	    	// The byte count is passed with the stream so the upload knows the body length in
	    	// advance.
	    	return oDataStorage.vUploadAppIcons(byteInputStream, packageName, stream.size());
    	}
    }
    
    public static String sGetTimeFromFiletime(long filetime) {
        //Convert into milliseconds
    	long l = (filetime - 116444736000000000L) / 10000L;
        Date dTime = new Date(l);       
        // Uses the default locale and zone, for example "Mar. 05, 2019".
        SimpleDateFormat formatter =new SimpleDateFormat("MMM. dd, yyyy");
        String lastDate = formatter.format(dTime);
        return lastDate;
    }
    
    public static  long sGetTimeStampFromFiletime(long filetime) {
        //Convert into milliseconds
    	return (filetime  - 116444736000000000L) / 10000L;
    }
    
    public static boolean bIsSlidingMenuOpened(Activity mContext) 
    {
    	// Always returns false; the activity is not consulted.
    	boolean bIsSlidingMenu=false;
    	return  bIsSlidingMenu;
	}
    
    
    @SuppressLint("NewApi")
	public static void ReturnDefaultSMSApp(Context context) {
    	try {
    		// The default-SMS API exists only from SDK 19. When the hard-coded package is the
    		// current default, the system change-default dialog is launched for the app saved
    		// under Default_SMSApp, or "com.android.mms" when none is saved. All exceptions are
    		// swallowed.
    		if (Build.VERSION.SDK_INT >= 19) {
    			String DefaulSMSApp = Telephony.Sms.getDefaultSmsPackage(context);
    			if (DefaulSMSApp != null && DefaulSMSApp.equals("com.obrono.glock")) {
    				String SavedSmsApp = G9SharedPreferences.getInstance(context).GetStringPreferences("Default_SMSApp", "");
    				if (GSUtilities.isNullOrEmpty(SavedSmsApp))
    					SavedSmsApp = "com.android.mms";
    				Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
    				// NEW_TASK is needed because the context may not be an activity.
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, SavedSmsApp);
	    			context.startActivity(intent);
    			}
    		}
    	} catch (Exception e) { }
    }
    
    public static SpannableString getBulletSp(Context context) {
    	String bullet = context.getString(R.string.Bullet);
	    int blueColor = context.getResources().getColor(R.color.text_Bullet);
	 
	    SpannableString spBullet = new SpannableString(bullet + " ");
	    // The spans cover only the bullet text, so the trailing space stays unstyled. The size is
	    // 20 in dip units because the second argument is true.
	    spBullet.setSpan(new ForegroundColorSpan(blueColor), 0, bullet.length(), 0);
	    spBullet.setSpan(new StyleSpan(Typeface.BOLD), 0, bullet.length(), 0);
	    spBullet.setSpan(new AbsoluteSizeSpan(20, true), 0, bullet.length(), 0);
	    
	    return spBullet;
    }
    
    public static String sGetSS(Context context) {
    	String ss = context.getApplicationContext().getString(R.string.android);
    	// Returns the R.string.android resource after Base64 decoding with the default charset.
    	return GSUtilities.sDecodeBase64(ss);
    }

    public static void SetBroadcastMessage(Context context, String title, String Message) {
	    G9SharedPreferences oG9SharedPreferences = G9SharedPreferences.getInstance(context);
	    oG9SharedPreferences.SetStringPreferences("Broadcast_Title", title);
	    // Title and message are stored under fixed keys; ResetBroadcastMessage writes empty
	    // strings to the same keys.
	    oG9SharedPreferences.SetStringPreferences("Broadcast_Message", Message);
    }
    
    public static void ResetBroadcastMessage(Context context) {
	    G9SharedPreferences oG9SharedPreferences = G9SharedPreferences.getInstance(context);
	    oG9SharedPreferences.SetStringPreferences("Broadcast_Title", "");
	    oG9SharedPreferences.SetStringPreferences("Broadcast_Message", "");
    }

    public static HttpTransportSE getServiceUrl(Context mContext)
    {
    	// Default timeout of 30000 ms.
    	return  getServiceUrl(mContext, 30000);
    }

    public static HttpTransportSE getServiceUrl(Context mContext, int timeOut)
    {
    	// The service path is appended directly, so the ServerURL resource must end with "/" for
    	// this and the URLs below to be valid.
    	HttpTransportSE httpTransport = new HttpTransportSE(getServerUrl(mContext)+"Services/NewServicesGCloud.asmx",timeOut);
    	return httpTransport;
    }

    public static String getServicePageUrl(Context mContext)
    {
    	String sUrl = getServerUrl(mContext) + "Services/NewServicePage.ashx";
    	return sUrl;
    }

    public static String getRestServiceUrl(Context mContext)
    {
    	String sUrl = getServerUrl(mContext) + "Services/ServiceHandler.ashx";
    	return sUrl;
    }

    public static String getSpreadWorldUrl(Context mContext)
    {
    	// Returns a template; the caller fills the three %s query values with String.format.
    	String sUrl = getServerUrl(mContext) + "spreadtheword?r=%s&l=%s&o=%s";
    	return sUrl;
    }

    public static String getServerUrl(Context mContext)
    {
    	String url = mContext.getString(R.string.ServerURL);
    	return url;
    }

	public static boolean isCursorEmpty(Cursor cursor){
		// Null counts as empty, so callers need no separate null check.
		return cursor==null || cursor.getCount() == 0;
	}

	/**
	 * Null is ignored and every exception from close is swallowed, so this is safe to call from
	 * finally blocks. Cursor, Scanner and SQLiteDatabase are closed through their own types;
	 * anything else goes through Closeable.close.
	 */
	public static void closeRes(Closeable closeable){
		try {
			if(closeable != null) {
				if((closeable instanceof Cursor)){
					((Cursor) closeable).close();
				}else if(closeable instanceof Scanner){
					((Scanner) closeable).close();
				}else if(closeable instanceof SQLiteDatabase){
					((SQLiteDatabase) closeable).close();
				}
				else {
					closeable.close();
				}
			}

		}catch (IOException e){
			// Ignored exception
		}
		catch (Exception e){
		}
	}
	
    public static boolean isExportedFile(String sFilePath)	{ 
		File mFile = new File(sFilePath);
		// The extension is lowercased before the lookup, so ".VCF" and ".vcf" match alike.
		String sFileExtention = sGetFileExtension(mFile.getName().toLowerCase(Locale.US));
		
		return G9Constant.arlNonMediaType.contains(sFileExtention);
		
	}
    
    public static  String sGetExportedName(long size)	{
		
    	String name = "";
    	
    	// Negative sizes act as type codes for exported data: -10 contacts, -20 jsoncalllog, -30
    	// jsonmessages, -80 calendars, -90 settings, -100 bookmarks. Any other value gives "".
    	if(size < 0){
    		if(size == -10){
    			name = "contacts";
    		}
    		else if(size == -30){
    			name = "jsonmessages";
    		}
    		else if(size == -20){
    			name = "jsoncalllog";
    		}
    		else if(size == -80){
    			name = "calendars";
    		}
    		else if(size == -100){
    			name = "bookmarks";
    		}
    		else if(size == -90){
    			name = "settings";
    		}
    	}
		
		return name;
	}

	public static void vShowHideSoftKeyboard(final Context mContext, final boolean show, final View view) {

		// Runs 200 ms later on the view's queue. Hiding reads the window token when the runnable
		// runs, not at call time.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (show)
					imm.showSoftInput(view, 0);
				else
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}, 200);
	}
	
	public static String getParameters(Context context, String Value) {
    	return Wrapper.getInstance(context).xx(Value);
    }

    public static String setParameters(Context context, String Value) {
    	return Wrapper.getInstance(context).yy(Value);
    }

	public static String sGenerateThumbUrl(Context mContext,String sBase64,String sModificationDate, long size, String sType)
	{
		// The id and token query values are fixed strings; only the path and type vary.
		String sCurrentTimeStamp = "111111111";
		String sBaseURL = GSUtilities.getServicePageUrl(mContext);
		String sThumbPrefix = "";

		// The given Base64 path is decoded, wrapped as "0/zz/b/t<path>*M<date>*S<size>", then
		// encoded again. Example: "/a.jpg" with date "5" and size 10 becomes Base64 of
		// "0/zz/b/t/a.jpg*M5*S10".
		String sPathB64 = sEncBase64("0/zz/b/t"+ sDecodeBase64(sBase64)+"*M"+sModificationDate+"*S"+size);
        
		String sToken = "ttt";
		String sThumbURL  = String.format("%1$s?path=%2$s%3$s&id=%4$s&token=%5$s&type="+sType, sBaseURL,sThumbPrefix,sPathB64,sCurrentTimeStamp,sToken);
        
		return sThumbURL;		
	}
	
	public static String sGetTrimmedPhoneNum(CharSequence phone_number) {
		
		String phone = "";	
		// Removes every space, then one leading zero: "050 123" gives "50123". Null input throws
		// from toString().
		if (!GSUtilities.isNullOrEmpty(phone_number.toString())) {
			
			phone = phone_number.toString().replace(" ", "");
			if(phone.startsWith("0"))
				phone = phone.substring(1);
		}
		return phone;
	}
	
	public static String sGetUserPersonalEmail(Context mContext) {
		
		try {
		    // Returns the first Google account whose name is a valid email. No match, or any
		    // exception such as a missing permission, gives "".
		    Account[] accounts = AccountManager.get(mContext.getApplicationContext()).getAccounts();
		    for (Account account : accounts) {
		        if (account.type.equalsIgnoreCase("com.google") && GSUtilities.bIsValidEmail(account.name))
		            return account.name;
		    }
		} catch (Exception e) {}
		return "";
	}
	
	public static String sGetFullPhoneNum(String sPhoneNumber, String sCountryCode) {
		
		String phone = "";
		
		if ((!GSUtilities.isNullOrEmpty(sPhoneNumber))) {
		
			// Stores "code|number"; for example "44" and "7700" become "44|7700". An empty number
			// gives "" even when a code is supplied.
			phone = sCountryCode + "|" + sPhoneNumber;
		}
		
		return phone;
	}
	
	public static String sGetPhoneFromFullPhone(String sFullPhoneNumber) {
	    
		String phone = "";
	    if (!GSUtilities.isNullOrEmpty(sFullPhoneNumber)) {
	    	
	        // Pattern.quote is needed because "|" is regex alternation. The last part is the
	        // number; text without a separator is returned whole as the number.
	        String[] list = sFullPhoneNumber.split(Pattern.quote(PHONE_SEPARATE_CHAR));
	        if (list.length >= 2)
	            phone = list[list.length - 1];
	        else 
	        	phone = sFullPhoneNumber;
	    }
	    
	    return phone;
	}
	
	public static String sGetCountryCodeFromFullPhone(String sFullPhoneNumber) {
	    
		String countryCode = "";
	    if (!GSUtilities.isNullOrEmpty(sFullPhoneNumber)) {
	    	
	        // Only separated text has a country code; otherwise "" is returned.
	        String[] list = sFullPhoneNumber.split(Pattern.quote(PHONE_SEPARATE_CHAR));
	        if (list.length >= 2)
	            countryCode = list[0];
	    }
	    
	    return countryCode;
	}
	
	public static boolean isImportedFile(String fileName) {
		
		String sFileExtention = sGetFileExtension(fileName);		
		// Unlike isExportedFile, this compares exact lowercase extensions without lowercasing the
		// name, so "x.CONTACTS" does not match.
		return sFileExtention.equals("contacts") || sFileExtention.equals("messages") || sFileExtention.equals("jsonmessages") || 
			   sFileExtention.equals("calendars") || sFileExtention.equals("settings")|| 
			   sFileExtention.equals("calllog") || sFileExtention.equals("jsoncalllog") || sFileExtention.equals("bookmarks");
    }

	 public static  String getExternalCacheDir(Context mContext)
	 {
		 return mContext.getExternalCacheDir().toString();
	 }
	
	 public static  String getCacheDir(Context mContext)
	 {
	    return mContext.getCacheDir().toString();
	 }
	 
	 public static boolean is24HourFormat(Context mContext)
	 {
		
		return android.text.format.DateFormat.is24HourFormat(mContext);
		
	 }
    
	public static void readAndCloseStream(HttpURLConnection conn) {
		final int BUFFER_SIZE = 32*1024;
		byte[] bytes = new byte[BUFFER_SIZE];
		InputStream is = null;
		try {
			is = conn.getErrorStream();
			while (is.read(bytes, 0, BUFFER_SIZE) != -1);
		} catch (Exception e) {
			// Ignore
		} finally {
			closeRes(is);
		}
	}

	/**
	 * Subfolder names under the cache directory. CALLS, CONTACTS and SMS are nested inside the
	 * DATA_EXPORTED folder by getCacheDirectory(CacheFolders, boolean).
	 */
	public enum CacheFolders
	{
		IMAGES("images"),
		VIDEOS("videos"),
		SMS("SMS"),
		CONTACTS("Contacts"),
		CALLS("Call Logs"),
		DATA_EXPORTED("Data Exported"),
		FILES ("Files");

		private String name;

		CacheFolders (String _name)
		{
			name = _name;
		}

		public String getName()
		{
			return name;
		}
	}

	public static String getCacheDirectory()
	{
		String pathGCloud = getInternalStoragePath();
		// The directory is only named here, not created; the two-argument overload creates its
		// subfolders.
		String folderPath = "/.GLock" + File.separator + ".cache";
		File cacheDirectory = new File(pathGCloud + folderPath);
		return cacheDirectory.getPath();
	}

	public static File getCacheDirectory(CacheFolders folder, boolean isPrimaryDevice)
	{
		String cacheDirectoryPath = getCacheDirectory();
		cacheDirectoryPath += File.separator;
		String other = "";
		// Folders for a non-primary device get the "other_" prefix, so the two sets never mix.
		// Example: SMS for another device gives "<root>/.GLock/.cache/other_Data Exported/SMS",
		// and IMAGES for the primary device gives "<root>/.GLock/.cache/images".
		if (!isPrimaryDevice)
			other = "other_";

		String filePath;
		switch (folder)
		{
			case CALLS:
			case CONTACTS:
			case SMS:
				filePath = cacheDirectoryPath + other +CacheFolders.DATA_EXPORTED.getName() + File.separator + folder.getName();
				break;
			default:
				filePath = cacheDirectoryPath + other + folder.getName();
				break;
		}

		File dirPath = new File(filePath);
		// mkdirs creates any missing parents. Its result is not checked, so the returned File may
		// still not exist.
		if (!dirPath.exists())
			dirPath.mkdirs();

		return dirPath;
	}

	public static String getSdCardPathAvaible()
	{
		// Computed once per process: the external card when present, else the internal root.
		// getStoragePaths is called first so that sStoragePaths is filled before indexes 0 and 1
		// are read.
		if (sSdCardPath == null)
		{
			GSUtilities.getStoragePaths();
			sSdCardPath = TextUtils.isEmpty(sStoragePaths.get(1)) ? sStoragePaths.get(0) : sStoragePaths.get(1);
		}
		return sSdCardPath;
	}

	public static File getGCloudFolder(Enumeration.FolderQueryType type)
	{
		String pathGCloud = getSdCardPathAvaible();
		// The folder is named after the enum constant's name(), under "Photo Shield/Media" on the
		// root chosen by getSdCardPathAvaible, and is created when missing.
		String folderPath = "/Photo Shield/Media/" + type.name();
		File folderType = new File(pathGCloud + folderPath);

		if (!folderType.exists())
			folderType.mkdirs();

		return folderType;
	}


	public static File getDownloadFolder() {
		// Only builds the path; the folder is not created here.
		return new File(getSdCardPathAvaible() + File.separator + "Download");
	}



	public static boolean doesFileExist(String path)
	{
		File file = new File(path);
		return file.exists();
	}


	public static String checkIfExternalPath(String pathToCheck)
	{
		String externalSDPath = GSUtilities.getStoragePaths().get(1);
		// Without an external card, paths stored under "$ExternalStorage$" are moved to a
		// GLock_External folder on internal storage, then the tokens are expanded to real paths.
		// Example: "$ExternalStorage$/a.jpg" with internal "/storage/emulated/0" gives
		// "/storage/emulated/0/GLock_External/a.jpg".
		return replaceStoragePathWithVariable(externalSDPath.isEmpty() ? pathToCheck.replace(RELATIVE_EXTERNAL_PATH, RELATIVE_INTERNAL_PATH + "/GLock_External") : pathToCheck, false);
	}


	public static String getFileName(String path)
	{
		// Text after the last "/"; a path without slashes is returned whole.
		return TextUtils.isEmpty(path) ? "" : path.substring(path.lastIndexOf("/") + 1);
	}

	public static String getThumbFullUrl(String url, FileInfo fileInfo) {

		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();

		boolean isUploaded = false;
		// Uploaded is true only when the flags equal the Uploaded ordinal exactly, not when it is
		// one of several flags.
		if(fileInfo.getFileFlags() == Enumeration.FileFlags.Uploaded.ordinal())
			isUploaded = true;

		String deviceId = fileInfo.getDeviceId();
		if (deviceId == null) {
			deviceId = "";
		}
		// appendQueryParameter encodes the values; a null device id is sent as an empty parameter.
		builder.appendQueryParameter("DeviceID", deviceId);
		builder.appendQueryParameter("IsUploaded", String.valueOf(isUploaded));

		return builder.toString();
	}

	public static Point getScreenDimensions(BaseActivity context) {

		Display display = context.getWindowManager().getDefaultDisplay();

		Point size = new Point();

		// Size of the default display in pixels, written into the new Point.
		display.getSize(size);
		return size;
	}

	public static boolean isAbsMoveToTop(AbsListView view)
	{
		boolean enable = false;
		// True only when the adapter's first item is showing and its top edge sits exactly at y =
		// 0 in the list. A list with no children is never at the top.
		if(view != null && view.getChildCount() > 0){

			boolean firstItemVisible;
			if (view.getFirstVisiblePosition() == 0){
				firstItemVisible = true;
			} else {
				firstItemVisible = false;
			}

			boolean topOfFirstItemVisible;
			if (view.getChildAt(0).getTop() == 0){
				topOfFirstItemVisible = true;
			} else {
				topOfFirstItemVisible = false;
			}

			enable = firstItemVisible && topOfFirstItemVisible;
	    }
		return enable;
	}

	public static boolean isFileReadyToDownload(long fileSize){

		// Defaults to true, so an error while reading storage stats still reports the file as
		// ready.
		boolean isReady = true;
		try {
			String sdCardPath = getSdCardPathAvaible();
			File sdCardFile = new File(sdCardPath);

			// The subtraction must be strictly positive, so an exact fit is not ready.
			if(getAvailableFileBytes(sdCardFile) - fileSize > 0){
				isReady = true;
			}
			else{
				isReady = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return isReady;
	}

	public static float getAvailableFileBytes(File file){
		StatFs stat = new StatFs(file.getPath());
		// Uses available blocks, which exclude blocks reserved from apps; the long product is
		// returned as a float.
		long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
		return bytesAvailable;
	}

	public static boolean isRTL(){
		Locale defLocale = Locale.US;
		final int directionality = Character.getDirectionality(defLocale.getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}
	
	public static int getDrawerWidth(Resources res){
	
    	int size = 0;
    	
    	// smallestScreenWidthDp only exists from HONEYCOMB_MR2. Older versions estimate it as
    	// width in pixels divided by density.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    	    if ((res.getConfiguration().smallestScreenWidthDp < 600) && res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
    	    	int width = res.getDisplayMetrics().widthPixels;
    	    	// Phones in portrait get the screen width minus 56 dp. Example: 1080 px at density
    	    	// 3 gives 1080 − 168 = 912 px. Tablets and landscape use a fixed 320 dp.
    	    	size = (int) (width - 56 * res.getDisplayMetrics().density);
    	    } else {
    	    	size = (int) (320 * res.getDisplayMetrics().density);
    	    }
    	} else {
    		if (res.getDisplayMetrics().widthPixels / res.getDisplayMetrics().density >= 600 || res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    	    	size = (int) (320 * res.getDisplayMetrics().density);
    			} else {
    				int width = res.getDisplayMetrics().widthPixels;
		    		size = (int) (width - 56 * res.getDisplayMetrics().density);
    		    }
    	}
    	
    	return size;
	}
	
	public static int dpToPx(Context context, int dp) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    // Scales by the horizontal dpi over the 160 dpi baseline instead of using density.
	    // Example: xdpi 480 and 10 dp give 30 px.
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	public static String upperCaeFirstLitter(String str) {
		
		// Only the first character is uppercased, and the rest is kept. Null, empty or
		// whitespace-only input gives "".
		return isNullOrEmpty(str) ? "" : new StringBuilder(str).
														  replace(0, 1, String.valueOf(Character.toUpperCase(str.charAt(0))))
														  .toString();
	}
	
	public static void closeStatusBar(Context context) {
		  int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			Object sbservice = context.getSystemService("statusbar");
	
			Class<?> statusbarManager;
			try {
				// StatusBarManager is a hidden class, so it is reached by reflection. Its collapse
				// method is named "collapse" up to API 16 and "collapsePanels" after that. Any
				// failure is only printed.
				statusbarManager = Class.forName("android.app.StatusBarManager");
				if (currentApiVersion <= 16) {
					java.lang.reflect.Method collapse = statusbarManager
							.getMethod("collapse");
					collapse.invoke(sbservice);
					
				} else {
					java.lang.reflect.Method collapse2 = statusbarManager
							.getMethod("collapsePanels");
					collapse2.invoke(sbservice);
	
				}
			} catch (Exception e) {			
				e.printStackTrace();
			}
	 }
	
	public static void sendLocalBroadcast(Context mContext, String BroadcastAction, Enumeration.broadcastStatus sStatus)
	{
		// Passes "" as ExtraData, which is substituted into any formatted message.
		sendLocalBroadcast(mContext, BroadcastAction, sStatus, "");
		
	}

    public static void sendLocalBroadcast(Context mContext, String BroadcastAction, Enumeration.broadcastStatus sStatus, String ExtraData)
    {
			String Msg="";
			String ButtonText="";
			
			// Each status selects a message and button label; ExtraData fills the %s in the
			// formatted strings. Statuses not listed here send empty text for both.
			switch (sStatus)
			{
			
			case UploadSuccess:
				Msg = mContext.getString(R.string.uploadSuccess);
				ButtonText="";				
				break;
			case UploadInit:				
				Msg = mContext.getString(R.string.uploadInitialze);				
				ButtonText = mContext.getString(R.string.uploadStop);
				break;
			case UploadStart:
				Msg = String.format(mContext.getString(R.string.uploadPendingFiles), ExtraData);				
				ButtonText = mContext.getString(R.string.uploadStart);
				break;
			case UploadingFile:
				Msg = String.format(mContext.getString(R.string.uploadingFiles),  ExtraData);
				ButtonText = mContext.getString(R.string.uploadStop);
				break;
			case UploadNetworkError:
				Msg = String.format(mContext.getString(R.string.uploadWifiError), ExtraData);
				ButtonText = mContext.getString(R.string.uploadStart);
				break;
			case UploadStop:
				Msg = String.format(mContext.getString(R.string.uploadPendingFiles), ExtraData);
				ButtonText = mContext.getString(R.string.uploadStart);
				break;
			case RestoreSuccess:
				Msg = "";
				ButtonText = "";
				break;
			case RestoreStart:
				Msg = mContext.getString(R.string.restorePendingFiles);
				ButtonText = mContext.getString(R.string.restoreStart);
				break;
			case RestoreInit:
				Msg = String.format(mContext.getString(R.string.restoreInitialze), ExtraData);		
				ButtonText = mContext.getString(R.string.restoreStop);
				break;
			case RestoringFile:
				Msg = String.format(mContext.getString(R.string.restoringFilesRemaining), ExtraData);
				ButtonText = mContext.getString(R.string.restoreStop);
				break;
			case RestoreFailed:
				Msg = mContext.getString(R.string.restoreFailed);
				ButtonText = mContext.getString(R.string.restoreRetry);				
				break;
			case RestoreNetworkError:
				Msg = String.format(mContext.getString(R.string.restoreWifiError), ExtraData);
                ButtonText = mContext.getString(R.string.restoreRetry);
                break;
			case DeletingFiles:
				Msg = String.format(mContext.getString(R.string.deletingFiles), ExtraData);
				ButtonText = "";
				break;
			case DeleteFailed:
				Msg = String.format(mContext.getString(R.string.deleteFailed), ExtraData);
				ButtonText = mContext.getString(R.string.restoreRetry);
				break;
			case DeleteNetworkError:
				Msg = mContext.getString(R.string.deleteWifiError);
				ButtonText = mContext.getString(R.string.restoreRetry);
				break;
			case DeleteSuccess:
				Msg = "";
				ButtonText = "";
				break;
			case QuotaExceeded:
				Msg = mContext.getString(R.string.notification_QuotaExceeded_desc);
				ButtonText = mContext.getString(R.string.GoToStore);
				break;
			case AccountExpired:
				Msg = mContext.getString(R.string.notification_AccountExpiredMessage_desc);
				ButtonText = mContext.getString(R.string.GoToStore);
				break;
			default:
				break;
			}
			
			// For the UpdateUI action, the message, button text and status name are also saved, in
			// that order, under StatusValues, so the last status can be read back from
			// preferences.
			if(BroadcastAction == "com.obrono.glock.UpdateUI")
			{
				ArrayList<String> values =  new ArrayList<String>();
		    	values.add(Msg);
		    	values.add(ButtonText);
		    	values.add(sStatus.toString());
		    	G9SharedPreferences.getInstance(mContext).SetStringArrayPreferences("StatusValues", values);
			}
			
			Intent oIntent= new Intent(BroadcastAction);
			// The status goes in as a Serializable enum; receivers read Msg and ButtonText as
			// strings. LocalBroadcastManager delivers only inside this app's process.
			oIntent.putExtra("Status", sStatus);
			oIntent.putExtra("Msg", Msg);
			oIntent.putExtra("ButtonText", ButtonText);
			
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(oIntent);
    }


	public static Uri getSharedPreferenceUri(String preferenceId) {
		// Returns null when nothing is stored under the key.
		String uriString = G9SharedPreferences.getInstance( MyApplication.getAppContext() ).GetStringPreferences(preferenceId, null);
		if (uriString != null) {
			return Uri.parse(uriString);
		}
		return null;
	}

	public static Uri[] getTreeUris() {
		List<Uri> uris = new ArrayList<>();
		// Collects up to three stored tree URIs in a fixed order, photo then input then SD card,
		// skipping missing or empty ones.
		Uri uri1 = getSharedPreferenceUri("tree_path_photo");
		if( uri1 != null && ! uri1.toString().equals("") ) uris.add(uri1);

		Uri uri2 = getSharedPreferenceUri("tree_path_input");
		if( uri2 != null && ! uri2.toString().equals("") ) uris.add(uri2);

		Uri uri3 = Uri.parse(SharedPrefUtil.getExternalSDCardURI(MyApplication.getAppContext()));
		if( uri3 != null && ! uri3.toString().equals("") ) uris.add(uri3);
		return uris.toArray(new Uri[0]);
	}

   	public static String replaceStoragePathWithVariable(String originalPath, boolean isInsert)
	{
		String finalString;
		// Null or blank input gives "".
		if (isNullOrEmpty(originalPath))
		{
            finalString = "";
		}
		else
		{
            boolean isReplaced = true;
            String internalSDPath = GSUtilities.getStoragePaths().get(0);
			String externalSDPath = GSUtilities.getStoragePaths().get(1);
			String targetString = "";
			String replaceString = "";

            // isInsert true turns real roots into placeholder tokens, and false turns tokens back
            // into roots. The internal root is tried first; String.replace changes every
            // occurrence.
            targetString = isInsert ? internalSDPath : GSUtilities.RELATIVE_INTERNAL_PATH;
			replaceString = isInsert ? GSUtilities.RELATIVE_INTERNAL_PATH : internalSDPath;
            finalString = originalPath.replace(targetString, replaceString);
			if (finalString.equals(originalPath))
			{
				isReplaced = false;
			}

			// The external root is tried only when the internal pass changed nothing, and only
			// when a card is known; otherwise the input comes back unchanged. Example with
			// isInsert true: "/storage/emulated/0/DCIM/a.jpg" becomes
			// "$InternalStorage$/DCIM/a.jpg".
			if (!isReplaced)
			{
				if (isNullOrEmpty(externalSDPath))
				{
                    finalString = originalPath;
				}
				else
				{
                    targetString = isInsert ? externalSDPath : GSUtilities.RELATIVE_EXTERNAL_PATH;
					replaceString = isInsert ? GSUtilities.RELATIVE_EXTERNAL_PATH : externalSDPath;
					finalString = originalPath.replace(targetString, replaceString);
				}
			}
		}
		return finalString;
	}
	
	public static int sFormatWidthHeight(String path, String which){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header, so no pixel memory is allocated. When the file
		// cannot be decoded, BitmapFactory leaves -1 in the out fields.
		options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path,options);
    		// Any value of which other than "width" returns the height.
    		return which.equals("width") ? options.outWidth : options.outHeight;
    
  }
	
	public static String mFormatType(String path){
    // The extension is taken URL-style from the path, and the MIME type is looked up from it; an
    // unknown extension gives null.
    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
  }
	
	public static int mExifFileInfo(FileInfo fileInfo){
	    int Orientation = 0;
	    try {
		    	ExifInterface exif;
		    	exif = new ExifInterface(fileInfo.getFilePath());
					// Returns the EXIF orientation tag, or ORIENTATION_UNDEFINED (0) when the tag
					// is absent. A read error also leaves 0.
					Orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);  
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    return Orientation;
	}


}
