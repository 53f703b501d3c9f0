/*
 * Keeps the app's settings and state flags in a key-value preference store, with one static getter
 * and setter for each key. Each accessor pairs a string key constant with a typed call on the
 * G9SharedPreferences instance for the given context, and fixes the default passed when reading.
 * Only two readers do more than one lookup. getLastRestoreMachineGUID returns the stored restore
 * GUID only while the resume-restore flag is true. wasDailyGiftRequested compares a stored
 * timestamp with the current clock. clearAllPreferences bypasses the wrapper and empties the
 * context's default preference file through PreferenceManager.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * All members are static and the class holds no fields besides key constants, so all saved state
 * lives in the store reached through the context passed to each call.
 */
public class SharedPrefUtil {
    /**
     * The string value of each key is what gets persisted, not the constant's name. Renaming a
     * constant is harmless, but editing its text leaves values saved under the old text
     * unreachable.
     */
    private static final String SCHEDULE_TIME_AT_KEY = "schedule_time_at";
    private static final String SCHEDULE_TIME_TO_KEY = "schedule_time_to";
    private static final String SCHEDULE_BACKUP_DAYS_LIST_KEY = "schedule_backup_days_list";
    private static final String RESUME_BACKUP_KEY = "resume_backup_key";
    private static final String IS_UPLOAD_INTERVALS_ENABLED_KEY = "is_upload_intervals_enabled";
    private static final String ENABLE_AUTO_UPLOAD_KEY = "enable_auto_upload";
    /**
     * Public keys can be used directly by other classes. The accessors below reach the same
     * entries, so both routes read and write one value.
     */
    public static final String DEVICE_ID = "deviceID";
    public static final String PASSWORD = "password";
    private static final String SHOW_TUTORIAL = "show_tutorial";
    private final static String UPLOAD_USING_WIFI = "UploadUsingWIFI";
    private final static String DEVICE_IS_CHRAGING = "isCharging";
    private final static String MINIMUM_BATTERY_LEVEL = "MINIMUM_BATTERY_LEVEL";
    private final static String BrowserCountKey = "BrowserCount";
    private final static String MessagesCountKey = "MessagesCount";
    private final static String ContactsCountKey = "ContactsCount";
    private final static String CallLogCountKey = "CallLogCount";
    private final static String CalendarsCountKey = "CalendarsCount";
    /**
     * Stored separately from LAST_RESTORE_GUID: setGUID and getGUID use this key, while
     * setRestoreGUID and getLastRestoreMachineGUID use the other.
     */
    public final static String GUID_KEY = "guid";
    private final static String BACKUP_TIME_STAMP = "BACKUP_TIME_STAMP";
    private final static String ALMOST_FULL_LAST_SHOWN = "ALMOST_FULL_LAST_SHOWN";
    private final static String PENDING_SHARE_KEY = "PENDING_SHARE_KEY";
    private final static String FIRST_LUNCH_POSSIBLE_FACES = "FIRST_LUNCH_POSSIBLE_FACES";
    private final static String FACES_INTRO_VIEW = "FACES_INTRO_VIEW";
    private final static String TAGS_INTRO_VIEW = "TAGS_INTRO_VIEW";
    private final static String SHOULD_RESUME_RESTORE = "SHOULD_RESUME_RESTORE";
    private final static String FIRST_BACKUP_FINISHED = "FIRST_BACKUP_FINISHED";
    private final static String CONNECTED_SERVICES_LIST = "CONNECTED_SERVICES_LIST";
    private final static String LAST_RESTORE_GUID = "LAST_RESTORE_GUID";
    private final static String WAS_RESTORE_TARGET_DOWNLOAD = "WAS_RESTORE_TARGET_DOWNLOAD";
    private final static String LASTTIME_APPOPENEDTIME = "LastTimeAppOpenedTime";
    private final static String SHOULD_RESUME_RESTORE_WITH_ACTIVITY = "SHOULD_RESUME_RESTORE_WITH_ACTIVITY";
    private final static String SHOULD_SHOW_AI_POPUP = "SHOULD_SHOW_AI_POPUP";
    private final static String TEMP_EMAIL = "TEMP_EMAIL";
    private final static String IS_AI_TAB_HIGHLIGHTED = "IS_AI_TAB_HIGHLIGHTED";
    private final static String Notification_Enabled = "Notification_Enabled";
    private final static String Daily_Gift_Notification_Enabled = "Daily_Gift_Notification_Enabled";
    private final static String Force_Sync_Account = "Force_Sync_Account";
    private final static String LAST_TIME_DAILY_GIFT_REQUEST = "LAST_TIME_DAILY_GIFT_REQUEST";
    private final static String enableDebugLogs = "enableDebugLogs";
    private final static String Dashboard_Selection_Flag = "Dashboard_Selection_Flag";
    private final static String Last_Selection_Scan_Time = "LastSelectionsScanTime";
    private final static String SHOULD_REFRESH_DASHBOARD = "SHOULD_REFRESH_DASHBOARD";
    private final static String IsCurrentDeviceBackupActivated = "IsCurrentDeviceBackupActivated";
    private static final String ShowTipsDialogBool = "ShowTipsDialogBool";
    private static final String Universal_App_Name = "Universal_App_Name";
    private static final String AppSupportEmail = "AppSupportEmail";
    private static final String AppCompanyName = "AppCompanyName";
    private static final String LOCK_TIMEOUT = "LockTimeout";
    private final static String lastServiceConnectedDate = "lastServiceConnectedDate";
    private final static String ExSDCardURI = "EXTERNAL_SDCARD_URI";
    /**
     * These public keys can be passed as the treePathId argument of getTreePathURI and
     * setTreePathURI, which accept any key string.
     */
    public static final String TREE_PATH_INPUT = "tree_path_input";
    public static final String TREE_PATH_PHOTO = "tree_path_photo";
    private static final String ForcedSignout = "ForcedSignout";
    private static final String PROCESSING_FILES_COUNT = "PROCESSING_FILES_COUNT";

    private static final String CHECK_PERMISSIONS_ONDASHBOARD = "CHECK_PERMISSIONS_ONDASHBOARD";
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    private static final String HUAWEI_DONT_SHOW_AGAIN = "HUAWEI_DONT_SHOW_AGAIN";
    private static final String HUAWEI_MSG_SHOWED = "HUAWEI_MSG_SHOWED";
    /**
     * Holds a list of strings, read and written through the string-array calls in
     * getPermissionsCheckedList and setPermissionsCheckedList.
     */
    public static final String LIST_PERMISSIONS_CHECKED = "LIST_PERMISSIONS_CHECKED";
    public static final String PERMISSIONS_REASON_DIALOG_COUNTER = "PERMISSIONS_REASON_DIALOG_COUNTER";
    private final static String SHOULD_REFRESH_HIDDEN = "SHOULD_REFRESH_HIDDEN";
    public static final String DB_DOWNLOADED_FLAG = "DB_DOWNLOADED_FLAG";
    private static final String CALLOG_VERSION = "CALLOG_VERSION";
    /**
     * The persisted key is "IsSuccessInsert", which differs from this constant's name, so searches
     * of stored data must use the string.
     */
    public static final String IsSuccessInsertPerformedOnDB = "IsSuccessInsert";

    //Last Backup Time Stamps
    public static final String LAST_CALLOGS_EXPORT_TIME = "LAST_CALLOGS_EXPORT_TIME";
    public static final String LAST_CONTACT_EXPORT_TIME = "LAST_CONTACT_EXPORT_TIME";
    public static final String LAST_CALENDAR_EXPORT_TIME = "LAST_CALENDAR_EXPORT_TIME";
    public static final String LAST_SMS_EXPORT_TIME = "LAST_SMS_EXPORT_TIME";

    /**
     * Should clear all preferences
     */
    public static void clearAllPreferences(Context mContext) {
        // Works on the default SharedPreferences file of the context directly, not through the
        // G9SharedPreferences wrapper the other methods use.
        SharedPreferences mPref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = mPref.edit();
        // clear() only marks every entry for removal in this editor, and nothing changes until the
        // edit is committed.
        mEditor.clear();
        // commit() writes synchronously on the calling thread and returns a success boolean, which
        // this method does not check.
        mEditor.commit();
    }

    /**
     * A new empty list is built on each call as the default, so a caller that changes a returned
     * default does not affect later reads.
     */
    public static ArrayList<String> getPermissionsCheckedList(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringArrayPreferences(LIST_PERMISSIONS_CHECKED, new ArrayList<String>());
    }

    public static void setPermissionsCheckedList(Context mContext, ArrayList<String> listPermissionsChecked) {
        G9SharedPreferences.getInstance(mContext).SetStringArrayPreferences(LIST_PERMISSIONS_CHECKED, listPermissionsChecked);
    }

    /**
     * Default is 0. Raising the counter takes a get followed by a set, so two callers doing this
     * at once can both write the same value.
     */
    public static int getPermissionReasonDialogCounter(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetIntPreferences(PERMISSIONS_REASON_DIALOG_COUNTER, 0);
    }

    public static void setPermissionReasonDialogCounter(Context mContext, int counter) {
        G9SharedPreferences.getInstance(mContext).SetIntPreferences(PERMISSIONS_REASON_DIALOG_COUNTER, counter);
    }

    public static void setNewDeviceDBDownloaded(Context mContext, boolean isDownloaded) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(DB_DOWNLOADED_FLAG, isDownloaded);
    }

    /**
     * Defaults to false, so a fresh install reads as "not downloaded" until
     * setNewDeviceDBDownloaded(true) is called.
     */
    public static boolean wasNewDeviceDBDownloaded(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(DB_DOWNLOADED_FLAG, false);
    }

    /**
     * This flag also gates getLastRestoreMachineGUID: while it is false, that method returns ""
     * whatever GUID is stored.
     */
    public static void setShouldResumeRestoreService(Context mContext, boolean shouldResume) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(SHOULD_RESUME_RESTORE, shouldResume);
    }

    public static boolean shouldResumeRestoreService(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(SHOULD_RESUME_RESTORE, false);
    }

    /**
     * Trace: with the flag false and a GUID stored, the early return gives "". With the flag true
     * and no GUID saved, the default "" is returned. A real GUID comes back only when the flag is
     * true and a value was set.
     */
    public static String getLastRestoreMachineGUID(Context mContext) {
        if (!shouldResumeRestoreService(mContext))
            return "";
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(LAST_RESTORE_GUID, "");
    }

    /**
     * Writes unconditionally. Clearing the resume flag hides the GUID from the getter but leaves
     * it in the store.
     */
    public static void setRestoreGUID(Context mContext, String guid) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(LAST_RESTORE_GUID, guid);
    }

    /**
     * Defaults to false until setRestoreTargetIsDownloadFolder records the target of a restore.
     */
    public static boolean wasLastRestoreTargetDownloadFolder(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(WAS_RESTORE_TARGET_DOWNLOAD, false);
    }

    public static void setRestoreTargetIsDownloadFolder(Context mContext, boolean IS_TARGET_DOWNLOAD) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(WAS_RESTORE_TARGET_DOWNLOAD, IS_TARGET_DOWNLOAD);
    }

    public static boolean shouldResumeRestoreWithProgressActivity(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(SHOULD_RESUME_RESTORE_WITH_ACTIVITY, false);
    }

    public static void setShouldResumeRestoreWithProgressActivity(Context mContext, boolean shouldResume) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(SHOULD_RESUME_RESTORE_WITH_ACTIVITY, shouldResume);
    }

    /**
     * The default is the clock reading at the moment of the call. If nothing was saved, now minus
     * this result is about 0 ms, not the full time since the epoch.
     */
    public static long getLastTimeAppOpened(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetLongPreferences(LASTTIME_APPOPENEDTIME, System.currentTimeMillis());
    }

    public static void setLastTimeAppOpened(Context mContext, long newTime) {
        G9SharedPreferences.getInstance(mContext).SetLongPreferences(LASTTIME_APPOPENEDTIME, newTime);
    }

    /**
     * Defaults to true, so the popup flag reads as "show" until setShouldShowAIPopup(false) is
     * stored.
     */
    public static boolean shouldShowAIPopup(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(SHOULD_SHOW_AI_POPUP, true);
    }

    public static void setShouldShowAIPopup(Context mContext, boolean shouldShow) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(SHOULD_SHOW_AI_POPUP, shouldShow);
    }

    public static void setTempEmail(Context mContext, String tempEmail) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(TEMP_EMAIL, tempEmail);
    }

    /**
     * Returns "" when no temporary email has been saved.
     */
    public static String getTempEmail(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(TEMP_EMAIL, "");
    }


    public static void setConnectedServicesList(Context mContext, ArrayList<String> connectedSeriviesList) {
        G9SharedPreferences.getInstance(mContext).SetStringArrayPreferences(CONNECTED_SERVICES_LIST, connectedSeriviesList);
    }

    /**
     * Like getPermissionsCheckedList, a fresh empty list is the default on each call.
     */
    public static ArrayList<String> getConnectedServicesList(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringArrayPreferences(CONNECTED_SERVICES_LIST, new ArrayList<String>());
    }

    public static void setFirstBackupFinished(Context mContext, boolean firstFinished) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(FIRST_BACKUP_FINISHED, firstFinished);
    }

    /**
     * Defaults to false until setFirstBackupFinished(true) is stored.
     */
    public static boolean isFirstBackupFinished(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(FIRST_BACKUP_FINISHED, false);
    }


    /**
     * Stored as an int despite the key's name. The getter defaults to 0.
     */
    public static void setAITabHighlightedStatus(Context mContext, int value) {
        G9SharedPreferences.getInstance(mContext).SetIntPreferences(IS_AI_TAB_HIGHLIGHTED, value);
    }

    public static int getAITabHighlightedStatus(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetIntPreferences(IS_AI_TAB_HIGHLIGHTED, 0);
    }


    /**
     * Defaults to true, so notifications count as enabled until the user turns them off.
     */
    public static boolean isNotificaitonsEnabled(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(Notification_Enabled, true);
    }

    public static void setNotificationsEnabled(Context mContext, boolean isEnabled) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(Notification_Enabled, isEnabled);
    }

    /**
     * Also defaults to true, independently of the general notifications key.
     */
    public static boolean isDailyGiftNotificaitonsEnabled(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(Daily_Gift_Notification_Enabled, true);
    }

    public static void setDialyGiftNotificationsEnabled(Context mContext, boolean isEnabled) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(Daily_Gift_Notification_Enabled, isEnabled);
    }

    /**
     * Defaults to false, so the tips dialog reads as never shown on a fresh install.
     */
    public static boolean wasTipsDialogShownOnce(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(ShowTipsDialogBool, false);
    }

    public static void setTipsDialogShownOnce(Context mContext, boolean isTipsDialogShownOnce) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(ShowTipsDialogBool, isTipsDialogShownOnce);
    }

    /**
     * Defaults to 2 when no page has been saved by setLastDashboardPageSelected.
     */
    public static int getLastDashboardPosition(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetIntPreferences(Dashboard_Selection_Flag, 0x02);
    }

    public static void setLastDashboardPageSelected(Context mContext, int lastSelection) {
        G9SharedPreferences.getInstance(mContext).SetIntPreferences(Dashboard_Selection_Flag, lastSelection);
    }

    public static void setLogsEnabled(Context mContext, boolean sclogsEnabled) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(enableDebugLogs, sclogsEnabled);
    }

    /**
     * Defaults to false, so debug logging is off until setLogsEnabled(true).
     */
    public static boolean areLogsEnabled(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(enableDebugLogs, false);
    }

    /**
     * Defaults to false.
     */
    public static boolean shouldForceSyncInfo(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(Force_Sync_Account, false);
    }

    public static void setShouldForceSyncInfo(Context mContext, boolean shouldSync) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(Force_Sync_Account, shouldSync);
    }

    /**
     * Defaults to 0. A check such as now minus this value exceeding some interval therefore passes
     * on first use, since the difference is the whole time since the epoch.
     */
    public static long getLastTimeAlmostFullWasShown(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetLongPreferences(ALMOST_FULL_LAST_SHOWN, 0);
    }

    public static void setLastTimeAlmostFullWasShown(Context mContext, long newTime) {
        G9SharedPreferences.getInstance(mContext).SetLongPreferences(ALMOST_FULL_LAST_SHOWN, newTime);
    }

    /**
     * Defaults to false.
     */
    public static boolean isThereFilesPendingShare(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(PENDING_SHARE_KEY, false);
    }

    public static void setIsThereFilesPendingShare(Context mContext, boolean isTherependingShare) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(PENDING_SHARE_KEY, isTherependingShare);
    }

    /**
     * Unlike the other "was" flags here, this one defaults to true until
     * setFirstLunchPossibleFaces stores a value.
     */
    public static boolean wasFirstLunchPossibleFaces(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(FIRST_LUNCH_POSSIBLE_FACES, true);
    }

    public static void setFirstLunchPossibleFaces(Context mContext, boolean FirstLunchPossibleFaces) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(FIRST_LUNCH_POSSIBLE_FACES, FirstLunchPossibleFaces);
    }

    /**
     * Reads FACES_INTRO_VIEW, default false.
     */
    public static boolean wasIntroViewShown(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(FACES_INTRO_VIEW, false);
    }

    /**
     * The parameter FirstLunchPossibleFaces is the value written to FACES_INTRO_VIEW, not to
     * FIRST_LUNCH_POSSIBLE_FACES.
     */
    public static void setIntroViewShown(Context mContext, boolean FirstLunchPossibleFaces) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(FACES_INTRO_VIEW, FirstLunchPossibleFaces);
    }


    //New Photo Tag Intro
    public static boolean wasTagsIntroShown(Context mContext) {
        // Uses its own TAGS_INTRO_VIEW key, so it is tracked apart from the faces intro flag.
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(TAGS_INTRO_VIEW, false);
    }

    public static void setTagsIntroShown(Context mContext, boolean FirstLunchPossibleFaces) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(TAGS_INTRO_VIEW, FirstLunchPossibleFaces);
    }


    /**
     * True only when a positive timestamp was stored and less than 86,400,000 ms (24 h) have
     * passed since it. Example: a gift stored one hour ago gives 3,600,000 < 86,400,000, so true.
     * One stored 25 hours ago gives 90,000,000, so false.
     */
    public static boolean wasDailyGiftRequested(Context mContext) {

        // Default 0 stands for "never requested" and fails the positive check below.
        long lastTime = G9SharedPreferences.getInstance(mContext).GetLongPreferences(LAST_TIME_DAILY_GIFT_REQUEST, 0);

        // A stored time later than the current clock gives a negative difference, which is below
        // the limit and so returns true.
        if (lastTime > 0) {
            // requested within the last 24 hours
            if ((System.currentTimeMillis() - lastTime) < 86400000L)
                return true;
        }
        // Reached when nothing was stored or at least 24 hours have passed.
        return false;
    }

    /**
     * Returns the raw stored time, 0 if unset, with no 24-hour check.
     */
    public static long getLastTimeGiftRequested(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetLongPreferences(LAST_TIME_DAILY_GIFT_REQUEST, 0);
    }

    /**
     * The value written here is what wasDailyGiftRequested compares against
     * System.currentTimeMillis(), so it should be in the same milliseconds-since-epoch scale.
     */
    public static void setLastTimeDailyGiftRequest(Context mContext, long time) {
        G9SharedPreferences.getInstance(mContext).SetLongPreferences(LAST_TIME_DAILY_GIFT_REQUEST, time);
    }


    /**
     * Defaults to false. setshouldRefreshDashboard raises the flag and whoever acts on it is
     * expected to reset it.
     */
    public static boolean shouldRefreshDashboard(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(SHOULD_REFRESH_DASHBOARD, false);
    }

    public static void setshouldRefreshDashboard(Context mContext, boolean shouldRefresh) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(SHOULD_REFRESH_DASHBOARD, shouldRefresh);
    }

    /**
     * Defaults to 0, and the setter stores the count as given.
     */
    public static int getProcessingFilesCount(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetIntPreferences(PROCESSING_FILES_COUNT, 0);
    }

    public static void setProcessingFilesCount(Context mContext, int value) {
        G9SharedPreferences.getInstance(mContext).SetIntPreferences(PROCESSING_FILES_COUNT, value);
    }

    /**
     * Defaults to false.
     */
    public static boolean getCheckPermissionOnDashboard(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(CHECK_PERMISSIONS_ONDASHBOARD, false);
    }

    public static void setCheckPermissionOnDashboard(Context mContext, boolean value) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(CHECK_PERMISSIONS_ONDASHBOARD, value);
    }

    /**
     * Defaults to false, so the message is not suppressed until setHuaweiDontShowAgain(true).
     */
    public static boolean getIsHuaweiDontShowAgain(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(HUAWEI_DONT_SHOW_AGAIN, false);
    }

    public static void setHuaweiDontShowAgain(Context mContext, boolean value) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(HUAWEI_DONT_SHOW_AGAIN, value);
    }

    /**
     * Kept under a separate key from the "don't show again" choice, defaulting to false.
     */
    public static boolean getIsHuaweiMsgShowed(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(HUAWEI_MSG_SHOWED, false);
    }

    public static void setHuaweiMsgShowed(Context mContext, boolean value) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(HUAWEI_MSG_SHOWED, value);
    }

    /**
     * Stored as given. getUniversalAppName returns "" until set.
     */
    public static void setUniversalAppName(Context mContext, String name) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(Universal_App_Name, name);
    }

    public static String getUniversalAppName(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(Universal_App_Name, "");
    }

    /**
     * Paired with getAppSupportEmail, which defaults to "".
     */
    public static void setAppSupportEmail(Context mContext, String name) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(AppSupportEmail, name);
    }

    public static String getAppSupportEmail(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(AppSupportEmail, "");
    }

    /**
     * Paired with getCompanyName, which defaults to "".
     */
    public static void setCompanyName(Context mContext, String name) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(AppCompanyName, name);
    }

    public static String getCompanyName(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(AppCompanyName, "");
    }

    public static void setLastServiceConnectedDate(Context mContext, long time) {
        G9SharedPreferences.getInstance(mContext).SetLongPreferences(lastServiceConnectedDate, time);
    }

    /**
     * Defaults to 0 when no connection time was saved.
     */
    public static long getLastServiceConnectedDate(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetLongPreferences(lastServiceConnectedDate, 0);
    }

    /**
     * Defaults to -1 rather than 0 when no timeout has been saved.
     */
    public static long getLockTimerTimeout(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetLongPreferences(LOCK_TIMEOUT, -1);
    }

    public static void setLockTimerTimeout(Context mContext, long value) {
        G9SharedPreferences.getInstance(mContext).SetLongPreferences(LOCK_TIMEOUT, value);
    }

    /**
     * The key comes from the caller and shares one namespace with every other key here. Passing
     * GUID_KEY, for example, would read the GUID.
     */
    public static String getTreePathURI(Context mContext, String treePathId) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(treePathId, "");
    }

    /**
     * Writes under the caller's key, so a key matching another constant overwrites that entry.
     */
    public static void setTreePathURI(Context mContext, String treePathId, String value) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(treePathId, value);
    }

    /**
     * Stored under "guid". getGUID returns "" until this is called.
     */
    public static void setGUID(Context mContext, String guid) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(GUID_KEY, guid);
    }

    public static String getGUID(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(GUID_KEY, "");
    }

    /**
     * Saves the string as passed under the public PASSWORD key. getPassword returns "" when unset.
     */
    public static void setPassword(Context mContext, String pass) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(PASSWORD, pass);
    }

    public static String getPassword(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(PASSWORD, "");
    }

    /**
     * Stored under the public DEVICE_ID key. getDeviceID returns "" when unset.
     */
    public static void setDeviceID(Context mContext, String deviceID) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(DEVICE_ID, deviceID);
    }

    public static String getDeviceID(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(DEVICE_ID, "");
    }

    /**
     * Stored as a plain string. getExternalSDCardURI returns "" when nothing was saved.
     */
    public static void setExternalSDCardURI(Context mContext, String uri) {
        G9SharedPreferences.getInstance(mContext).SetStringPreferences(ExSDCardURI, uri);
    }

    public static String getExternalSDCardURI(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetStringPreferences(ExSDCardURI, "");
    }

    /**
     * Defaults to false, paired with setShouldRefreshHidden.
     */
    public static boolean shouldRefreshHidden(Context mContext) {
        return G9SharedPreferences.getInstance(mContext).GetBooleanPreferences(SHOULD_REFRESH_HIDDEN, false);
    }

    public static void setShouldRefreshHidden(Context mContext, boolean value) {
        G9SharedPreferences.getInstance(mContext).setBooleanPreferences(SHOULD_REFRESH_HIDDEN, value);
    }
}
