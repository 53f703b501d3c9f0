package com.obrono.gallery.Utility;

import java.util.Arrays;
import java.util.List;

/**
 * File-type lists, camera folder names, store products and the store flags.
 */
public class G9Constant {

    /** Lowercase file extensions, without the dot. */
    public static final String[] PhotoTypes = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    public static final String[] VideoTypes = {"mp4", "3gp", "mkv", "webm", "avi", "flv", "wmv", "mov", "m4v"};
    public static final String[] MusicTypes = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "amr"};
    public static final String[] DocTypes = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"};
    /** Videos whose thumbnails are made from a frame. */
    public static final String[] VideoThumbnailTypes = {"mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v"};
    /** Files that the app writes itself and that are no media, such as its export zip. */
    public static final List<String> arlNonMediaType = Arrays.asList("zip");

    /** Album names of the device's camera folders. */
    public static final String[] CameraFoldersNames = {"Camera", "100ANDRO", "100MEDIA", "100CANON"};

    /**
     * Store products of the storage plans, by Enumeration.Plans ordinal, monthly at 0 and yearly at
     * 1. The fourth dot-separated part is the capacity that G9Utility.GetPurchaseCapacity reads.
     */
    public static final String[][] SKUS = {
            {"com.obrono.glock.5gb.monthly.1", "com.obrono.glock.5gb.yearly.1"},
            {"com.obrono.glock.20gb.monthly.1", "com.obrono.glock.20gb.yearly.1"},
            {"com.obrono.glock.50gb.monthly.1", "com.obrono.glock.50gb.yearly.1"},
            {"com.obrono.glock.100gb.monthly.1", "com.obrono.glock.100gb.yearly.1"}};

    /** Store flags, one bit each, combined in the STORE_FLAGS preference. */
    public static final long STORE_NOTVALID = 0;
    public static final long STORE_PLAN = 1;
    public static final long STORE_REMOVE_ADS = 2;
    public static final long STORE_APPS_BAKUP = 4;
}
