/*
 * Collects app-wide helpers behind one lazily created instance bound to the application context:
 * extension-based media classification from stored file-type settings, thumbnail FileInfo building
 * for encrypted videos, image loader setup, SOAP request building with derived credentials, guid
 * and device id resolution, plan and purchase checks, file copying and cleanup, and small UI
 * helpers. Static fields hold state shared by every caller: this device's id from preferences, the
 * device currently being browsed, whether that is this device, and the database name derived from
 * both. Changing the current device with setCurrentDeviceId recomputes the main-device flag before
 * the database name, which depends on it. Guid and device id requests are serialized on two locks,
 * taken in that order when requestGuid also checks the device id.
 */
package com.obrono.gallery.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gallery.Entity.CustomDialog;
import com.obrono.gallery.Entity.DeviceInfo;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.PhotoType;
import com.obrono.gallery.Managers.UserManager;
import com.obrono.gallery.Utility.Enumeration.Connection;
import com.obrono.gallery.Utility.Enumeration.FileTypesCategory;
import com.obrono.gallery.Utility.Enumeration.UserStatus;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.gallery.subscribtion.IabResult;
import com.obrono.gallery.subscribtion.PurchaseCheck;
import com.obrono.glock.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.UserInfo;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.repackage.ksoap2.serialization.PropertyInfo;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;

public class G9Utility {
	private final String TAG = "G9Utility";
	/**
	 * Single shared instance; getInstance creates it on the first call and every later call
	 * returns it, whatever context is passed.
	 */
	private static G9Utility sG9Utility;

	private static String sCurrentDatabaseName;
	/**
	 * Cached copy of the "deviceID" preference; getDeviceID reloads it whenever it is null or
	 * empty, so an unset preference is read again on each call.
	 */
	private static String sDeviceId;
	private static ImageLoaderConfiguration sImageLoaderConfig;
	private static ImageLoader sImageLoader;
	/**
	 * Device whose data is being shown; null until first asked for, when getCurrentDeviceId
	 * defaults it to this device's own id.
	 */
	private static String sCurrentDeviceId;
	/**
	 * True when sCurrentDeviceId equals this device's id; it starts true, so the image cache
	 * folder and database name resolve to this device before any device is selected.
	 */
	private static boolean sIsMainDevice = true;
	/**
	 * Guards requestGuid, while LOCK1 guards requestDeviceId; requestGuid calls requestDeviceId
	 * while holding this lock, so code taking both must take LOCK first to keep the same order.
	 */
	private static final Object LOCK = new Object();
	public static final String GCLOUD_PACKAGE_NAME = "com.obrono.gcloudbackup";
	/**
	 * Same package id followed by an encoded referrer query, so the store page opened by
	 * openGCloudOnMarket carries a source tag.
	 */
	public static final String GCLOUD_PACKAGE_NAME_INCLUDE_SOURCE = "com.obrono.gcloudbackup&referrer=utm_source%3DCloudGallery";
	private static final Object LOCK1 = new Object();


	/**
	 * Always the application context (see getInstance), so it outlives any activity; starting an
	 * activity from it needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;
	private G9SharedPreferences mSharedPreferences;
	private DataStorage mDataStorage;
	private Logger oG9Log;
	private ProgressDialog pdLoadingView;

	/**
	 * Matches a one-digit storage code followed by /50 alone or with more path, e.g. 1/50 or
	 * 2/50/x; regex2 needs at least one character after /50/, so 1/50 and 1/50/ fail it. These
	 * have the shape of the Photo prefixes built by sAppendFolderTypeAccordingToExt.
	 */
	private final String regex = "^\\d/50(/{1}.*)*";
	private final String regex2 = "^\\d/50/.+";

	private G9Utility(Context context) {
		this.mContext = context;
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);
		mDataStorage = DataStorage.getInstance(mContext);
		oG9Log = Logger.getLogger(TAG);
	}

	public static G9Utility getInstance(Context context) {
		if (sG9Utility == null) {
			// Only the application context is kept, so passing an activity does not hold it after
			// it closes; a context passed after the first call is ignored.
			context = context.getApplicationContext();
			sG9Utility = new G9Utility(context);
		}
		return sG9Utility;
	}

	@SuppressWarnings("deprecation")
	public boolean bIsTablet() {
        // Reads a boolean resource, so the answer comes from whichever resource qualifier matches
        // the running configuration.
        return mContext.getResources().getBoolean(R.bool.IsTablet);
	}

    @SuppressWarnings("deprecation")
    public boolean isTablet7Inch(){
        return mContext.getResources().getBoolean(R.bool.IsTablet7Inch);
    }
    
    public boolean isTabletInGeneral(){
    	return bIsTablet();
    }

	/**
	 * Strings count as empty after trimming, so "   " is empty; a List or HashMap is empty with no
	 * entries; any other non-null object, such as a File, is never empty, so for those types only
	 * null counts.
	 */
	public boolean isNullOrEmpty(Object obj) {
		boolean bisNull = true;
		if (obj != null) {
			if (obj instanceof String) {
				bisNull = ((String) obj).trim().length() == 0;
			} else if (obj instanceof List) {
				List<?> list = (List<?>) obj;
				bisNull = list.isEmpty();
			} else if (obj instanceof HashMap) {
				HashMap<?, ?> map = (HashMap<?, ?>) obj;
				bisNull = map.isEmpty();
			} else {
				bisNull = false;
			}
		}
		return bisNull;
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Compared case-sensitively: manufacturer "abc" with model "abc X1" gives the capitalized
		// model alone, while model "ABC X1" gets the manufacturer prepended.
		if (model.startsWith(manufacturer)) {
			return GSUtilities.upperCaeFirstLitter(model);
		} else {
			return GSUtilities.upperCaeFirstLitter(manufacturer) + " " + model;
		}
	}

	public boolean isLoggedInUser() {
		// Logged in here means a non-empty guid is stored; isUserLogedIn uses a different test, a
		// positive stored UserID.
		String guid = mSharedPreferences.GetStringPreferences("guid", "");
		boolean isLoggedIn = !GSUtilities.isNullOrEmpty(guid);

		return isLoggedIn;
	}
	public boolean isGCouldInstalled() {
		boolean isInstalled = true;
		final PackageManager pm = mContext.getPackageManager();
		try {
		    // Any successful lookup means installed; only NameNotFoundException turns the result
		    // false.
		    pm.getPackageInfo(GCLOUD_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException ex) {
			isInstalled=false;
		}
		return isInstalled;
	}
	public boolean isGCloudUpdatedWithContactProvider() {
		int buildNumberGcloud;
		boolean isGCloudUpdated=false;
		int buildNumberRequired = 600;
		buildNumberGcloud=getVersionNumber(GCLOUD_PACKAGE_NAME);
		// getVersionNumber returns 0 for a package that is not installed, so a missing package
		// never counts as updated; version 600 or higher passes.
		if(buildNumberGcloud>=buildNumberRequired) isGCloudUpdated=true;
		return isGCloudUpdated;
	}

	public void openGCloudOnMarket() {
		openAppOnMarket(G9Utility.GCLOUD_PACKAGE_NAME_INCLUDE_SOURCE);
	}

	public void openGCloud() {
		openApp(G9Utility.GCLOUD_PACKAGE_NAME);
	}

    public void openApp(String appPackageName) {
        Intent intent = getIntentApp(appPackageName);
        // getIntentApp returns null for a missing package or one without a launcher activity, in
        // which case nothing is started.
        if (intent != null)
            mContext.startActivity(intent);
    }

    /**
     * Returns the package's versionCode, or 0 after printing the stack trace when the package is
     * not found.
     */
    public int getVersionNumber(String packageName) {
		int versionCode=0;
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0 );
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public Intent getIntentApp(String appPackageName) {
        Intent intent = null;
        PackageManager manager = mContext.getPackageManager();
        try {
            intent = manager.getLaunchIntentForPackage(appPackageName);
            // A package without a launch intent yields null here; throwing routes it through the
            // same catch, so both cases return null.
            if (intent == null) {
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } catch (PackageManager.NameNotFoundException e) {
            intent = null;
        }
        return intent;
    }

    public void openAppOnMarket(String appPackageName) {
        // The id is appended as is, so extra query text such as the referrer in
        // GCLOUD_PACKAGE_NAME_INCLUDE_SOURCE reaches the store page.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }

	/**
	 * Copies a constant array into a new list so callers may change it without touching the
	 * constants; a category outside the switch gets an empty list.
	 */
	private ArrayList<String> GetDefaultExtensionsByType(FileTypesCategory oFileTypesCategory){
		ArrayList<String> arExtensions;
		switch(oFileTypesCategory){
		case Photo:
			arExtensions = new ArrayList<String>(Arrays.asList(G9Constant.PhotoTypes));
			break;
		case Video:
			arExtensions = new ArrayList<String>(Arrays.asList(G9Constant.VideoTypes));
			break;
		case Music:
			arExtensions = new ArrayList<String>(Arrays.asList(G9Constant.MusicTypes));
			break;
		case Documnet:
			arExtensions = new ArrayList<String>(Arrays.asList(G9Constant.DocTypes));
			break;
		case VideoThumbnail:
			arExtensions = new ArrayList<String>(Arrays.asList(G9Constant.VideoThumbnailTypes));
			break;
		default:
			arExtensions = new ArrayList<String>();	
			break;
		}
		return arExtensions;
	}
	
	private HashMap<String, ArrayList<String>> GetDefaultExtensions(){
		HashMap<String, ArrayList<String>> mapExtensions = new HashMap<String, ArrayList<String>>();
		// One entry per FileTypesCategory, keyed by name(), the same keys GetUserExtensions reads
		// from the stored JSON.
		for(FileTypesCategory oFileTypesCategory : FileTypesCategory.values()){
			mapExtensions.put(oFileTypesCategory.name(),GetDefaultExtensionsByType(oFileTypesCategory));
		}
		return mapExtensions;
	}
	
	/**
	 * With bIsDefault the stored settings are skipped. Otherwise an empty store, unreadable JSON
	 * or any missing category key (getString throws) falls back to defaults for all categories at
	 * once, never a mix; a failure outside that inner fallback yields an empty map whose get
	 * returns null.
	 */
	public HashMap<String,ArrayList<String>> GetUserExtensions(boolean bIsDefault){
		HashMap<String, ArrayList<String>> mapExtensions = null;
		try{
		if (bIsDefault) {
			mapExtensions = GetDefaultExtensions();
		} else {
			String sJsonObj = mDataStorage.sReadFileTypes();
			if(isNullOrEmpty(sJsonObj)){
				mapExtensions = GetDefaultExtensions();
			} else{
				try{
					JSONObject jsObj = new JSONObject(sJsonObj);
					mapExtensions = new HashMap<String, ArrayList<String>>();
	                ArrayList<String> list;
	                String sJson;
					for (FileTypesCategory oFileTypesCategory : FileTypesCategory.values()) {
	                    // Each stored value is a list's string form: "[jpg, png]" loses its first
	                    // and last characters to "jpg, png" and splits on comma-space into two
	                    // entries, while "[]" becomes "" and gives an empty list.
	                    sJson = jsObj.getString(oFileTypesCategory.name());
	                    sJson = sJson.substring(1, sJson.length() - 1);
	                    list =  GSUtilities.isNullOrEmpty(sJson) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(sJson.split(", ")));
						mapExtensions.put(oFileTypesCategory.name(),list);
					}
					if(mapExtensions.isEmpty() || mapExtensions.size()!= FileTypesCategory.values().length){
						throw new Exception("Empty Types Array OR Not Correct");
					}
				} catch(Exception e){
					mapExtensions = GetDefaultExtensions();
				}
			}
		}
		} catch(Exception e){
			mapExtensions = new HashMap<String, ArrayList<String>>();
		}
		return mapExtensions;
	}
	
	
	/**
	 * Fills all three media lists together from the user settings; isPhoto, isVideo and isMusic
	 * call it lazily, and the lists then stay as loaded, since nothing in this class clears them.
	 */
	private void vLoadExtensionsMediaFiles(){
		HashMap<String, ArrayList<String>> extensions = GetUserExtensions(false);
		mImageExtensions = extensions.get(FileTypesCategory.Photo.name());
		mVideoExtensions = extensions.get(FileTypesCategory.Video.name());
		mMusicExtensions = extensions.get(FileTypesCategory.Music.name());
	}

    public boolean isPhoto(String sFileName) {
    	if(mImageExtensions == null){
    		vLoadExtensionsMediaFiles();
    	}
        String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
        // The extension is lowercased with Locale.US before the lookup, so an upper-case extension
        // matches a lower-case stored entry.
        return mImageExtensions.contains(sFileExtention.toLowerCase(Locale.US));
    }

    private ArrayList<String> mVideoExtensions;

    public boolean isVideo(String sFileName) {
    	if(mVideoExtensions == null){
    		vLoadExtensionsMediaFiles();
    	}
        String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
        return mVideoExtensions.contains(sFileExtention.toLowerCase(Locale.US));
    }
    
    /**
     * A path counts as an encrypted video when, ignoring case, it lies under a /.glock/ folder,
     * holds an underscore, and the part before the last underscore has a video extension:
     * ".../.GLock/DCIM/clip.mp4_2048.glock" is cut to ".../clip.mp4" and checked by isVideo,
     * matching the name layout GetFileHiddenPath builds.
     */
    public boolean isEncryptedVideo(String sFileName) {
    	boolean isEncryptedVideo = false;
    	if (!GSUtilities.isNullOrEmpty(sFileName)) {
        	if (sFileName.toLowerCase().contains("/.glock/")) {
            	if (sFileName.toLowerCase().contains("_")) {
            		String cleanedFileName = sFileName.substring(0, sFileName.lastIndexOf("_"));
            		isEncryptedVideo = isVideo(cleanedFileName);
           		}
        	}
    	}
    	return isEncryptedVideo;
    }
    
    public File getSmallThumbPathForEncryptedVideo(FileInfo sEncryptedVideoFileInfo) {
        // Asks FileCacheUtility for the cached small thumbnail; generateThumbFileInfoFromCache
        // treats a null result as no thumbnail.
        return FileCacheUtility.getInstance(mContext).getUriThumb(sEncryptedVideoFileInfo, PhotoType.THUMB);
    }
    
    public File getLargeThumbPathForEncryptedVideo(FileInfo sEncryptedVideoFileInfo) {
        return FileCacheUtility.getInstance(mContext).getUriThumb(sEncryptedVideoFileInfo, PhotoType.LARGE);
    }
    
    public FileInfo generateThumbFileInfoFromCacheForDELETE(FileInfo sOriginalFileInfo, File requestedThumbFileFromCache, String thumbType) {
		// For deletion the caller supplies the cached file and the recorded size gets an offset of
		// 11; for upload the cached file is looked up and copied to the derived path.
		return generateThumbFileInfoFromCache(sOriginalFileInfo, requestedThumbFileFromCache, thumbType, false);
    }

    public FileInfo generateThumbFileInfoFromCacheForUPLOAD(FileInfo sOriginalFileInfo, String thumbType) {
    	return generateThumbFileInfoFromCache(sOriginalFileInfo, null, thumbType, true);
    }


    private FileInfo generateThumbFileInfoFromCache(FileInfo sOriginalFileInfo, File requestedThumbFileFromCache, String thumbType, boolean isUpload) {
		// "s" selects the small thumbnail; any other value selects the large one.
		boolean isSmallThumb = thumbType.equals("s");

		if (requestedThumbFileFromCache == null) {
			if (isSmallThumb)
	    		requestedThumbFileFromCache = getSmallThumbPathForEncryptedVideo(sOriginalFileInfo);
	    	else
	    		requestedThumbFileFromCache = getLargeThumbPathForEncryptedVideo(sOriginalFileInfo);

	    	// isNullOrEmpty on a File is true only for null, so this returns null when no cached
	    	// thumbnail was found.
	    	if (isNullOrEmpty(requestedThumbFileFromCache))
				return null;
		}

    	File targetFile;
    	String targetPath = null;
    	int EncryptionOffset = 0;

    	// Only the delete case adds 11 to the recorded size; handleReturnFromVidoePlay moves the
    	// same count of bytes.
    	if (!isUpload)
    		EncryptionOffset = 11;

    	// With path "/x/v.mp4", last modified 1000 and size 5000, the small delete-case path is
    	// "/x/v.mp4.jpg___TTs___M1000___S5011"; upload gives S5000, and the large thumbnail uses
    	// TTl.
    	if (isSmallThumb) {
	    	targetPath = sOriginalFileInfo.getFilePath() + ".jpg___TTs" + "___M" + sOriginalFileInfo.getLastDateModified() + "___S" + (sOriginalFileInfo.getFileSize() + EncryptionOffset);
    	} else {
	    	targetPath = sOriginalFileInfo.getFilePath() + ".jpg___TTl" + "___M" + sOriginalFileInfo.getLastDateModified() + "___S" + (sOriginalFileInfo.getFileSize() + EncryptionOffset);
    	}

	   	targetFile = new File(targetPath);

	   	if (isUpload) {
	   		// Only uploads write the thumbnail to the derived path; the delete case needs just the
	   		// name, and copy errors are logged inside copyFile rather than returned here.
	   		copyFile(requestedThumbFileFromCache, targetFile);
	   	}

	  	String filePath = targetFile.getPath();
	   	String fileName = targetFile.getName();
	   	// Size and date come from the cached thumbnail while name and path come from the derived
	   	// target, so the FileInfo describes the thumbnail under the original video's naming.
	   	long lastModified = requestedThumbFileFromCache.lastModified();
	   	long size = requestedThumbFileFromCache.length();

	   	FileInfo mThumbFileInfo = new FileInfo(fileName, filePath, "", size, lastModified, "0");
	   	mThumbFileInfo.setFileAbsolutePath(filePath);
	   	mThumbFileInfo.setFileHiddenPath(filePath);

		// An empty second storage path falls back to the path from GSUtilities.getSdcardPath.
		String mExternalSDCardpath = GSUtilities.getStoragePaths().get(1);
		if (TextUtils.isEmpty(mExternalSDCardpath))
			mExternalSDCardpath = GSUtilities.getSdcardPath();

	   	// The folder prefix is computed for "ttl" on internal storage; isUpload only adds a
	   	// leading slash, e.g. "/1/71" instead of "1/71" when "ttl" is listed under VideoThumbnail.
	   	mThumbFileInfo.generateFileNameBase64(getInstance(mContext).sAppendFolderTypeAccordingToExt(true, "ttl", isUpload), true, mExternalSDCardpath, GSUtilities.getStoragePaths().get(0));

	   	mThumbFileInfo.setUploadID("0");

		return mThumbFileInfo;
	}

    public boolean isMusic(String sFileName) {
    	if(mMusicExtensions == null){
    		vLoadExtensionsMediaFiles();
    	}
        String sFileExtention = GSUtilities.sGetFileExtension(sFileName);
        return mMusicExtensions.contains(sFileExtention.toLowerCase(Locale.US));
    }

    private ArrayList<String> mImageExtensions;
    
    private ArrayList<String> mMusicExtensions;

    public boolean isSmallScreen() {
        // Compares only the size bits of screenLayout, so other layout flags such as long or RTL
        // do not affect the result.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isNormalScreen() {
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public ImageLoader getImageLoader() {
        // Reuses the static loader once one exists; only the first call builds a configuration and
        // initializes it.
        return sImageLoader != null ? sImageLoader : setNewInstanceImageLoader();
    }

    /**
     * Rebuilds the configuration on every call and resets the loader before init, because
     * Universal Image Loader ignores init on a loader that is already configured; the fresh
     * UserInfo is attached after init.
     */
    public ImageLoader setNewInstanceImageLoader() {
         setImageLoaderConfig();
        UserInfo oUserInfo = getUserInfo();
        if (sImageLoader == null)
            sImageLoader = ImageLoader.getInstance();
        sImageLoader.resetConfiguration();
        sImageLoader.init(sImageLoaderConfig);
        sImageLoader.setUserInfo(oUserInfo);
        return sImageLoader;
    }

    private void setImageLoaderConfig() {
		// The cache folder is chosen with the current isMainDevice flag, so a configuration
		// rebuilt after switching devices uses that device's folder.
		File fileCache = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.IMAGES, isMainDevice());
    	ImageDecoder customUriDecoder = new CustomUriDecoder(mContext, new BaseImageDecoder(false));
        // Memory cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes; disk copies are stored
        // at up to 1024 x 1024 as JPEG quality 100, with five loader threads taking tasks in FIFO
        // order.
        sImageLoaderConfig = new ImageLoaderConfiguration.Builder(mContext).discCache(
                new UnlimitedDiscCache(fileCache,new MyFileNameGenerator("jpg"))).imageDecoder(customUriDecoder)
                        .tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new LruMemoryCache((100 * 1024 * 1024)))
                        .discCacheExtraOptions(1024, 1024, Bitmap.CompressFormat.JPEG, 100, null).threadPriority(Thread.MAX_PRIORITY)
                        .threadPoolSize(5).build();

    }
    
    /**
     * Create default options for disk an memory image cache
     */
	public DisplayImageOptions getDefaultOptions() {
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	                                .cacheOnDisc(true)
	                                .cacheInMemory(true)
	                                .imageScaleType(ImageScaleType.EXACTLY)
	                                .showImageOnLoading(R.color.grey)
	                                .delayBeforeLoading(0)
	                                .bitmapConfig(Bitmap.Config.ARGB_8888)
	                                .build();
	    return options;
	}
    
    public DisplayImageOptions getSmallThumbOptions() {
    	// Small thumbs decode with power-of-two subsampling up to 500 px a side and show a
    	// placeholder for an empty URI; the large options keep exact scaling up to 1024 px in
    	// ARGB_8888.
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_photo_library_pl_24px)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ALPHA_8)
                .setMaxImageHeight(500).setMaxImageWidth(500).build();
    	return options;
    }
    
    public DisplayImageOptions getLargeThumbOptions() {
    	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).
				bitmapConfig(Bitmap.Config.ARGB_8888).setMaxImageHeight(1024).setMaxImageWidth(1024).build();

    	return options;
    }

	public void clearMemoryCache() {
		try {
			// Any exception from clearing the memory cache is swallowed.
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {}
	}

    public int convertValue(int value) {
        // Converts dp to pixels with the screen density and truncates: 10 dp at density 2.0 gives
        // 20, and 3 dp at 1.5 gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, mContext.getResources().getDisplayMetrics());
    }


    public String getErrorMessage(Class<?> cls, Exception e) {
        // The text is "@@ErrorMsg= " and the exception, then every stack frame appended with no
        // separator between frames.
        String result = "@@ErrorMsg= " + e + " : ErrorStack=\n";
        try {
            StackTraceElement[] ele = e.getStackTrace();
            for (StackTraceElement element : ele) {
                result += element.toString();
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Truncates a millisecond time to midnight UTC of its date by formatting only the date and
     * parsing it back: 90,000,000 ms, 25 hours after the epoch, formats as 1970:01:02 and parses
     * to 86,400,000. Any exception is logged and 0 returned.
     */
    public long getTimestamp(long timestamp) {
        long timeStamp = 0;
        try {
        	DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
        	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(timestamp);
            String currentDateandTime = formatter.format(date);
            timeStamp = formatter.parse(currentDateandTime).getTime();
        } catch (Exception e) {
            oG9Log.info("getTimestamp :: Exception :: " + getErrorMessage(getClass(), e));
        }
        return timeStamp;
    }
    
    /**
     * Fits as many cells of the nominal width as the screen holds, then widens them to fill the
     * row after spacing: screen 1080, cell 300 and spacing 10 give 3 columns of (1080 - 20) / 3 =
     * 353. The screen must be at least one cell wide, since numColumns is the divisor, and context
     * must be a BaseActivity for the cast.
     */
    public int handleGridViewLayout(GridView gridView, int cellWidthId, int horizontalSpacingId, Context context) {
		int cellWidth = (int) mContext.getResources().getDimension(cellWidthId);
		int horizontalSpacing = (int) mContext.getResources().getDimension(horizontalSpacingId);
		int screenWidth = GSUtilities.getScreenDimensions((BaseActivity) context).x;

		//    Number of columns.
		int numColumns = screenWidth / cellWidth;
		//    Width of each column.
		cellWidth = ((screenWidth - ((numColumns - 1) * horizontalSpacing)) / numColumns);
		
		gridView.setNumColumns(numColumns);
		gridView.setColumnWidth(cellWidth);
		gridView.setHorizontalSpacing(horizontalSpacing);
		// Vertical spacing reuses the horizontal value so the gaps match both ways.
		gridView.setVerticalSpacing(horizontalSpacing);
		
		return cellWidth;
	}
    
    /**
     * A disabled cell is hidden entirely; for an enabled one the ch_border child shows the
     * selection, so the view must contain that child.
     */
    public void handleCellBorder(View view, boolean enabled, boolean selected) {
    	if (view != null) {
    		if (!enabled){
    			view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				LinearLayout ivCheck = (LinearLayout)view.findViewById(R.id.ch_border);
				if (selected) {
					ivCheck.setVisibility(View.VISIBLE);
				} else {
					ivCheck.setVisibility(View.GONE);
				}
			}
    	}
    }


	public void vShowPage(String sUrl) {
		try {
			if (!sUrl.startsWith("http"))
				sUrl = "http://" + sUrl;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
			// NEW_TASK is required because mContext is the application context; when no activity
			// handles the URL the exception is dropped and nothing happens.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(browserIntent);
		} catch (ActivityNotFoundException ex) {}
	}

	public Intent getIntentForUrl (String Url) {
		// Unlike vShowPage, no scheme is added and nothing is started; the caller launches the
		// returned intent.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return browserIntent;
	}
	
	public Boolean IsUnlimitedUser(){
		String sPlanCapacity = mSharedPreferences.GetStringPreferences("PlanCapacity","0");
		String sLicenseKey = mSharedPreferences.GetStringPreferences("licenseKey","");
		// Unlimited when the stored plan capacity is exactly "0", which is also the default when
		// unset, or when any non-empty license key is stored.
		return sPlanCapacity.equals("0") || !GSUtilities.isNullOrEmpty(sLicenseKey);
	}
	
	public boolean isLargeScreen() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        boolean isLarge = false;
        // Only low, medium and high densities count as not large; every other bucket, such as
        // xhdpi or tvdpi, returns true.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
            	isLarge = false;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
            	isLarge = false;
                break;
            case DisplayMetrics.DENSITY_LOW:
            	isLarge = false;
                break;
            default:
            	isLarge = true;
                break;
        }
		return isLarge;
	}

	public long getStoreFlags() {
		// Bit flags stored as one long; 0 when unset, so no flag is set.
		long lStoreFlags = this.mSharedPreferences.GetLongPreferences("STORE_FLAGS", 0);

		return lStoreFlags;
	}

	public boolean bIsActivated() {
		// Activated when all STORE_APPS_BAKUP bits are set in the store flags, or, failing that,
		// when the isAppsBackupAcivated preference is true.
		boolean bIsActivated = (this.getStoreFlags() & G9Constant.STORE_APPS_BAKUP)
				== G9Constant.STORE_APPS_BAKUP;

		if (!bIsActivated && !mSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated", false)) {
			bIsActivated = false;
		} else bIsActivated = true;

		return bIsActivated;
	}
	
	public boolean bIsRemovingAds() {
		return bIsRemovingAds(true);
	}
	
	/**
	 * Ads count as removed for any stored plan capacity other than 1073741824, which equals 1024 *
	 * 1024 * 1024; an empty value leaves false, the default "0" gives true, and a non-numeric
	 * value makes Long.valueOf throw NumberFormatException to the caller.
	 */
	public boolean bIsRemovingAds(boolean ignoreSmallScreen) {
		boolean isRemovingAds = false;

		String sPlanCapacity = mSharedPreferences.GetStringPreferences("PlanCapacity","0");
		if (!GSUtilities.isNullOrEmpty(sPlanCapacity))
			isRemovingAds = Long.valueOf(sPlanCapacity) != 1073741824L;
		return isRemovingAds;
	}

    /**
     * Copies in 16 KiB chunks, creating or truncating the destination, which is the target file
     * itself rather than a folder; errors are logged and give false instead of throwing, and both
     * streams are closed either way, output first.
     */
    public boolean copyFile(File srcFile, File destDir) {
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean bIsCopied = false;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destDir);
            byte[] buffer = new byte[16384];
            while (true) {
                int count = in.read(buffer);
                if (count <= 0) { break; }
                out.write(buffer, 0, count);
            }
            bIsCopied = true;
        } catch (Exception e) {
            bIsCopied = false;
            oG9Log.info("G9Utility : copyFile : Exception = " + getErrorMessage(getClass(),e));
        } finally {
            GSUtilities.closeRes(out);
            GSUtilities.closeRes(in);
        }
        return bIsCopied;
    }

	public void setGravity(int gravity, TextView... tvs) {
		// Null entries are skipped, so callers can pass views that may be absent.
		for (TextView tv : tvs) {
			if (tv != null) {
				tv.setGravity(gravity);
			}
		}
	}

	public boolean isNumber(String text) {
		// TextUtils.isDigitsOnly tests Character.isDigit, so digits from other scripts also pass.
		boolean is_number = TextUtils.isDigitsOnly(text);
		return is_number;
	}

	/**
	 * Each call takes a new timestamp and builds the password field from the guid, stored password
	 * and that timestamp with GSUtilities.sGetUserPassword, so a UserInfo reflects the moment it
	 * was made.
	 */
	public UserInfo getUserInfo(String deviceID) {
		String timestamp = GSUtilities.sGetCurrentTimeStamp();
		String guid = mSharedPreferences.GetStringPreferences("guid", "");
		String sPassword = mSharedPreferences.GetStringPreferences("password", "");
		sPassword = GSUtilities.sGetUserPassword(guid, sPassword, timestamp);
		return new UserInfo(guid, sPassword, deviceID, timestamp);
	}

	public UserInfo getUserInfo() {
		return getUserInfo(getDeviceID());
	}

	public String getDeviceID() {
		// Returns "" when the preference is unset, and the next call reads the preference again
		// because the cache is still empty.
		if (GSUtilities.isNullOrEmpty(sDeviceId))
			setDeviceID();
		return sDeviceId;
	}

	public void setDeviceID() {
		sDeviceId= mSharedPreferences.GetStringPreferences("deviceID", "");
	}

	public String getCurrentDeviceId() {
		// The first call makes this device current, which through setCurrentDeviceId also marks it
		// as main and picks the main database name.
		if (sCurrentDeviceId == null)
			setCurrentDeviceId(getDeviceID());
		return sCurrentDeviceId;
	}

	/**
	 * Order matters: the id is stored first so setIsMainDevice compares the new value, and the
	 * database name is chosen only after the main flag is updated. With own id "7" and current
	 * "42", the device is not main and the name gets the "42_" prefix.
	 */
	public void setCurrentDeviceId(String sDeviceId) {
		sCurrentDeviceId = sDeviceId;
		setIsMainDevice();
        setCurrentDeviceDBName();
	}

	/**
	 * Re-reads this device's id from preferences, bypassing the cache, and makes it current,
	 * resetting the main flag and database name.
	 */
	public void forceSetCurrentDeviceId() {
		sDeviceId= mSharedPreferences.GetStringPreferences("deviceID", "");
		setCurrentDeviceId(sDeviceId);
	}

	public boolean isMainDevice(){
		return sIsMainDevice;
	}

	public void setIsMainDevice() {
		// When the preference is unset both sides are "", so the device counts as main.
		sIsMainDevice = getCurrentDeviceId().equals(getDeviceID());
	}
	
	public String getDeviceDBName() {
		if (GSUtilities.isNullOrEmpty(sCurrentDatabaseName))
			setCurrentDeviceDBName();
		return sCurrentDatabaseName;
	}

	public void setCurrentDeviceDBName() {
		// The main device uses the base name; any other device gets its own id and "_" in front of
		// it, so each browsed device has a separate database.
		if (isMainDevice()) {
			sCurrentDatabaseName = "GCloudDB";
		} else {
			sCurrentDatabaseName = getCurrentDeviceId() + "_GCloudDB";
		}
	}

	public String getTargetNS(String service_method) {
		// Joins the namespace string also used by getSoapObject with the method name, separated by
		// a slash.
		return "Genie9/" + service_method;
	}

	public SoapObject getSoapObjectPlain(String method) throws CustomExceptions {
		// Plain requests carry no credentials; the other public variants add them and differ only
		// in the deviceID property: the stored id, a given id, or none.
		return getSoapObject(method, false, null, false);
	}

	public SoapObject getSoapObjectDefault(String method) throws CustomExceptions {
		String sDeviceID= getDeviceID();
		return getSoapObject(method, sDeviceID);
	}

	public SoapObject getSoapObject(String method, String deviceID) throws CustomExceptions {
		return getSoapObject(method, true, deviceID, false);
	}

	public SoapObject getSoapObjectWithoutDeviceID(String method) throws CustomExceptions {
		return getSoapObject(method, true, null, true);
	}


	/**
	 * With defaultConfig the request gets deviceID unless skipped, then guid, password and
	 * timeStamp, added in that order. The password is derived from the guid, stored password and
	 * current timestamp; if that derivation throws, the property is added with a null value rather
	 * than failing.
	 */
	private SoapObject getSoapObject(String method, boolean defaultConfig, String sDeviceID, boolean skipDeviceID) throws CustomExceptions {
		SoapObject request = new SoapObject("Genie9", method);
		if (defaultConfig) {
			String sGUID = getGuid();
			String sPassword = mSharedPreferences.GetStringPreferences("password", "");
			String sCurrentTimeSpan = GSUtilities.sGetCurrentTimeStamp();
			String sHashedDataWithKey = null;
			try {
				sHashedDataWithKey = GSUtilities.sGetUserPassword(sGUID, sPassword, sCurrentTimeSpan);
			} catch (Exception e) {
			}
			if (!skipDeviceID) request.addProperty("deviceID", sDeviceID);   
			request.addProperty("guid", sGUID);
			request.addProperty("password", sHashedDataWithKey);
			request.addProperty("timeStamp", sCurrentTimeSpan);
		}
		return request;
	}

	public SoapSerializationEnvelope getSoapEnvelope(SoapObject request) {
		// SOAP 1.1
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.setOutputSoapObject(request);
		// Turns on ksoap2's encoding mode for .NET web services.
		envelope.dotNet = true;
		return envelope;
	}

	public String getGuid() {
		String sGUID = mSharedPreferences.GetStringPreferences("guid", "");
		return sGUID;
	}

	/**
	 * Maps an extension to a storage code and folder number: 1 for internal, otherwise 2; then 50
	 * photo, 60 music, 40 document, 70 video, 71 video thumbnail, or 999. Checks run in that
	 * order, so an extension listed in two categories takes the first. User extensions are read
	 * from storage on every call, unlike the cached media lists. "JPG" on internal storage, listed
	 * under Photo, gives "1/50", or "/1/50" for uploads.
	 */
	public String sAppendFolderTypeAccordingToExt(boolean bIsInternalMemory, String sExtensionName, boolean isUpload) {
		HashMap<String, ArrayList<String>> hmUserExtensions = GetUserExtensions(false);
		String sStoragePath;
		String FileBegin = "%1$s/%2$s";
		if (isUpload) FileBegin = "/%1$s/%2$s";

		if (bIsInternalMemory) {
			sStoragePath = "1";
		} else {
			sStoragePath = "2";
		}
		return hmUserExtensions.get(FileTypesCategory.Photo.name()).contains(sExtensionName.toLowerCase(Locale.US)) ? String.format(FileBegin, sStoragePath, "50") :
				hmUserExtensions.get(FileTypesCategory.Music.name()).contains(sExtensionName.toLowerCase(Locale.US)) ? String.format(FileBegin, sStoragePath, "60") :
						hmUserExtensions.get(FileTypesCategory.Documnet.name()).contains(sExtensionName.toLowerCase(Locale.US)) ? String.format(FileBegin, sStoragePath, "40") :
						hmUserExtensions.get(FileTypesCategory.Video.name()).contains(sExtensionName.toLowerCase(Locale.US)) ? String.format(FileBegin, sStoragePath, "70") :
						hmUserExtensions.get(FileTypesCategory.VideoThumbnail.name()).contains(sExtensionName.toLowerCase(Locale.US)) ? String.format(FileBegin, sStoragePath, "71") :
								String.format(FileBegin, sStoragePath, "999");
	}
	
	public boolean isUserLogedIn(){
		// Logged in here means a positive stored UserID, unlike isLoggedInUser, which tests the
		// guid.
		int nUserID = this.mSharedPreferences.GetIntPreferences("UserID", 0);
		return nUserID > 0;
	}
	
	public UserStatus getUserStatus(){
		// Not logged in wins; otherwise the isTrail preference decides, treating an unset value as
		// trial.
		if (!isUserLogedIn()){
			return Enumeration.UserStatus.NotLogedIn;
		}else{
			return	this.mSharedPreferences.GetBooleanPreferences("isTrail", true) ? Enumeration.UserStatus.Trial : Enumeration.UserStatus.Purchased;
		}
	}
    
	/**
	 * Writes into the .GLock folder of the first storage path: with bSaveDB a copy of the GLockDB
	 * database, then the lock pattern, then the security question as "index;answer", e.g.
	 * "2;blue", with -1 when no index is stored. Each file is deleted before it is rewritten; an
	 * IOException stops the remaining writes and is only printed.
	 */
	public void SaveUserData(boolean bSaveDB) {
		String strDir = GSUtilities.getStoragePaths().get(0) + "/.GLock";
		OutputStream out;
		try {
			String strDest;
			if (bSaveDB) {
				String strSource = mContext.getDatabasePath("GLockDB").getPath();
				strDest = strDir + "/GLockDB";
				delete(strDest);
				copy(strDir, new File(strSource), new File(strDest));
			}
			
			strDest = strDir + "/glockPattern";
			delete(strDest);
			out = new FileOutputStream(new File(strDest));
			String strLockPattern = mSharedPreferences.GetStringPreferences("Pattern", "");
			out.write(strLockPattern.getBytes());
			out.close();
			String strSQDest = strDir + "/securityquestion";
			delete(strSQDest);
			OutputStream sQstream = new FileOutputStream(new File(strSQDest));
			String strSQ = mSharedPreferences.GetIntPreferences("SecurityQuestionIndex", -1) + ";" + mSharedPreferences.GetStringPreferences("SecurityQuestionAnswer", "");
			sQstream.write(strSQ.getBytes());
			sQstream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean delete(String filePath){
		File file = new File(filePath);
		// Returns File.delete's result, so a missing file gives false.
		return file.delete();
	}
	
	/**
	 * Creates only the last folder of strDir, since mkdir makes no parents, then copies in 32 KiB
	 * chunks; errors during the copy are printed and not rethrown.
	 */
	public void copy(String strDir, File src, File dst) throws IOException {
		if (!GSUtilities.isNullOrEmpty(strDir)) {
			File dir = new File(strDir);
			dir.mkdir();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);

			out = new FileOutputStream(dst);

			byte[] buf = new byte[32768];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			GSUtilities.closeRes(out);
			GSUtilities.closeRes(in);
		}
	}

	/**
	 * Keeps only the last parent folder name and places the file under the .GLock folder of the
	 * first storage path with "_size.glock" appended: "/storage/x/DCIM/a.jpg" with size 100 gives
	 * parent "/storage/x/DCIM", last part "/DCIM", and <storage>/.GLock/DCIM/a.jpg_100.glock.
	 */
	public String GetFileHiddenPath(String fileOriginalPath, long fileSize) {
		String strFileName = fileOriginalPath.substring(fileOriginalPath.lastIndexOf('/') + 1);
		String strHiddenPath = fileOriginalPath.substring(0, fileOriginalPath.lastIndexOf('/'));
		// A file directly under the root, such as "/a.jpg", leaves an empty parent; "0/" is
		// substituted and cutting at its slash leaves "/", giving
		// <storage>/.GLock//a.jpg_100.glock.
		if (GSUtilities.isNullOrEmpty(strHiddenPath)) {
			strHiddenPath = "0/";
		}
		strHiddenPath = strHiddenPath.substring(strHiddenPath.lastIndexOf('/'));
		strHiddenPath = GSUtilities.getStoragePaths().get(0) + "/.GLock" + strHiddenPath;
		return strHiddenPath + "/" + strFileName + "_" + fileSize + ".glock";
	}

	public String requestGuid() throws CustomExceptions {
		return requestGuid(true);
	}

	/**
	 * Returns the stored guid, or asks UserManager for one when none is stored; a still-empty
	 * result throws CustomExceptions carrying UserManager's error code. With checkForDeviceID the
	 * device id is then checked or requested under LOCK1 while LOCK is held, and its exceptions
	 * propagate.
	 */
	public String requestGuid(boolean checkForDeviceID) throws CustomExceptions {
		synchronized (LOCK) {
			String sGUID = getGuid();
			if (!GSUtilities.isNullOrEmpty(sGUID)) {
				if (checkForDeviceID) requestDeviceId(null);
			} else {
				UserManager oUserManager = new UserManager(mContext);
				sGUID = oUserManager.requestGuid();
				if (GSUtilities.isNullOrEmpty(sGUID)) {
					String TAG_METHOD = TAG + " : requestGuid";
					TAG_METHOD += " : Failed to get Guid : ErrorCode= " + oUserManager.nErrorCode;
					oG9Log.debug(TAG_METHOD);
					throw new CustomExceptions(oUserManager.nErrorCode, TAG_METHOD);
				} else { if (checkForDeviceID) requestDeviceId(null);}

			}
			return sGUID;
		}
	}

	/**
	 * A non-empty deviceID that differs from the stored id throws with code -1, while null or
	 * empty skips that check. A stored id that is empty or not all digits is replaced by one from
	 * UserManager, and a second invalid result throws with UserManager's error code; the id is
	 * returned without being written to sDeviceId here.
	 */
	public String requestDeviceId(String deviceID) throws CustomExceptions {
		synchronized (LOCK1) {
			String sDeviceID = getDeviceID();
			String TAG_METHOD = TAG + " : requestDeviceId";
			if (!TextUtils.isEmpty(deviceID) && !sDeviceID.equals(deviceID)) {
				TAG_METHOD += " : Not Same Device : " + deviceID;
				oG9Log.debug(TAG_METHOD);
				throw new CustomExceptions(-1, TAG_METHOD);
			}
			if (!isValidDeviceID(sDeviceID)) {
				UserManager oUserManager = new UserManager(mContext);
				sDeviceID = oUserManager.requestDeviceID();
				if (!isValidDeviceID(sDeviceID)) {
					TAG_METHOD += " : Failed to get DeviceID : ErrorCode= " + oUserManager.nErrorCode;
					oG9Log.debug(TAG_METHOD);
					throw new CustomExceptions(oUserManager.nErrorCode, TAG_METHOD);
				}
			}
			return sDeviceID;
		}
	}

	public boolean isValidDeviceID(String deviceID) {
		// Valid means non-empty and all digits: "123" passes, while "" and "12a" fail; the isEmpty
		// test runs first, so null also fails.
		return !TextUtils.isEmpty(deviceID) && TextUtils.isDigitsOnly(deviceID);
	}


	/**
	 * Prefers the stored name; only when it is empty and the SDK level is above 14 does it query
	 * the device owner's profile, taking the display name when exactly one row comes back. Any
	 * failure keeps the name read so far, or "" when reading the column failed.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public String getProfileName() {
		String Name = mSharedPreferences.GetStringPreferences("name", "");
		Cursor c = null;
		try {
			if (GSUtilities.isNullOrEmpty(Name) && Build.VERSION.SDK_INT > 14) {
				c = mContext.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
				if (c != null) {
					c.moveToFirst();
					// Accepts only a single profile row that moveToFirst placed at position 0.
					if (c.getCount() == 1 && c.getPosition() == 0) {
						try
						{
							if (!isNullOrEmpty(c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME)))) {
								Name = c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
							}
						} catch (Exception e) {
							Name = "";
						}
					}
					GSUtilities.closeRes(c);
				}
			}
		} catch (Exception e) {

		}
		return Name;
	}
	
    /**
     * Logs every request property as "name = value" joined by " , ", e.g. "guid = abc , timeStamp
     * = 123". When reading a property's info throws ClassCastException, the property itself is
     * logged as the name with an empty value; all other failures are swallowed so logging cannot
     * break the request.
     */
    public void writeRequestLog(String TAG_METHOD, G9Log og9log, SoapObject request) {
        try {
            PropertyInfo info = new PropertyInfo();
            StringBuilder LogString = new StringBuilder();
            for (int i = 0; i < request.getPropertyCount(); i++) {
                String Name, Value = "";
                try {
                    request.getPropertyInfo(i, info);
                    Name = info.getName();
                    Value = String.valueOf(info.getValue());
                } catch (ClassCastException e) {
                    Name = String.valueOf(request.getProperty(i));
                }
                LogString.append(Name).append(" = ").append(Value);
                if (i < (request.getPropertyCount() - 1)) LogString.append(" , ");
            }
            og9log.f(TAG_METHOD + " :: REQUEST PARAMETERS : " + LogString);
        } catch (Exception ex) {
        }
    }
    
    /**
     * True only with some connection and, when the Wi-Fi-only setting is on, which is its default,
     * only over Wi-Fi: mobile data with the setting on gives false, and with it off gives true.
     */
    public boolean bAllowBackupOnWifi() {
		boolean isConnected = false;
		Connection eConnection = GSUtilities.IsWiFiConnection(mContext);
		if (eConnection != Enumeration.Connection.NotConnected){
			isConnected=true;
		}
		return isConnected && (!isUploadWhenOnlyWifiAvailable() || eConnection == Enumeration.Connection.WiFi);
	}

    public boolean isAutoUploadEnabled() {
		return mSharedPreferences.GetBooleanPreferences("UploadAutoEnabled", true);
	}
	
	public boolean isRunUploadNow(){
		return mSharedPreferences.GetBooleanPreferences("BackupNowClicked", false);
	}

	public boolean isUploadWhenOnlyWifiAvailable( ) {
		boolean enabled = mSharedPreferences.GetBooleanPreferences("UploadUsingWIFIOnly", true);
		return enabled;
	}

	public void sendLogoutBroadcast(int nErrorCode){
        // Its only action is committing the shared preferences with true.
        mSharedPreferences.commit(true);
    }
	
	public void stopService(Class service){
		// Stops the given service class only when GSUtilities reports it running.
		if(GSUtilities.bIsServiceRunning(mContext, service.getName())){
			oG9Log.debug("G9Utility::stopUploadService");
			Intent intent = new Intent(mContext.getApplicationContext(), service);
			mContext.stopService(intent);
		}
	}

    /**
     * Reads the capacity from the third dot-separated field counted from the end of a six-field
     * product id: "unlimited" returns -1, and an id that does not fit the pattern returns 0.
     */
    public long GetPurchaseCapacity(String productId)
    {
        Pattern PlanPattern = Pattern.compile("(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)");
        Matcher pm = PlanPattern.matcher(productId);
        if (pm.matches())
        {
            String capacity = pm.group(4);
            if (capacity.equals("unlimited"))
                return -1;
            Pattern CapcityPattern = Pattern.compile("(\\d+)(\\D+)");
            Matcher pm1 = CapcityPattern.matcher(capacity);
            // The field must be digits then non-digits: "50gb" gives 50 * 1024 * 1024 * 1024 =
            // 53,687,091,200, while "50" without a unit does not match and falls through to 0.
            if (pm1.matches())
                return Integer.valueOf(pm1.group(1)) * 1024 * 1024 * 1024L;
        }
        return 0;
    }

    /**
     * Returns the first account of type com.google whose name is a valid email; "" when there is
     * none or when listing accounts throws.
     */
    public String GetAccountEmail()
    {
        //the accountEmail of the device user
        String accountEmail = "";
        try
        {
            AccountManager accountManager = AccountManager.get(mContext);
            Account[] accounts = accountManager.getAccounts();
            for (Account account : accounts) {
                if (account.type.equalsIgnoreCase("com.google") && GSUtilities.bIsValidEmail(account.name)) {
                    accountEmail = account.name;
                    //Break from the loop as soon we came to the email
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            oG9Log.debug("BillingService::purchaseStateChanged:: Could not get accountEmail");
        }
        return accountEmail;
    }

    /**
     * Broadcasts the result code, message, capacity and add-space flag under a fixed action, so
     * receivers read those four extra keys.
     */
    public void SendPurchaseIntent(IabResult result, long capacity, boolean AddCapacity){
        oG9Log.debug("G9Utility :: SendPurchaseIntent:: Purchase Ended, Result = " + result.getMessage());
        Intent oIntent = new Intent("com.obrono.glock.PurchaseDone");
        oIntent.putExtra("ResponseCode", result.getResponse());
        oIntent.putExtra("ResponseMessage", result.getMessage());
        oIntent.putExtra("AddedCapacity", capacity);
        oIntent.putExtra("AddSpace", AddCapacity);
        mContext.sendBroadcast(oIntent);
    }
	
	public void handleTextSize(BaseActivity mContext, int baseSize, TextView... tvs) {
		int textSize = getTextSize(mContext, baseSize);		

		for (TextView tv : tvs) {
			if (tv != null) {
				tv.setTextSize(textSize);
			}
		}
	}

	/**
	 * Sizes of 0 or below become 0 with no bonus; tablets add 5 and other large screens add 1, so
	 * 14 becomes 19 on a tablet and 15 on a large phone. The tablet check wins when both flags are
	 * set.
	 */
	public int getTextSize(BaseActivity mContext, int baseSize) {
		if (baseSize <= 0) {
			baseSize = 0;
		} else if (mContext.bIsTablet) {
			baseSize += 5;
		} else if (mContext.bIsLargeScreen) {
			baseSize += 1;
		}

		return baseSize;
	}

	public void vShowDialog(String Title, String Msg) {
		// Builds an info dialog with a title, message and a single OK button that has no click
		// handler.
		CustomDialog dialog = new CustomDialog(this.mContext);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(Title);
		dialog.setMessage(Msg);
		dialog.setPositiveButton(R.string.general_OK, null);
		dialog.show();
	}
	
	//Get Phone Serial Number
	
	public String sGetPhoneSerialNumber() {
	    // When Build.SERIAL is unknown, the ro.serialno system property is read by reflection; if
	    // reflection fails, "unknown" is returned.
	    String sSerialNumber = Build.SERIAL;
	    if(sSerialNumber.equals(Build.UNKNOWN)) {
	    	sSerialNumber = "unknown";
	        try {
	            Class<?> c = Class.forName("android.os.SystemProperties");
	            Method get = c.getMethod("get", String.class);
	            sSerialNumber = (String) get.invoke(c, "ro.serialno");
	        }
	        catch (Exception ignored) {
	        }
	    }
	    return sSerialNumber;
	}

	//Get Phone IMEI

	public String sGetPhoneIMEI() {
		// Returns TelephonyManager.getDeviceId, which needs the phone-state permission and can be
		// null on devices without telephony.
		TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getDeviceId();
	}

    /**
     * Saves the login email, password and profile name, then copies one stored device's id, used
     * space and file count into preferences. It records the same-device flag and queries
     * purchases, then opens the gallery on its hidden tab, clearing activities above it and
     * finishing the calling activity.
     */
    public void handleSameEmailLogin(Activity activity, String email, String password) {

        mSharedPreferences.SetStringPreferences("password",password);
        mSharedPreferences.SetStringPreferences("userName", email);
        // getProfileName reads "name" first, so a stored name is written back unchanged and only
        // an empty one is filled from the profile.
        mSharedPreferences.SetStringPreferences("name", getProfileName());
        ArrayList<DeviceInfo> arDeviceInfo = mDataStorage.arReadDeviceInfoList();
        boolean bIsSameDevice = true;
        for (DeviceInfo oDeviceInfo : arDeviceInfo) {
			mSharedPreferences.SetStringPreferences("deviceID", oDeviceInfo.getDeviceID());
			mSharedPreferences.SetStringPreferences("DeviceUsedSpace", String.valueOf(oDeviceInfo.getUsedSpace()));
			mSharedPreferences.SetStringPreferences("UploadedFile", String.valueOf(oDeviceInfo.getTotalCount()));
			// This device's own entry wins; with none, the last device is kept
			if (Boolean.TRUE.equals(oDeviceInfo.getThisDevice())) break;
		}
        mSharedPreferences.setBooleanPreferences("is_same_device", bIsSameDevice);

        CheckPurchase();

        if (bIsSameDevice) {
            BaseActivity.shouldActivateLockPattern = false;
            Intent intent = new Intent(activity, MainGalleryActivity.class);
            intent.putExtra("showHiddenTab",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * A matching non-empty IMEI decides first; otherwise, even when both IMEIs exist but differ,
     * matching non-empty serial numbers still give true. Missing data on either side gives false.
     */
    public Boolean bIsSameDevice(String sIMEI, String sSerialNumber)
    {
        String sDeviceIMEI =  sGetPhoneIMEI();
        String sDeviceSerial = sGetPhoneSerialNumber();

        if(!isNullOrEmpty(sDeviceIMEI) && !GSUtilities.isNullOrEmpty(sIMEI) && sDeviceIMEI.equals(sIMEI)) {
            return true;
        } else {
            if(!isNullOrEmpty(sDeviceSerial) && !isNullOrEmpty(sSerialNumber))
                return sDeviceSerial.equals(sSerialNumber)?true:false;
        }
        return false;
    }

    public void CheckPurchase() {
        // Starts a purchase query through PurchaseCheck with false; its results are handled there.
        PurchaseCheck check = new PurchaseCheck(mContext);
        check.QueryPurchases(false);
    }

	public void vDeleteFile (File file) {
		// A null file is ignored and the delete result is not checked.
		if (file != null) {
			file.delete();
		}
	}
	public enum CacheDir {
		ROOT, CONTATCT, SMS, CALLLOG, DCIM_INTERNAL, DCIM_EXTERNAL, INTERNALSDCARD, EXTERNALSDCARD
	}


	/**
	 * On a background thread, reads the shared-file paths kept in cc_f_s under the files cache
	 * folder and deletes each non-empty file that is old enough. A file's timeout in seconds is
	 * its size in KiB divided by 40, so a 400 KiB file waits 10 s, and any file goes after 200 s;
	 * the list file is deleted only when no listed file was kept.
	 */
	public void handleReturnFromShare() {
		Runnable r = new Runnable() {
			@Override
			public void run() {

				Boolean deleteList = true;

				final File shareList = new File(GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true), "cc_f_s");

				List<String> lstShare = (List<String>) mDataStorage.readListFromDesk(shareList);
				if (lstShare.size() > 0) {
					for (String path : lstShare) {
						File file = new File(path);
						long timeDifference = (System.currentTimeMillis() - file.lastModified()) / 1000;
						// Both divisions are on whole numbers before the float conversion, so
						// files under 40 KiB have a timeout of 0 and are deleted on the first
						// pass.
						float fileTimeout = (file.length() / 1024) / 40;
						// Missing or empty files report length 0 and are skipped without keeping
						// the list file.
						if (file.length() > 0) {
							if (timeDifference >= fileTimeout || timeDifference >= 200) {
								file.delete();
							} else {
								deleteList = false;
							}
						}
					}

					if (deleteList)
						shareList.delete();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * On a background thread, moves the first 11 bytes of the file to its end and zeroes the first
	 * 11: for a 1000-byte file, bytes 0 to 10 are written to 989 to 999 after the start is
	 * overwritten with zeros, and the length stays the same. latest_played_video is cleared only
	 * on success; any failure is dropped silently.
	 */
	public void handleReturnFromVidoePlay(final String videoPath) {
		if (!TextUtils.isEmpty(videoPath)){
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						InputStream VidoeStream = new FileInputStream(videoPath);
						File src = new File(videoPath);
						int NumberOfBytesToSkip = 11;
						byte[] arrHeaders = new byte[NumberOfBytesToSkip];
						long lreadSeek = 0;
						// Skipping 0 bytes leaves the stream at the start, so the header read
						// takes the first 11 bytes.
						VidoeStream.skip(lreadSeek);
						VidoeStream.read(arrHeaders);
						VidoeStream.close();

						long lwriteSeek = src.length() - NumberOfBytesToSkip;
						RandomAccessFile f = new RandomAccessFile(src, "rw");
						f.seek(0);
						f.write(new byte[NumberOfBytesToSkip]);
						f.seek(lwriteSeek);
						f.write(arrHeaders);
						f.close();
						mSharedPreferences.SetStringPreferences("latest_played_video", "");

					} catch (Exception ex) {}
				}
			};
			new Thread(r).start();

		}
	}

	/**
	 * Deletes everything inside the given folder, recursing into subfolders, but keeps the folder
	 * itself. Child paths are built by appending names to gifPath, so it must end with "/", which
	 * the recursive call adds; a failure such as an unreadable folder stops the walk silently.
	 */
	public void handleReturnFromGifPlay(String gifPath) {
		if (!TextUtils.isEmpty(gifPath)) {
			try {
				File gifDir;
				if (gifPath.equals(""))
					gifDir = new File(GSUtilities.getCacheDirectory() + "/files/g/");
				else
					gifDir = new File(gifPath);

				if (gifDir.isDirectory()) {
					String[] children = gifDir.list();
					for (int i = 0; i < children.length; i++) {
						File currentChild = new File(gifPath + children[i]);
						if (currentChild.isDirectory())
							handleReturnFromGifPlay(currentChild.getPath()+"/");
						// A subfolder is deleted only after the recursive call has emptied it,
						// since File.delete fails on a folder that still has entries.
						currentChild.delete();
					}
				}
			} catch (Exception ex) {}
		}
	}

	public boolean isUserSubscribed() {
		// Same test as bIsRemovingAds without the empty check: any stored capacity other than
		// 1073741824 counts, including the default "0".
		return	Long.valueOf(mSharedPreferences.GetStringPreferences("PlanCapacity", "0")) != 1073741824L;
	}

	public boolean shouldLoadAds() {
		// Returns the ARE_ADS_REMOVED preference as stored, true when unset.
		return mSharedPreferences.GetBooleanPreferences("ARE_ADS_REMOVED", true);
	}

	/**
	 * Reuses the delete dialog layout with its confirm checkbox hidden, asking the user to open
	 * this app's details page in system settings.
	 */
	public void openPermissionSettingPage(final BaseActivity mContext) {

		//Create Message Dialog
		View view = mContext.mInflater.inflate(R.layout.dialog_delete, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
		View cbConfirm = view.findViewById(R.id.ch_dialog_confirm);

		cbConfirm.setVisibility(View.GONE);

		String msgForDialog = mContext.getResources().getString(R.string.settings_permissions_dialog_msg);
		tvMessage.setText(msgForDialog);

		com.rey.material.app.SimpleDialog.Builder deleteBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				Intent i = new Intent();
				i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The package: URI targets this app's own details screen; the added flags keep
				// that screen out of history and recents.
				i.setData(Uri.parse("package:" + mContext.getPackageName()));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				mContext.startActivity(i);
			}
		};
		deleteBuilder.contentView(view).title(mContext.getString(R.string.settings_permissions_dialog_title))
				.positiveAction(mContext.getString(R.string.DialogButtonGotoSettings))
				.negativeAction(mContext.getString(R.string.cancel_button));

		final DialogFragment mConfirmDeleteDialog = DialogFragment.newInstance(deleteBuilder);

		// Nothing is shown for a finishing activity; commitAllowingStateLoss lets the dialog be
		// added even after state was saved, where commit would throw.
		if (!mContext.isFinishing()) {
			FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
			ft.add(mConfirmDeleteDialog, "AskForPermission");
			ft.commitAllowingStateLoss();
		}
	}
}
