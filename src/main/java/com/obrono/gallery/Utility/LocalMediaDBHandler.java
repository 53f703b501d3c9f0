/*
 * Builds gallery listings from the Android MediaStore for folders, files, locations and date
 * bounds, and passes rotation and hidden-folder updates to TagsDBHandler. The date-bounds and file
 * queries share one filter recipe: a media-type clause, an optional bucket_id clause when a prefix
 * is given, and an optional _id IN list from getLocationSelectionString. Folder and file results
 * are copied into MatrixCursors, so the provider cursors are closed before returning.
 * getLocalGalleryLocations instead returns the live provider cursor, which the caller must close.
 * Album is the row holder the folder listing fills before it sorts them and turns them into cursor
 * rows.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrono.gallery.Entity.G9File;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.LockedDirs.GLockHiddenDirs;
import com.obrono.gallery.Managers.TagsDBHandler;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMediaDBHandler {

	private static final String TAQ = "ContentProviderDBHandler";
	Context mContext;
	private G9FileGenerator mG9FileGenerator;
	private final DataStorage mDataStorage;
	G9Log mLog;
	private final File mFilesCacheDir;
	private TagsDBHandler mTagsDBHandler;
	BaseActivity mActivity;
	String CameraString;

	/**
	 * Reads its collaborators and the localized camera folder name once, so every query after this
	 * reuses them.
	 */
	public LocalMediaDBHandler(Context context) {
		mContext = context;
		mG9FileGenerator = G9FileGenerator.getInstance(mContext);
		mDataStorage = DataStorage.getInstance(mContext);
		mLog = new G9Log(getClass());
		mFilesCacheDir = GSUtilities.getCacheDirectory(GSUtilities.CacheFolders.FILES, true);
		CameraString = mContext.getString(R.string.app_Camera);
		// mActivity stays null unless the context is a BaseActivity.
		if (mContext instanceof BaseActivity) {
			mActivity = (BaseActivity) mContext;
		}
		mTagsDBHandler = new TagsDBHandler(mContext);
	}

	/**
	 * Returns the datetaken of the first row under the order sOrder, so "ASC" gives the earliest
	 * and "DESC" the latest date for the filter. With no matching row, DateTaken stays 0 and the
	 * Calendar is set to the epoch. ShowOnlyCam and Highlight are not read here.
	 */
	private Calendar Provider_getGalleryDatesBounds(
			final int NType, 
			final String Prefix,
			final boolean ShowOnlyCam,
			final boolean Highlight,
			final String sOrder,
			final int ParentID,
			final boolean IsContainsLocations
			) {
		Uri uri = MediaStore.Files.getContentUri("external");
		
		// Photos and Video map to MediaStore's own codes (1 and 3). Any other value passes through
		// as a raw media_type, unless it equals NotSet's ordinal, which selects images and videos
		// together.
		int nFileType = NType;
		if (NType == Enumeration.FolderQueryType.Photos.ordinal()) {
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		} else if (NType == Enumeration.FolderQueryType.Video.ordinal()) {
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		} 

		final String[] arrColumns = new String[] { MediaStore.Images.Media.DATE_TAKEN };

		final String locationSelection = getLocationSelectionString(IsContainsLocations);

		String strMediaSelection = "";
		if (nFileType != Enumeration.FolderQueryType.NotSet.ordinal()) {
			strMediaSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ nFileType;
		} else {
			strMediaSelection = "("+MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
					+ " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
		}

		String strFolderSelection = "";
		// ParentID only narrows the query when Prefix is non-empty; the clause it adds is the
		// bucket_id to match.
		if (!GSUtilities.isNullOrEmpty(Prefix)) {
			strFolderSelection += !GSUtilities.isNullOrEmpty(strMediaSelection) ? " AND " : "";
			strFolderSelection += "bucket_id" + " = "+ ParentID;
		} 

		// Example: Photos, Prefix "x", ParentID 42, no locations gives "media_type=1 AND bucket_id
		// = 42 AND datetaken > 0". The datetaken > 0 filter keeps undated rows from being picked
		// as a bound.
		String strFileSelection = strMediaSelection + strFolderSelection
				 + locationSelection 
				+" AND "+"datetaken"+" > 0";
		
		Cursor cursorImages = mContext.getContentResolver().query(uri,
				arrColumns, strFileSelection, null,
				"datetaken"+" "+sOrder);

		long DateTaken = 0;
		if (cursorImages != null && cursorImages.moveToFirst()) {
			DateTaken = cursorImages.getLong(cursorImages.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(DateTaken);
		if (cursorImages != null) {
			cursorImages.close();
		}
		return cal;

	}

	/**
	 * Groups image rows and then video rows by bucket_id into one Album per folder. Camera-named
	 * folders come first, the rest follow sorted by name, and each Album becomes one cursor row
	 * whose FilesCount is the number of rows seen for that bucket.
	 */
	public Cursor Provider_getGalleryFolders() {

		String[] arrColumns = { "FolderPath", "FileVirtualPath",
				"FileNameBase64", "LastDateModified", "FileLength", "FileType",
				"FilesCount", "TableType", "_id", "DeviceId","FileAbsolutePath" };
		// ids and mAlbumsList stay index-aligned: each album is added to both at the same time, so
		// ids.indexOf finds the album whose count to raise.
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<Album> mAlbumsList = new ArrayList<Album>();

		mAlbumsList.clear();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = new String[] { "_id", "bucket_id", "bucket_display_name","_data"};
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
				+ MediaStore.Files.FileColumns.MEDIA_TYPE + "="
				+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

		String sortOrder = "datetaken" + " DESC";

		Cursor cursorImages = mContext.getContentResolver().query(uri,
				projection, null, null, sortOrder);
		if (cursorImages != null) {
			while (cursorImages.moveToNext()) {// Images
				String ObjectID = "";
				int columnIndexID = cursorImages
						.getColumnIndex("bucket_id");
				ObjectID = cursorImages.getString(columnIndexID);
				final String folderName = cursorImages.getString(cursorImages
								.getColumnIndex("bucket_display_name"));
				// Only the first row of a bucket creates its Album, and with the datetaken DESC
				// order that row supplies the thumbnail path. If the generator returns null, no
				// Album is added, and later rows of the same bucket try again.
				if (!ids.contains(ObjectID)) {

					Album album = new Album();
					album.id = ObjectID;
					album.thumbPath = cursorImages.getString(cursorImages.getColumnIndex("_data"));
					int index = album.thumbPath.lastIndexOf("/");
					album.FullPath = album.thumbPath.substring(0,index);
						columnIndexID = cursorImages
								.getColumnIndex("bucket_display_name");
						album.name = folderName;
						G9File ofile = mG9FileGenerator
								.generate(album.thumbPath);
						if (ofile != null) {
							album.FileLastModified = ofile.getLastDateModified();
							album.FileBase64 = ofile.getFileNameBase64();
							album.FileLength = String.valueOf(ofile
									.getFileLength());
							album.virtualPath = ofile.getFileVirtualPath();
							album.FileType = ofile.getFileType();
							album.FileAbsolutePath = album.thumbPath;
							// FullPath becomes the parent folder with a trailing slash, e.g.
							// "/storage/DCIM/a.jpg" gives "/storage/DCIM/". A path whose only
							// slash is at index 0 or that has none gives "/".
							if(album.FileAbsolutePath.lastIndexOf('/') <=0){
								album.FullPath = "/";
							}else{
								album.FullPath = album.FileAbsolutePath.substring(0,album.FileAbsolutePath.lastIndexOf('/'))+"/";
							}
							mAlbumsList.add(album);
							ids.add(album.id);
						}

				}
				// This runs for the row that created the album too, so count includes that first
				// file.
				int albumIndex = ids.indexOf(ObjectID);
				if (albumIndex >= 0) {
					mAlbumsList.get(albumIndex).count++;
				}
			}
			cursorImages.close();
			cursorImages = null;
		}

		// get all videos folders
		Uri uriVideos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		String[] videosProjection = new String[] { "_id", "bucket_id", "bucket_display_name","_data"};

		String videosSortOrder = "datetaken"
				+ " DESC";

		Cursor cursorVidoes = mContext.getContentResolver().query(uriVideos,
				videosProjection, null, null, videosSortOrder);
		if (cursorVidoes != null) {
			int columnIndexID;
			while (cursorVidoes.moveToNext()) {
				String ObjectID = "";
				columnIndexID = cursorVidoes
						.getColumnIndex("bucket_id");
				ObjectID = cursorVidoes.getString(columnIndexID);
				// Buckets already found among images are not rebuilt; their video rows only add to
				// the existing count.
				if (!ids.contains(ObjectID)) {

					Album album = new Album();
					album.id = ObjectID;
					album.thumbPath = cursorVidoes.getString(cursorVidoes.getColumnIndex("_data"));
					int index = album.thumbPath.lastIndexOf("/");
					album.FullPath = album.thumbPath.substring(0,index);
						columnIndexID = cursorVidoes.getColumnIndex("bucket_display_name");
						album.name = cursorVidoes.getString(columnIndexID);
						G9File ofile = mG9FileGenerator
								.generate(album.thumbPath);
						if (ofile != null) {
							album.FileLastModified = ofile.getLastDateModified();
							album.FileBase64 = ofile.getFileNameBase64();
							album.FileLength = String.valueOf(ofile
									.getFileLength());
							album.virtualPath = ofile.getFileVirtualPath();
							album.FileType = ofile.getFileType();
							album.FileAbsolutePath = album.thumbPath;
							if(album.FileAbsolutePath.lastIndexOf('/') <=0){
								album.FullPath = "/";
							}else{
								album.FullPath = album.FileAbsolutePath.substring(0,album.FileAbsolutePath.lastIndexOf('/'))+"/";
							}
							mAlbumsList.add(album);
							ids.add(album.id);
						}

				}
				
				int albumIndex = ids.indexOf(ObjectID);
				if (albumIndex >= 0) {
					mAlbumsList.get(albumIndex).count++;
				}
			}
			cursorVidoes.close();
			cursorVidoes = null;
		}
		ArrayList<String> alCameraFolders = new ArrayList<String>(
				Arrays.asList(G9Constant.CameraFoldersNames));
		ArrayList<Album> mAlbumsListCamera = new ArrayList<Album>();
		// Iterates from the end so that remove(i) does not shift the indices still to visit;
		// camera albums are therefore collected in reverse of their list order.
		for (int i = mAlbumsList.size() - 1; i >= 0; i--) {
			Album album = mAlbumsList.get(i);
			if ((alCameraFolders.contains(album.name) || CameraString
					.equalsIgnoreCase(album.name))) {
				mAlbumsList.remove(i);
				mAlbumsListCamera.add(album);
			}
		}

		Collections.sort(mAlbumsList, new Comparator<Album>() {
			public int compare(Album v1, Album v2) {
				// Null names sort as empty strings, which places them before named folders, and
				// case is ignored.
				return (v1.name == null ? "" : v1.name).compareToIgnoreCase(v2.name == null ? "" : v2.name);
			}
		});
		mAlbumsList.addAll(0, mAlbumsListCamera);
		MatrixCursor result = new MatrixCursor(arrColumns);
		for (Album album : mAlbumsList) {
			// The TableType column always gets the NotUploaded ordinal, and DeviceId is always
			// empty for local folders.
			result.addRow(new Object[] { album.FullPath, album.virtualPath,
					album.FileBase64, album.FileLastModified, album.FileLength,
					album.FileType, album.count,
					Enumeration.FileFlags.NotUploaded.ordinal(), album.id, "",album.FileAbsolutePath});

		}
		return result;
	}

	/**
	 * Lists image and video rows, newest first, under the same filter as the date-bounds query
	 * except for the datetaken > 0 clause. Rows are copied into a MatrixCursor, so the provider
	 * cursor can be closed in finally. Returns null when the provider returns no cursor; otherwise
	 * the result is positioned on its first row, if any.
	 */
	public Cursor getGalleryFiles(
			final long Date,
			final int NType,
			final String Prefix,
			final boolean Highlight,
			final boolean ContainsLocation,
			final int PrentId) {
		
		Uri uri = MediaStore.Files.getContentUri("external");

		// FileHiddenPath is a second copy of the _data column under another name, so callers can
		// read the path under either column.
		final String[] arrColumns = new String[] { "_id","datetaken", "_size", "_data", "media_type", "latitude", "longitude", MediaStore.Files.FileColumns.DATA+" AS "+"FileHiddenPath" };

		final String locationSelection = getLocationSelectionString(ContainsLocation);

		int nFileType = NType;
		if (NType == Enumeration.FolderQueryType.Photos.ordinal()) {
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		} else if (NType == Enumeration.FolderQueryType.Video.ordinal()) {
			nFileType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		} 

		String strMediaSelection = "";
		if (nFileType != Enumeration.FolderQueryType.NotSet.ordinal()) {
			strMediaSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ nFileType;
		} else {
			strMediaSelection = "("+MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
					+ " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
		}

		String strFolderSelection = "";
		if (!GSUtilities.isNullOrEmpty(Prefix)) {
			strFolderSelection += !GSUtilities.isNullOrEmpty(strMediaSelection) ? " AND " : "";
			strFolderSelection += "bucket_id" + " = "+ PrentId;
		} 

		String strSelection = strMediaSelection + strFolderSelection + locationSelection;

		String sortOrder = "datetaken" + " DESC";

		Cursor cursorImages = null;
		MatrixCursor result = null;
		try {
			cursorImages = mContext.getContentResolver().query(uri,
					arrColumns, strSelection, null, sortOrder);
									
			if (cursorImages != null) {
				result = new MatrixCursor(cursorImages.getColumnNames());
				// The count check keeps the do-while from reading an empty cursor, since the loop
				// body runs before the first moveToNext.
				if (cursorImages.getCount() > 0) {
					cursorImages.moveToFirst();
					do {
						int id = cursorImages.getInt(cursorImages.getColumnIndex("_id"));
						long DateTaken = cursorImages
								.getLong(cursorImages
										.getColumnIndex("datetaken"));
						long size = cursorImages.getLong(cursorImages
								.getColumnIndex("_size"));
						String data = cursorImages.getString(cursorImages
								.getColumnIndex("_data"));
						int filetype = cursorImages.getInt(cursorImages
								.getColumnIndex("media_type"));
						double lat = cursorImages.getDouble(cursorImages.getColumnIndex("latitude"));
						double lon = cursorImages.getDouble(cursorImages.getColumnIndex("longitude"));
						String hiddenPath = cursorImages.getString(cursorImages.getColumnIndex("FileHiddenPath"));
						result.addRow(new Object[] {id, DateTaken, size, data, filetype, lat, lon, hiddenPath});
					} while (cursorImages.moveToNext());
				}
				
			}
		} finally {
			GSUtilities.closeRes(cursorImages);
		}
		if (result != null) {
			result.moveToFirst();
		}
		return result;
	}

	/**
	 * Selects rows whose "latitude,longitude" text is not null and returns the provider cursor
	 * moved to its first row. The caller must close it.
	 */
	public Cursor getLocalGalleryLocations() {
		Uri uri = MediaStore.Files.getContentUri("external");

		final String[] imagesProjection = { "latitude || ',' || longitude AS Location",MediaStore.Files.FileColumns.DATA, "_id" };
		String Selection = "Location is not null";
		Cursor cursorImages = mContext.getContentResolver().query(uri, imagesProjection, Selection,
				null, null);
		cursorImages.moveToFirst();
		return cursorImages;

	}
	
	/**
	 * Returns "" when locations are off or the cached list is empty. Otherwise it returns a clause
	 * that starts with " and ", so it can be appended straight after another condition. Example:
	 * entries "5", "9", "12,x" give " and _id IN (5 ,9 ,12 )". Only the last entry is cut at its
	 * first comma; the others are appended as stored.
	 */
	public String getLocationSelectionString(final boolean ContainsLocations){
		String locationSelection = "";
		if(!ContainsLocations){
			locationSelection = "";
		}else{
			StringBuilder strSeletionCond = new StringBuilder();
			List<String> locationList = (List<String>) mDataStorage.readListFromDesk(new File(mFilesCacheDir, "location_list"));
			if(locationList.isEmpty()){
				locationSelection = "";
			}else{
				strSeletionCond.append(" and _id IN (");
				int i = 0;
				for(i = 0; i< locationList.size()-1; i++){
					String FileId = locationList.get(i);
					strSeletionCond.append("").append(FileId).append(" ,");
				}

				String FileId = locationList.get(locationList.size()-1).split(",")[0];
				strSeletionCond.append("").append(FileId).append(" )");

				locationSelection = strSeletionCond.toString();
			}
		}

		return locationSelection;
	}
	
	/**
	 * Returns whatever TagsDBHandler reports for storing the object's rotation.
	 */
	public boolean updateFilesRotationValue(PSObject obj) {

		boolean fileFlag = false;

		fileFlag = mTagsDBHandler.addRotationValue(obj);
		
		return fileFlag;
	}
	 
	/**
	 * Writes each entry in order and stops at the first one that reports false, so later entries
	 * are not written. An empty list returns true.
	 */
	public boolean updateGHiddenDirsValue(ArrayList<GLockHiddenDirs> tempHiddenMap) {

		boolean fileFlag = true;
		
		for(int i = 0; i<tempHiddenMap.size(); i++){
			fileFlag = mTagsDBHandler.addGlockHiddenValue(
					tempHiddenMap.get(i).getDirName(), 
					tempHiddenMap.get(i).getDirPath(), 
					tempHiddenMap.get(i).getIsHidden());
			if(!fileFlag){
				break;
			}
		}
		
		return fileFlag;
	}
	
	/**
	 * Mutable holder for one folder while the listing is built. Its fields map one-to-one onto the
	 * cursor columns, with FullPath feeding FolderPath.
	 */
	public static class Album {
        public int FileType;
        public String FileBase64;
        public String FileLastModified;
        public String FileLength;
        public String virtualPath;
        public String id;
        public String name;
        /**
         * Starts at 0 and is raised once for every media row of this bucket.
         */
        public int count=0;
        /**
         * Path of the newest file seen for the folder, copied into FileAbsolutePath.
         */
        public String thumbPath;
        public String FullPath;
        public String FileAbsolutePath;
    }
}
