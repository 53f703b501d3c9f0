/*
 * Shared base for the app's screens. onCreate builds per-activity helpers and process-wide
 * objects, and onResume and onPause drive the app lock. Static flags such as
 * shouldActivateLockPattern, AppWentToBackground and returningFromShare are shared by every
 * activity, and onResume reads them to decide whether to open ConfirmPatternActivity. onPause
 * starts the external lock timer, which the next onResume cancels. Subclasses also get helpers for
 * toolbars, toasts, analytics, progress and hide/unhide dialogs, plus a ShowDialog family that
 * waits for a resumed state. Activity and permission results go by request code to the purchase
 * helper or utility objects first, then to the superclass.
 */
package com.obrono.gallery.glock;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.gallery.CustomView.HideUnhideDialog;
import com.obrono.gallery.Entity.CustomDialog;
import com.obrono.gallery.Entity.CustomProgressDialog;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Entity.UIBroadcastReceiver;
import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.HideUnHideService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.LockPattern.ConfirmPatternActivity;
import com.obrono.gallery.LockedDirs.GLockHiddenDirs;
import com.obrono.gallery.Managers.DatabaseProvider;
import com.obrono.gallery.Managers.ExternalLockTimerManager;
import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Managers.LockTimerManager;
import com.obrono.gallery.Managers.ShareIntentHandler;
import com.obrono.gallery.Managers.TagsDBHandler;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.DocumentPikerUtil;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.GaTracker;
import com.obrono.gallery.Utility.LocalMediaDBHandler;
import com.obrono.gallery.Utility.MPermissions;
import com.obrono.gallery.Utility.PermissionUtil;
import com.obrono.gallery.subscribtion.PurchaseCheck;
import com.obrono.glock.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.listeners.onDialogListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Abstract, so only subclasses run; implementing the permission-result callback lets
 * onRequestPermissionsResult below receive results of ActivityCompat requests and route them by
 * request code.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int CODE_READ_STORAGE_PERMISSION = 32;
    public static final int CODE_WRITE_STORAGE_PERMISSION = 16;
    public static final int CODE_CONTACTS_PERMISSION = 8;
    public static final int CODE_PHONE_PERMISSION =64 ;


    protected static final int NO_THEME = -1;
    public static boolean returningFromInternalCall = false;
    /**
     * When true, user interaction and pausing leave the lock timer untouched
     */
    public static boolean shouldTimerBeDisabled = false;

    public static boolean isHideUnhideProcessRunningInBackground = false;
    /**
     * When true, onResume shows the confirm pattern screen
     */
    public static boolean shouldActivateLockPattern = false;
    public static boolean isForgotPatternMode = false;
    public static boolean returningFromShare = false;
    /**
     * Set just before an external chooser is launched, together with
     * MyApplication.systemTimeWhenAppWentToBackground; onResume reads both to time the absence and
     * then always clears this flag.
     */
    public static boolean AppWentToBackground = false;
    /**
     * Set only by the instance handleSharedIntent when a SEND or SEND_MULTIPLE intent with a type
     * arrives; the static variant leaves it untouched.
     */
    public static boolean AppRanFromShare = false;

    public static HashMap<String, FileInfo> mSharedFilesToHideUnhide;
    public static HashMap<String, GLockHiddenDirs> gLockHiddenDirsMap;
    /**
     * Static, so one instance outlives single activities; it is created by whichever activity
     * first reaches onCreate, using that activity's context and preferences.
     */
    public static ExternalLockTimerManager externalLockTimerManager;
    /**
     * Raised whenever an image or video share is handed to ShareIntentHandler, by either
     * handleSharedIntent variant.
     */
    public static boolean comingVIAShareEncryptOption = false;
    public static boolean shouldMovetoBackground = false;
    public static DialogFragment mDialogFragment;

    /**
     * Filled from G9Utility and GSUtilities at the end of onCreate; bIsTablet is read again by
     * setPortraitOrientationForNotTablet to decide the orientation lock.
     */
    public boolean bIsTablet, bIsSmallScreen, bIsNormalScreen, bIsLargeScreen, isRightToLeft;

    public BroadcastReceiver mDialogUpdateReceiver;
    public MyApplication mApplication;
    public G9Utility mUtility;
    public G9SharedPreferences mSharedPreferences;
    /**
     * An instance of the Purchase Class to handle the In-App Purchase
     */
    public PurchaseCheck mCheck;
    public DatabaseProvider mDatabaseProvider;
    public PermissionUtil mPermissionUtil;
    public GaTracker mTracker;
    public int mCurrentPosition;
    /**
     * Set to true in onResume just before the pattern screen is launched, so subclasses can tell
     * that their saved position should be dropped.
     */
    public boolean mResetPosition;
    public LayoutInflater mInflater;
    public DataStorage mDataStorage;
    public LocalMediaDBHandler mLocalMediaDBHandler;
    public TagsDBHandler mTagsDBHandler;
    public ImageLoader mImageLoader;
    public DisplayImageOptions mDisplayImageOptions;
    /**
     * Read by editMediaFile (through getFileUri) and UseImageAs (through getFilePath), so it must
     * be set before either runs.
     */
    public FileInfo mCurrentFileInfo;
    /**
     * Points at this activity from the start of onCreate; every helper below is built from it, so
     * it is null before onCreate.
     */
    public BaseActivity mContext;
    protected HideUnHideManager mHideUnhideManager;
    /**
     * The default shared preferences, loaded in onCreate next to the app's own G9SharedPreferences
     * wrapper.
     */
    SharedPreferences lockSharedPreference;
    public CustomProgressDialog pdLoadingView;
    public Toolbar mBottomToolbar;
    /**
     * Captured from getIntent in each onResume and read by the instance handleSharedIntent, so it
     * is null until the first resume.
     */
    Intent intent;
    /**
     * Built lazily by updateHideUnhideProgrss and then reused for all later progress updates.
     */
    HideUnhideDialog mHUHDialog;
    ProgressDialog mProgressDialog;
    public static final int REQUEST_CODE_LOCK = 981;
    public static final int REQUEST_CODE_CONFIRM_PATTERN = 1214;
    public static final int REQ_CREATE_PATTERN = 1;
    public static final int REQ_ENTER_PATTERN = 2;
    public static final int REQ_CHANGE_SECURITY_QUESTION = 2;
    public static final int WELCOME_ACTIVITY_REQ_CODE = 3;
    /**
     * The activity that most recently ran onCreate; the static handleSharedIntent uses it to show
     * toasts, finish and build ShareIntentHandler.
     */
    public static BaseActivity staticContextReference;
    /**
     * Empty until onCreate stores GSUtilities.getSdcardPath().
     */
    protected String mSdCardPath = "";
    /**
     * This Fragment is used to show dialogs ShowDialog() method
     */
    private DialogFragment dialogFragment;
    /**
     * Static, but replaced by each activity's onCreate, so it always belongs to the latest created
     * activity.
     */
    public static MPermissions mPermissions;
    public DocumentPikerUtil documentPikerUtil;

    /**
     * Format for progress counters, e.g. String.format(FILE_PROGRESS_COUNT, 3, 10) gives "(3/10)".
     */
    protected final String FILE_PROGRESS_COUNT = "(%d/%d)";

    /**
     * Removes the progress dialog and shows an error dialog for the received error code.
     * A Boolean in msg.obj tells whether the activity closes when OK is pressed.
     */
    protected Handler hBaseActivity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch for every message, so the loading dialog is removed even for
            // codes the switch ignores.
            vRemoveProgressDialog();
            boolean closeRequested = false;
            // A missing or non-Boolean obj leaves closeRequested false, so OK then only dismisses
            // the dialog and the activity stays.
            if (msg.obj != null && msg.obj instanceof Boolean) {
                closeRequested = (Boolean) msg.obj;
            }
            // Copied into a final local because the anonymous click listener can only capture
            // effectively final values, and closeRequested is reassigned above.
            final boolean closeActivity = closeRequested;
            CustomDialog errorDialog = new CustomDialog(mContext);
            errorDialog.setIcon(android.R.drawable.ic_dialog_info);
            errorDialog.setPositiveButton(R.string.general_OK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeActivity) {
                        finish();
                    }
                }
            });
            // Each listed code picks a title and message pair. Grouped cases share text: 101 and
            // 102 both show the general title with "(101)", and 1000 and 1001 both show "(1001)".
            // Codes not listed fall to default and show no dialog.
            switch (msg.what) {
                case -1002:
                    errorDialog.setTitle(getString(R.string.subscriptions_not_supported_title));
                    errorDialog.setMessage(R.string.subscriptions_not_supported_message);
                    errorDialog.show();
                    break;
                case -1001:
                    errorDialog.setTitle(getString(R.string.cannot_connect_title));
                    errorDialog.setMessage(R.string.cannot_connect_message);
                    errorDialog.show();
                    break;
                case 100:
                    errorDialog.setTitle(getString(R.string.error_NetworkErorrTitle));
                    errorDialog.setMessage(R.string.error_NetworkErorrDescription);
                    errorDialog.show();
                    break;
                case 101:
                case 102:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (101)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1000:
                case 1001:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1001)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1002:
                    errorDialog.setTitle(getString(R.string.error_InvalidEmailTitle));
                    errorDialog.setMessage(R.string.error_InvalidEmailDescription);
                    errorDialog.show();
                    break;
                case 1003:
                    errorDialog.setTitle(getString(R.string.error_InvalidPasswordTitle));
                    errorDialog.setMessage(R.string.error_InvalidPasswordDescription);
                    errorDialog.show();
                    break;
                case 1004:
                    errorDialog.setTitle(getString(R.string.error_UsedEmailTitle));
                    errorDialog.setMessage(R.string.error_UsedEmailDescription);
                    errorDialog.show();
                    break;
                case 1005:
                    errorDialog.setTitle(getString(R.string.error_PlanErrorTitle));
                    errorDialog.setMessage(R.string.error_PlanErrorDescription);
                    errorDialog.show();
                    break;
                case 1007:
                    errorDialog.setTitle(getString(R.string.error_InsertUserErrorTitle));
                    errorDialog.setMessage(R.string.error_InsertUserErrorDescription);
                    errorDialog.show();
                    break;
                case 1009:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1009)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1010:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1010)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1011:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1011)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1012:
                    errorDialog.setMessage(R.string.error_AuthnticationFiled);
                    errorDialog.setTitle(getString(R.string.error_AuthnticationFiledTitle));
                    errorDialog.show();
                    break;
                case 1013:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1013)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1014:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1014)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1015:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1015)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1016:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1016)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1017:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1017)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1018:
                    errorDialog.setTitle(getString(R.string.error_GeneralErorrTitle) + " (1018)");
                    errorDialog.setMessage(R.string.error_GeneralErorrDescription);
                    errorDialog.show();
                    break;
                case 1020:
                    errorDialog.setTitle(getString(R.string.Notification_ForceUpdate_Title));
                    errorDialog.setMessage(R.string.Notification_ForceUpdate_msg);
                    errorDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because G9Utility, PermissionUtil, HideUnHideManager and the other
        // helpers below are all constructed from mContext.
        mContext = this;
        mUtility = G9Utility.getInstance(mContext);
        mPermissionUtil = new PermissionUtil(mContext);
        mHideUnhideManager =new HideUnHideManager(mContext);
        // Every newly created activity raises the lock request; onResume may lower it again for a
        // first run or a return from sharing.
        shouldActivateLockPattern = true;
        staticContextReference = mContext;
        mPermissions = new MPermissions(this);

        documentPikerUtil=new DocumentPikerUtil(mContext);
        // The marker file under the first storage path is created only when storage permission is
        // granted. createNewFile leaves an existing file as it is, and an IOException is only
        // printed.
        if (mPermissions.storagePermissionGranted()) {
        File shareIsNotEnabledForThisBuild = new File(GSUtilities.getStoragePaths().get(0) + "/G Cloud/disabled.glock");
        try {
            shareIsNotEnabledForThisBuild.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }}
        lockSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        mApplication = (MyApplication) getApplication();
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mDatabaseProvider = DatabaseProvider.getInstance(mContext);
        mTracker = new GaTracker(mContext);
        mLocalMediaDBHandler = new LocalMediaDBHandler(mContext);
        mTagsDBHandler = new TagsDBHandler(mContext);
        mDataStorage = DataStorage.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);

        // Placed after mUtility is assigned, because the orientation check asks it whether the
        // device is a tablet.
        setPortraitOrientationForNotTablet();
        mCheck = new PurchaseCheck(mContext);

        // Guarded because the field is static: later activities reuse the first instance instead
        // of creating a new one.
        if (externalLockTimerManager == null) {
            externalLockTimerManager = new ExternalLockTimerManager(mContext, mSharedPreferences);
        }

        isRightToLeft = GSUtilities.isArabicOrHebrewLanguage();
        bIsTablet = mUtility.bIsTablet();
        bIsSmallScreen = mUtility.isSmallScreen();
        bIsNormalScreen = mUtility.isNormalScreen();
        bIsLargeScreen = mUtility.isLargeScreen();
        mSdCardPath = GSUtilities.getSdcardPath();
    }

    /**
     * sets up actionbar with custum bottom toolbar in it
     */
    protected void setUpBottomToolbar() {
        mBottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom_actionbar);
        // Makes the bottom bar the support action bar, replacing any toolbar bound earlier through
        // addToolbar, so action bar calls such as the title setting below act on it.
        setSupportActionBar(mBottomToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mBottomToolbar.setTitleTextColor(getResources().getColor(R.color.myPrimaryTextColor));
    }
    public boolean isToolbarShown() {
        // isToolbarShow starts true.
        return isToolbarShow;
    }

    /**
     * Hands the current file's Uri to an external editor chooser. Marking AppWentToBackground with
     * a timestamp lets onResume, on return, check whether 60 seconds have passed and the pattern
     * screen is due.
     */
    private void editMediaFile() {
        Uri fileUri = mCurrentFileInfo.getFileUri();
        Intent editIntent = new Intent(Intent.ACTION_EDIT);
        editIntent.setDataAndType(fileUri, "image/*");
        AppWentToBackground = true;
        MyApplication.systemTimeWhenAppWentToBackground = System.currentTimeMillis();
        mContext.startActivity(Intent.createChooser(editIntent, null));
    }

    /**
     * Method hide and encrypt
     */
    private void HideAndEncrypt(){
        /**
         * You should not hide or encrypt when restore service or delete service is running
         */
        if (GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName()) ||
                GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
            Toast.makeText(mContext, R.string.please_wait_restore_completed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike editMediaFile, builds the Uri from the file path, then offers ACTION_ATTACH_DATA in a
     * chooser titled "use as". It records the same background timestamp, so the return is timed by
     * onResume.
     */
    private void UseImageAs() {
        File imageFile = new File(mCurrentFileInfo.getFilePath());
        Uri fileUri = Uri.fromFile(imageFile);
        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        attachIntent.setDataAndType(fileUri, "image/*");
        AppWentToBackground = true;
        MyApplication.systemTimeWhenAppWentToBackground = System.currentTimeMillis();
        mContext.startActivity(Intent.createChooser(attachIntent, getString(R.string.use_as)));
    }

    private void shareMediaFile(FileInfo fileInfo) {
    }

    protected void setPortraitOrientationForNotTablet() {
        // Phones are locked to portrait; on tablets the requested orientation is left unchanged.
        if (!mUtility.bIsTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showToast(int messageId) {
        showToast(getString(messageId));
    }

    public void showToast(int messageId, boolean shortLength) {
        showToast(getString(messageId), shortLength);
    }

    public void showToast(String message) {
        // The plain String form defaults to the short toast duration; the overload with a boolean
        // picks long when it is false.
        showToast(message, true);
    }

    public void showToast(String message, boolean shortLength) {
        Toast.makeText(mContext, message,
                shortLength ? android.widget.Toast.LENGTH_SHORT : android.widget.Toast.LENGTH_LONG).show();
    }

    private String mScreenName;

    public void startTrackEvent(int actionResourceId) {
        startTrackEvent(getString(actionResourceId));
    }

    public void startTrackEvent(String action) {
        // Logs a button press under mScreenName; the overloads with a boolean log a setting's
        // checked state through SettingsChecked instead.
        mTracker.ButtonPressed(mScreenName, action);
    }

    public void startTrackEvent(int actionResourceId, boolean checkedValue) {
        startTrackEvent(getString(actionResourceId), checkedValue);
    }

    public void startTrackEvent(String action, boolean checkedValue) {
        mTracker.SettingsChecked(mScreenName, action, checkedValue);
    }

    public void startTrack(int screenNameRId) {
        startTrack(getString(screenNameRId));
    }

    public void startTrack(String screenName) {
        // Goes through mContext, which is this activity, so it uses this activity's own mTracker.
        mContext.mTracker.StartScreen(screenName);
    }

    public CustomProgressDialog vShowProgressDialog(String sMessage, boolean bIsRemovable) {
        // Each call builds a new dialog and overwrites pdLoadingView, so vRemoveProgressDialog
        // dismisses only the most recent one; bIsRemovable decides whether the back key can cancel
        // it.
        pdLoadingView = new CustomProgressDialog(mContext);
        pdLoadingView.setMessage(sMessage);
        pdLoadingView.setCancelable(bIsRemovable);
        pdLoadingView.show();
        return pdLoadingView;
    }

    public void vRemoveProgressDialog() {
        if (pdLoadingView != null)
            pdLoadingView.dismiss();
    }

    public HideUnHideManager getHideUnhideManager() {
        return mHideUnhideManager;
    }
    /**
     * These three hooks have empty bodies here; subclasses override them to react to hide/unhide
     * progress and per-item results.
     */
    public void onHideUnhideFinished(Intent progressIntent) {

    }

    public void onItemUnhidden(String filePath) {

    }

    public void onItemHidden(String filePath) {

    }

    @Override
    public void onUserInteraction() {
        // Every touch or key event restarts the in-app lock countdown, unless
        // shouldTimerBeDisabled is set; then the timer is left as it is.
        if (!shouldTimerBeDisabled) {
            LockTimerManager.getInstance(mContext).resetTimer();
            Log.i("UserInteractionLogs", "User Performed a touch");
        }
    }

    private boolean isToolbarShow = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt if missing, because the permission recheck below and onRequestPermissionsResult
        // both call into it.
        if (mPermissionUtil ==null){
            mPermissionUtil = new PermissionUtil(mContext);}
        // Links the shared broadcast receiver to the visible activity; onPause removes the link,
        // so UI updates reach only the resumed screen.
        UIBroadcastReceiver.getInstance(mContext).withActivity(this);
        if (mImageLoader == null) {
            mImageLoader = mUtility.getImageLoader();
        }
        if (mDisplayImageOptions == null) {
            // Built once per activity: caching in memory and on disc, exact stretched scaling and
            // 32-bit ARGB_8888 bitmaps.
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        }
        mImageLoader.resume();

        // Stored for handleSharedIntent, which reads this field rather than calling getIntent
        // itself.
        this.intent = getIntent();

        // A return from sharing uses up the flag and skips the lock for this one resume.
        if (returningFromShare) {
            returningFromShare = false;
            shouldActivateLockPattern = false;
        }
        // Example: the app leaves at t=0 and resumes at 90 s, so 90000 is at least 60000 and the
        // lock is requested. At 30 s the flag keeps its earlier value, for example true from
        // onCreate.
        long timePassedSinceAppIdle = System.currentTimeMillis() - MyApplication.systemTimeWhenAppWentToBackground;
        if (AppWentToBackground && timePassedSinceAppIdle >= 60 * 1000) {
            shouldActivateLockPattern = true;
        }
        // A missing preference counts as a first run because the default is true; this suppresses
        // both the lock and the share flag.
        if (mSharedPreferences.GetBooleanPreferences("AppFirstTimeRun", true)) {
            returningFromShare = false;
            shouldActivateLockPattern = false;
        }

        // Cleared so the same background timestamp cannot trigger the lock again on later resumes.
        AppWentToBackground = false;

        // DoNotShowLockPatternOnReturn only ever suppresses one resume: whenever the pattern
        // screen is not launched, the else branch resets it.
        if (shouldActivateLockPattern && !MyApplication.DoNotShowLockPatternOnReturn) {
            mContext.mResetPosition = true;
            Intent mConfirmPatternLockIntent = new Intent(mContext, ConfirmPatternActivity.class);
            mConfirmPatternLockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mConfirmPatternLockIntent);
        } else {
            // Reset the value to false
            MyApplication.DoNotShowLockPatternOnReturn = false;
        }

        // Stops the external timer that onPause started, then restarts the in-app countdown from
        // zero.
        externalLockTimerManager.cancelTimer();
        LockTimerManager.getInstance(mContext).resetTimer();

        // The ShowDialog polling thread reads this flag to release any dialog it is holding back.
        mIsResumed = true;
        // A request made through setCheckPermissions is honoured on one resume and then cleared.
        if(checkPermissions) {
            mPermissionUtil.reCheckPermissions();
            checkPermissions=false;
        }
        // WebView timers are process-wide, so resuming them through a new WebView restarts them
        // for every WebView in the app; onPause pauses them the same way.
        WebView webView=new WebView(this);
        webView.resumeTimers();
    }

    private Toolbar toolbar;

    public Toolbar getToolBar() {
        // Null until addToolbar has been called; setUpBottomToolbar does not set this field.
        return toolbar;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIBroadcastReceiver.getInstance(mContext).removeLinkWithThisActivity();
        // While shouldTimerBeDisabled is set, the in-app timer is not cancelled and keeps running
        // through the pause.
        if (!shouldTimerBeDisabled) {
            LockTimerManager.getInstance(mContext).cancelTimer();
        }
        // The next onResume cancels the external timer, so it runs out only when the app is left.
        externalLockTimerManager.startTimer();
        // From here on, ShowDialog threads keep waiting until the next onResume.
        mIsResumed = false;
        WebView webView=new WebView(this);
        webView.pauseTimers();
    }


    /**
     * To Check if there is a fragment with
     * this name already shown or not
     *
     * @return the shown hide/unhide dialog fragment, or null
     */
    protected DialogFragment getHideUnhideDialogFragment() {
        // Looks the fragment up by the "HideUnHideDialog" tag in the support fragment manager,
        // returning null when no fragment with that tag exists.
        return (DialogFragment) getSupportFragmentManager().findFragmentByTag("HideUnHideDialog");
    }

    public boolean equalLists(ArrayList<String> list, ArrayList<String> newList) {

        // Two nulls count as equal; one null or a size difference counts as unequal. Otherwise
        // both lists are sorted and compared element by element, so [b, a] equals [a, b].
        if (list == null && newList == null) return true;
        if ((list == null && newList != null) || (list != null && newList == null) || (list.size() != newList.size()))
            return false;

        //sort both lists in place
        ArrayList<String> m = list;
        // m and n refer to the caller's own lists, so both arguments come back sorted.
        ArrayList<String> n = newList;

        Collections.sort(m);
        Collections.sort(n);

        return m.equals(n);

    }

    public void handleSharedIntent() {
        // Reads the intent field stored by onResume, so it must be called after the first resume.
        String action = intent.getAction();
        String type = intent.getType();
        ShareIntentHandler shareIntentHandler = new ShareIntentHandler(mContext);
        // An intent carrying the fromGlock extra is refused with a toast, and the activity
        // finishes.
        if(intent.hasExtra("fromGlock")){
            showToast(getString(R.string.cannot_share_to_glock_from_glock));
            finish();
        }else if (Intent.ACTION_SEND.equals(action) && type != null) {
            AppRanFromShare = true;
            // Only image/ and video/ MIME types reach ShareIntentHandler; other types still set
            // AppRanFromShare but are not processed.
            if (type.startsWith("image/") || type.startsWith("video/")) {
                comingVIAShareEncryptOption = true;
                shareIntentHandler.handleSentFile(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            AppRanFromShare = true;
            if (type.startsWith("image/") || type.startsWith("video/")) {
                comingVIAShareEncryptOption = true;
                shareIntentHandler.handleSentMultipleFiles(intent);
            }
        }
    }

    private boolean checkPermissions= false ;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets any ShowDialog polling thread exit at its next 100 ms check instead of waiting for
        // a resume.
        mIsDestroyed = true;

    }

    public static void minimizeApp(Context context) {
        // Raises the lock flag before going to the home screen, so the next resume shows the
        // pattern screen unless first-run or share handling clears the flag. NEW_TASK is needed
        // because context may not be an activity.
        shouldActivateLockPattern = true;
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }

    public void closeAds()
    {
        // Adds a bullet span in front of four text lines of the remove-ads layout and shows them
        // in a SimpleDialog. The dialog's positive action asks mCheck to purchase an item of type
        // inapp.
        View ratingView = mContext.getLayoutInflater().inflate(R.layout.dialog_remove_ads, null);
        TextView txtText2 = (TextView) ratingView.findViewById(R.id.txtText2);
        TextView txtText3 = (TextView) ratingView.findViewById(R.id.txtText3);
        TextView txtText6 = (TextView) ratingView.findViewById(R.id.txtText6);
        TextView txtText7 = (TextView) ratingView.findViewById(R.id.txtText7);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(GSUtilities.getBulletSp(mContext)).append(txtText2.getText());
        txtText2.setText(sb);
        // Cleared after each setText, so each line gets only its own bullet and text and not the
        // previous lines.
        sb.clear();
        sb.append(GSUtilities.getBulletSp(mContext)).append(txtText3.getText());
        txtText3.setText(sb);
        sb.clear();
        sb.append(GSUtilities.getBulletSp(mContext)).append(txtText6.getText());
        txtText6.setText(sb);
        sb.clear();
        sb.append(GSUtilities.getBulletSp(mContext)).append(txtText7.getText());
        txtText7.setText(sb);

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                new PurchaseCheck(BaseActivity.this.mContext);
                String renewItem = "com.obrono.glock.removeads.others.1";
                if (!GSUtilities.isNullOrEmpty(renewItem))
                    BaseActivity.this.mCheck.PurchaseItem(BaseActivity.this, renewItem, "inapp");
            }
        };

        builder.contentView(ratingView)
                .title(mContext.getString(R.string.dialog_title_remove_ads))
                .positiveAction(mContext.getString(R.string.dialog_positive_button_remove_ads));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Passing a null tag means getHideUnhideDialogFragment and other tag lookups will not find
        // this dialog.
        fragment.show(getSupportFragmentManager(), null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The purchase helper sees every result first. Only results it does not consume are routed
        // further: request 685 goes to documentPikerUtil, and anything else goes to the
        // superclass, which passes it on to fragments.
        if (!(mCheck.mHelper != null && mCheck.mHelper.handleActivityResult(requestCode, resultCode, data))){
          if (requestCode==685) {
              documentPikerUtil.onActivityResult(mContext,resultCode,data);
          }else {
              super.onActivityResult(requestCode, resultCode, data);
          }
        }

    }

    /* used form public receiver as we need to work with the current context */
    public static void handleSharedIntent(Intent shareIntent) {
        // Works on staticContextReference, the most recently created activity, rather than this.
        // Unlike the instance method, it does not set AppRanFromShare.
        String action = shareIntent.getAction();
        String type = shareIntent.getType();
        ShareIntentHandler shareIntentHandler = new ShareIntentHandler(staticContextReference);
        if(shareIntent.hasExtra("fromGlock")){
            Toast.makeText(staticContextReference, R.string.cannot_share_from_glock_to_glock, Toast.LENGTH_LONG).show();
            staticContextReference.finish();
        }else if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/") || type.startsWith("video/")) {
                comingVIAShareEncryptOption = true;
                shareIntentHandler.handleSentFile(shareIntent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/") || type.startsWith("video/")) {
                comingVIAShareEncryptOption = true;
                shareIntentHandler.handleSentMultipleFiles(shareIntent);
            }
        }
    }

    /* used to disable or enableLockPattern OnContextTap */
    public void cancelTimer() {
        // Thin wrappers around the shared LockTimerManager, so callers can stop and restart the
        // in-app lock countdown around actions that should not lock.
        LockTimerManager.getInstance(mContext).cancelTimer();
    }

    public void startTimer() {
        LockTimerManager.getInstance(mContext).startTimer();
    }

    @Override
    public int checkSelfPermission(@NonNull String permission) {
        return super.checkSelfPermission(permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 5000 goes to PermissionUtil; every other code is passed to the
        // superclass.
        if (requestCode == 5000) {
            mPermissionUtil.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn, onDialogListener dialogListener) {
        // Each short overload fills the gaps with defaults: null for absent buttons and listener,
        // no neutral button, cancelable true unless given, -1000 as layoutResID and no content
        // view.
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, dialogListener, true, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn) {
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, null, true, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, onDialogListener dialogListener) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, dialogListener, true, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, null, true, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn, onDialogListener dialogListener, boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, dialogListener, setCancelable, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn, boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, null, setCancelable, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, onDialogListener dialogListener, boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, dialogListener, setCancelable, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, null, setCancelable, -1000, null);
    }

    public void ShowDialog(onDialogListener dialogListener, boolean setCancelable, int layoutResID) {
        // Passes no title, message or buttons, so the layout alone makes up the dialog.
        ShowDialog(null, null, null, null, null, dialogListener, setCancelable, layoutResID, null);
    }

    public void ShowDialog(onDialogListener dialogListener, boolean setCancelable, View viewContent) {
        // Uses -1000 as layoutResID and passes the given view as the dialog content.
        ShowDialog(null, null, null, null, null, dialogListener, setCancelable, -1000, viewContent);
    }

    /**
     * Using simple dialogue from rey-library
     * Both (Title & Msg) could be null if you want to show fullscreen dialogue
     *
     * @param Title          Dialog title
     * @param Msg            Dialog Msg
     * @param PositiveBtn    If null: then dialog button will be not displayed
     * @param NegativeBtn    If null: then dialog button will be not displayed
     * @param NeutralBtn     If null: then dialog button will be not displayed
     * @param dialogListener If null: there is nothing will be done
     * @param setCancelable  ture as default you can change it
     * @param layoutResID    to show fullscreen dialogue with your custom layout
     */
    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn, String NeutralBtn, final onDialogListener dialogListener, boolean setCancelable, int layoutResID, View viewContent) {
        // Polls every 100 ms on a background thread until isActivityResumed() is true. A dialog
        // requested while paused therefore appears on the next resume, and the thread keeps
        // polling until then or until the activity is destroyed.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                //wait until activity is resumed then show the dialog
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps polling.
                        e.printStackTrace();
                    }
                    // Checked before the resumed state, so a destroyed activity never shows the
                    // dialog even if the flag is stale.
                    if (mIsDestroyed) {
                        return;
                    }
                    if (isActivityResumed()) {
                        break;
                    }
                }
                // Fragment transactions have to run on the main thread, hence this hop. The shown
                // fragment is kept in dialogFragment for getDialogFragment.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogFragment = AppUtil.ShowDialog(getSupportFragmentManager(), Title, Msg, PositiveBtn, NegativeBtn, NeutralBtn, dialogListener, setCancelable, layoutResID, viewContent);
                    }
                });
            }
        });
        t.start();

    }

    /**
     * volatile because the ShowDialog thread reads these flags while the UI thread writes them in
     * onResume, onPause and onDestroy.
     */
    private volatile boolean mIsResumed = false;
    private volatile boolean mIsDestroyed = false;

    public void setCheckPermissions(boolean checkPermissions) {
        // Setting true makes the next onResume call mPermissionUtil.reCheckPermissions once and
        // then reset the flag.
        this.checkPermissions = checkPermissions;
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

    public DialogFragment getDialogFragment() {
        // The most recent dialog opened by ShowDialog; null before the first one is shown.
        return dialogFragment;
    }

	public void showShareProgressDialog(){
        // Dismisses any spinner still showing first, so mProgressDialog only ever holds one
        // dialog.
        hideShareProgressDialog();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.dialog_title_fetching));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key cancels it but touches outside do not; the cancel listener adds nothing
        // beyond the dismissal.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mProgressDialog.show();
    }

    public void hideShareProgressDialog(){
        // The field is reset to null only when the dialog was showing; a hidden dialog stays
        // referenced.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    public void updateHideUnhideProgrss(Intent progressIntent) {

        // Created once and reused for every later progress intent.
        if (mHUHDialog == null) {
            mHUHDialog = new HideUnhideDialog(mContext);
        }
        // The dialog is opened only when it is not already showing and HideUnHideService has not
        // been cancelled; updateProgress runs for every intent either way.
        if (!mHUHDialog.isShown && !(HideUnHideService.mIsCancel)) {
            mHUHDialog.show(progressIntent);
        }

        mHUHDialog.updateProgress(progressIntent);
    }


    protected DialogFragment mSDPermissionDialog;
    public Button closeAdsImgView;
    LinearLayout ly_container_ads_rect;
    boolean adsLoaded = false;
    AdView mAdView;
    private AdRequest adRequest = null;

    protected Toolbar addToolbar(int toolbarId) {
        // These overloads default the title to an empty string, the up arrow to off and the up
        // indicator to none.
        return addToolbar(toolbarId, "", false, null);
    }

    protected Toolbar addToolbar(int toolbarId, String title) {
        return addToolbar(toolbarId, title, false, null);
    }

    protected Toolbar addToolbar(int toolbarId, boolean enableHomeasUp) {
        return addToolbar(toolbarId, "", enableHomeasUp, null);
    }


    protected Toolbar addToolbar(int id, String title, boolean showHomeAsUp) {
        return addToolbar(id, title, showHomeAsUp, null);
    }

    protected Toolbar addToolbar(int id, String title, boolean showHomeAsUp, Drawable homeAsUpDrawable) {
        toolbar =null;
        try {
            toolbar = (Toolbar) findViewById(id);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            // Any failure, such as a view that is not a support Toolbar failing the cast, is
            // reported as this IllegalStateException.
            throw new IllegalStateException("Toolbar Id is not correct, Please make sure that the id sent is for support toolbar");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
        // With no drawable given, the action bar keeps its default up indicator.
        if (homeAsUpDrawable != null) getSupportActionBar().setHomeAsUpIndicator(homeAsUpDrawable);
        setTitle(title);
        return toolbar;

    }
}
