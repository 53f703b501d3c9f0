package com.obrono.gallery.timeline;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;

import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9Utility;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** This is G9MediaDetails Extractor class
 *  extract image & video details using ExifInterface & 
 *  MediaMetadataRetriever and MediaPlayer
 */
public class G9MediaDetails {

	/**
	 * One shared instance: only the first caller's context is kept, and setFile on it changes the
	 * current file for every holder.
	 */
	public static G9MediaDetails getInstance(Context context) {
		
		/* If there is no instance available... create new one */
        if (mMediaDetails == null)
			// Now we can instantiate class
			mMediaDetails = new G9MediaDetails(context);	
		return mMediaDetails;
	}
	
	/** The Media Metadata Retriever */
	private MediaMetadataRetriever mRetriever;
	
	/** The file to use for extracting the details */
	private File mFile;
	
	/** Utility class */
	private G9Utility mUtility;
	
	/** G9Log instance */
	private G9Log oG9Log;
	
	/** Exif Interface instance */
	private ExifInterface mExif;
	
	/**
	 * Hold the last parsed GPS position. They start at 0 and keep their old values when the
	 * current file has no complete set of GPS tags.
	 */
	private float latitude, longitude;
	
	/** G9MediaDetailsExtractor singleton */
	private static G9MediaDetails mMediaDetails;

	/** Constant for No Orientation */	
	private static final int NO_ORIENTAION 		=	-1;
	/** Constant for when video duration not set */
	public static final int DURATION_NOT_SET 	= 	0;
	/**
	 * Returned by getDuration when MediaPlayer cannot open or prepare a music file.
	 */
	public static final int DURATION_NOT_SUPPORTED = -99;
    
	/* Constructor for G9MediaDetails.
	 * param context.
	 * Here contruct mUtility variable and G9Log instance*/
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    G9MediaDetails(Context context) {
        oG9Log = new G9Log(this.getClass());
		mUtility = G9Utility.getInstance(context);
        mRetriever = new MediaMetadataRetriever();			
	}
    
    // setFile to ExifInterface class
    // param path
    public void setFile(String path) {
    	setFile(new File(path));
    }
    

    // setFile to ExifInterface class
    // param file
    // Here set the file to mFile. If it is photo then construct ExifInterface  
    public void setFile(File file) {
    	mFile = file;
    	// The photo check uses getTitle, so a missing file (empty title) never gets an
    	// ExifInterface. When this branch is skipped, mExif keeps whatever an earlier photo set,
    	// and it is null if no photo was ever set. When it fails, mExif is cleared.
    	if(mUtility.isPhoto(getTitle())) {
    		try {
    			mExif = new ExifInterface(getPath());		
    		} catch(Exception e) {
    			mExif = null;
    			oG9Log.i("Error in get ExifInterface: " + getPath());
    		}
    	}
    }
    
    /**
     * An absent tag comes back as "".
     */
    private String getExifTag(String tag) {
    	String value = (null == mExif) ? null : mExif.getAttribute(tag);
    	if(null == value)
    		value = "";
    	return value;
    }

    // An absent numeric tag counts as 0
    private int getExifInt(String tag) {
    	String value = getExifTag(tag);
    	return value.isEmpty() ? 0 : Integer.valueOf(value);
    }
    
    // Get the title
    // return title of the image. 
    public String getTitle() {
		return mFile.exists() ? mFile.getName() : "";
	}
    
    // Get the date of the image. 
    // param lModificationDate to get the date.
    // return the date in long
    public long getDate(long lModificationDate) {
    	long timesTamp = 0;
    	// A missing file returns lModificationDate unchanged.
    	if (mFile.exists()) {
    		if(mUtility.isPhoto(getTitle())) {
    			try {
    				String dateTime = getExifTag(ExifInterface.TAG_DATETIME);
	    			// EXIF DateTime uses colons in the date part. Locale.US keeps parsing
	    			// independent of the device locale, and the time is read in the default time
	    			// zone.
	    			DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
	    			Date date = formatter.parse(dateTime);	
					timesTamp = new Timestamp(date.getTime()).getTime();
    			} catch(Exception e) {
    				// An absent or malformed DateTime falls back to the file's modification time,
    				// since "" does not parse.
    				timesTamp = mFile.lastModified();
    				oG9Log.i("ExifInterface : Error in parsing date. ");
    			}
			} else if(mUtility.isVideo(getTitle())){				
	            try {
					DateFormat objFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
					String videoDate = "";
					Date d = objFormatter.parse(videoDate);
					timesTamp = d.getTime();
				} catch (Exception e) {
					timesTamp = mFile.lastModified();
					oG9Log.i(" FFmpegWrapper : Error in parsing date. ");
				}
	        }
    		// A zero or negative result, such as lastModified() reporting 0, falls back to the
    		// caller's value.
    		timesTamp = (timesTamp > 0) ?  timesTamp : lModificationDate;
    		lModificationDate = timesTamp;
    	}
        return lModificationDate;
    }
    
    // Get the duration of the media file.
    // If it is music then get the duration using MediaPlayer api
    // If it is video then get the duration using MediaMetadataRetrievers api
    // return the duration
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public long getDuration() {
		// The result is in milliseconds. It stays 0 for a missing file or for a type that is
		// neither video nor music.
		long duration = 0;
		if (mFile.exists()) {
			if (mUtility.isVideo(getTitle())) {
                String sDuration = "0";
                try {
                    // mRetriever is reused, so each call replaces the previous data source. On
                    // failure sDuration stays "0".
                    mRetriever.setDataSource(getPath());
                    sDuration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (Exception e) {
                    oG9Log.i("getDuration :: Video " + e.getMessage() );
                }
				duration = (null == sDuration) ? DURATION_NOT_SET : Long.valueOf(sDuration);
			} else if (mUtility.isMusic(getTitle())) {
				//**get the player
				MediaPlayer oPlayer = new MediaPlayer();
                try {
                    oPlayer.setDataSource(getPath());
                    oPlayer.prepare();
                    //* Get the duration of the file */
                    duration = oPlayer.getDuration();
                } catch (Exception e) {
                    oG9Log.i(" getDuration :: Music " + e.getMessage());
                    duration = DURATION_NOT_SUPPORTED ;
                }
                // This runs whether or not prepare succeeded, so the native player is always
                // freed.
                oPlayer.reset();
		        oPlayer.release();
		        // MediaPlayer reports -1 when the duration is unknown, and it becomes 0, the
		        // DURATION_NOT_SET value.
		        if (duration == -1 )
		        	duration = 0;
			}
		}
		return duration;	
	}
	
	// Get the image width. 
	// return the width
	public int getWidthImage() {
		return getExifInt(ExifInterface.TAG_IMAGE_WIDTH);
	}
	
	// Get the image height. 
	// return the height
	public int getHeightImage() {
		return getExifInt(ExifInterface.TAG_IMAGE_LENGTH);
	}
	
	// Get the image megapixels. 
	// return the megapixels
	public String getMegapixels(){
		// Megapixels use a decimal million: 4000 x 3000 = 12,000,000 pixels gives "12.0
		// megapixels".
		int mpixels = getExifInt(ExifInterface.TAG_IMAGE_WIDTH) * getExifInt(ExifInterface.TAG_IMAGE_LENGTH);
		String smega;
		DecimalFormat dec = new DecimalFormat("0.0");
		double dmegapixels = mpixels/1000000.0;
		smega = dec.format(dmegapixels).concat(" megapixels");
		return smega;			
	}
	
	// Get the image orientation
	// return the orientation
	public int getOrientation() {
		int nOrientation = getExifInt(ExifInterface.TAG_ORIENTATION);
		// Mirrored, transposed and undefined EXIF orientations all map to NO_ORIENTAION (-1).
		switch (nOrientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			nOrientation = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			nOrientation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			nOrientation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			nOrientation = 270;
			break;
		default:
			nOrientation = NO_ORIENTAION;
			break;
		}
		return nOrientation;
	}
	
	// Get the image size	
	// return the hrSize
	public String getSize() {
		double size = 0;
		if (mFile.exists()) {
			size = mFile.length();
		}
		// Units step by 1024. For example, 1,572,864 bytes is 1536 KB and prints "1.50 MB", 500
		// bytes prints "500.00 B", and a missing file prints "0.00 B". The decimal separator
		// follows the default locale.
		double kb = size / 1024;
		DecimalFormat dec = new DecimalFormat("0.00");
		String hrSize;
		if (kb >= 1) {
			double m = kb / 1024;
			if (m >= 1) {
				hrSize = dec.format(m).concat(" MB");
			} else {
				hrSize = dec.format(kb).concat(" KB");
			}
		} else {
			hrSize = dec.format(size).concat(" B");
		}

		return hrSize;
	}
	
	// Get The image marker. 	
	// return the getExifTag(ExifInterface.TAG_MAKE)
	public String getMarker() {
		return getExifTag(ExifInterface.TAG_MAKE);		
	}
	
	// Get the image model. 
	// return the result
	public String getModel() {
    	return getExifTag(ExifInterface.TAG_MODEL);		
	}
	
	public String getFlash() {
		String sFlash = "";
		// Only the exact string "0" counts as no flash. Any other value, including an absent tag,
		// reports "Flash".
		if(getExifTag(ExifInterface.TAG_FLASH).equals("0")){
			sFlash = "No flash";
		} else {
			sFlash = "Flash";
		}
		return sFlash;
	}
	
	// Get the image path. 
	// return path
	public String getPath() {
		return mFile.getAbsolutePath();
	}
	
	 // Get the latitude. 
	 // return latitude
	 public float getLatitude() {
		 // The GPS tags are read again on each call. Without them, the previously stored value, or
		 // 0, is returned.
		 getLocation();
		 return latitude;
	 }
	 
   // Get the longitude. 
   // return longitude
	 public float getLongitude() {
		 getLocation();
		 return longitude;
	 }
	 
	 // Get the Location. 
	 // return "latitude,longitude", or null when there is no GPS latitude
	 public String getLocation() {
		String strLatitude = getExifTag(ExifInterface.TAG_GPS_LATITUDE);
	    String strLatitudeRef = getExifTag(ExifInterface.TAG_GPS_LATITUDE_REF);
	    String strLongitude = getExifTag(ExifInterface.TAG_GPS_LONGITUDE);
	    String strLongitudeRef = getExifTag(ExifInterface.TAG_GPS_LONGITUDE_REF);

	    String latlon = null;

	    // Only the latitude is checked here. setValueLocation updates the fields only when all
	    // four tags are present.
	    if(!strLatitude.equals(""))
	    {
	    	setValueLocation(strLatitude, strLatitudeRef, strLongitude, strLongitudeRef); 
	    	latlon = latitude + "," + longitude;
	    	
	    }
	    return latlon;
	 }
	 
	 // Set the value of Location	 
	 // param _Latitude,_Latitude_ref,_Longitude,_Longitude_ref
	 // set the location latitude and longitude from the params.
	   private void setValueLocation(String _Latitude, String _Latitude_ref, String _Longitude,
			   				 String _Longitude_ref){
			if (!_Latitude.equals("") && !_Latitude_ref.equals("") && !_Longitude.equals("") && !_Longitude_ref.equals("")){
			   // Any reference other than "N" is taken as south, and any other than "E" as west,
			   // so the value is negated.
			   if(_Latitude_ref.equals("N")){
				   latitude = convertToDegree(_Latitude);
				   }
			   else{
			    latitude = 0 - convertToDegree(_Latitude);
			   }
			   
			   if(_Longitude_ref.equals("E")){
			    longitude = convertToDegree(_Longitude);
			   }
			   else{
			    longitude = 0 - convertToDegree(_Longitude);
			   }
			}
	   }

	   // Convert the String to degree value.
	   // param StringDMS
	   // return Float Value
    private Float convertToDegree(String stringDMS){
		Float result = null;
		// EXIF GPS values are three rationals, "deg/den,min/den,sec/den". For example,
		// "10/1,30/1,36/1" gives 10 + 30/60 + 36/3600 = 10.51. Fewer than three parts, or a part
		// that is not numeric, throws.
		String[] DMS = stringDMS.split(",", 3);

		String[] stringD = DMS[0].split("/", 2);
		Double d0 = Double.valueOf(stringD[0]);
		Double d1 = Double.valueOf(stringD[1]);
		Double FloatD = d0/d1;

		String[] stringM = DMS[1].split("/", 2);
		Double m0 = Double.valueOf(stringM[0]);
		Double m1 = Double.valueOf(stringM[1]);
		Double FloatM = m0/m1;

		String[] stringS = DMS[2].split("/", 2);
		Double s0 = Double.valueOf(stringS[0]);
		Double s1 = Double.valueOf(stringS[1]);
		Double FloatS = s0/s1;
	
		result = (float) (FloatD + (FloatM/60) + (FloatS/3600));

		return result;
    };
    
    
   // Here we check the particular photo is corrupted or not
   // return isCurruped bolean value		
   public boolean IsPhotoCorrupt(){
      boolean isCurruped = false;
      if(!mUtility.isPhoto(getTitle())){
			return false;
      }else{
    	  // A photo counts as corrupt only when width and height are both 0 and the orientation is
    	  // unknown. Height and orientation are read only if width is 0, and an absent tag counts as 0.
    	  if((getWidthImage() == 0) && (getHeightImage() == 0) && (getOrientation() == NO_ORIENTAION))
				isCurruped = true;	
    	  
			return isCurruped;
      }
   }
}
