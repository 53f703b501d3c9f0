/*
 * Constants for addressing the GCloud content provider. They cover its authority and base URI, the
 * path segments for its tables and queries, and integer codes paired by name with those paths.
 * String values are grouped in nested interfaces.
 */
package com.obrono.gallery.Utility;

import android.net.Uri;

public class GCloudCOntentProviderContract {

	/**
	 * The authority of this content provider.
	 */
	public static final String AUTHORITY = "com.obrono.gcloudbackup.GCloudContentProvider";

	/**
	 * The base content URI of this provider.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ GCloudCOntentProviderContract.BASE_PATH);

	public static final String BASE_PATH = "GCloudInfo";
	public static final String PENDING_TABLE_PATH = "uploadstore";
	public static final String UPLOADED_TABLE_PATH = "uploadedfile";
	public static final String DELETEDITEMS_TABLE_PATH = "DeletedItems";
	public static final String SHARED_PREF_PATH = "SharePref";
	public static final String GALLERY_LISTING_PATH = "Gallery_Listing";
	public static final String GALLERY_DATE_PATH = "Gallery_GetDates";
	public static final String GALLERY_FOLDERS_PATH = "Gallery_GetFolders";
	public static final String COPY_DEVICES_LIST_PATH = "CopyDevicesList";
    public static final String TAGS_LIST_PATH = "Location_Listing";
    public static final String LOCATIONS_LIST_PATH = "Location_Listing";
	/**
	 * Codes fall in separate ranges: 1 to 3 for tables, 10 for shared preferences, 20 to 24 for
	 * gallery and listing queries.
	 */
	public static final int PENDING_TABLE = 1;
	public static final int UPLOADED_TABLE = 2;
	public static final int DELETEDITEMS_TABLE = 3;
	public static final int SHARED_PREF = 10;
	public static final int GALLERY_LISTING = 20;
	public static final int GALLERY_DATE = 21;
	public static final int GALLERY_FOLDERS = 22;
	public static final int COPY_DEVICES_LIST = 23;
    public static final int LOCATIONS_LIST = 24;

	/**
	 * Default selection arguments, kept as strings so they can be passed directly as query
	 * parameters.
	 */
	public interface GallerySelectionsParams
	{
		public static final String FILE_TYPE_DEFAULT = "10";
		public static final String MILLIS_DEFAULT = "0";
	}

	public interface GalleryDatesType
	{
		public static final String FIRST_DATE = "First";
		public static final String LAST_DATE = "Last";
	}

	/**
	 * Names for the four primitive preference value types, passed as strings.
	 */
	public interface SharedPrefTypes
	{
		public static final String STRING = "String";
		public static final String LONG = "Long";
		public static final String BOOLEAN = "Boolean";
		public static final String INT = "Int";
	}

}
