/*
 * Confirms the user's lock pattern before the gallery opens, and also serves as a compact dialog
 * when the app is started from a share. onCreate detects share mode from the intent, picks the
 * theme and layout, and asks for storage permission. onConfirmed then either hands the share to a
 * running gallery or starts MainGalleryActivity. Back, cancel and forgot-password actions each
 * update static flags on BaseActivity and MyApplication that other screens read.
 */
package com.obrono.gallery.LockPattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.LockPattern.utils.PreferenceContract;
import com.obrono.gallery.LockPattern.utils.PreferenceUtils;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.MPermissions;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.gallery.glock.SecurityQuestionActivity;
import com.obrono.glock.R;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

public class ConfirmPatternActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity {

    private Context mContext;
    private G9Utility mUtility;

    public static final int CODE_CONTACTS_PERMISSION=8;
    public static final int CODE_WRITE_STORAGE_PERMISSION=16;
    public static final int CODE_READ_STORAGE_PERMISSION=32;
    public static final int CODE_PHONE_PERMISSION=64;

    MPermissions oPermissions;

    Intent shareIntent;
    boolean mIsMultipleShare = false;
    /**
     * True when the screen was opened from a share intent. It switches the theme, the layout and
     * the handoff made after confirmation.
     */
    boolean isOpenedViaSare=false;


    // share intent
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mUtility = G9Utility.getInstance(mContext);
        // mUtility must be set on the line above, because this method calls it.
        setPortraitOrientationForNotTablet();
        // Both themes are applied before super.onCreate, so they are in place when the base
        // activity builds its views.
        setTheme(R.style.PatternView);

        shareIntent=getIntent();
        String action = shareIntent.getAction();
        String type = shareIntent.getType();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null){
            isOpenedViaSare=true;
        }
        if (isOpenedViaSare) {
            setTheme(R.style.DialogActivityStyle);
        }
        super.onCreate(savedInstanceState);

        // The base class owns these buttons. They exist only after super.onCreate.
        Button cancelBTN=mLeftButton;
        Button okButton=mRightButton;

        cancelBTN.setTextColor(Color.parseColor("#FFFFFF"));
        okButton.setTextColor(Color.parseColor("#FFFFFF"));

        if(isOpenedViaSare){

            cancelBTN.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Both sides use the screen width, which makes the dialog square. On a screen 1080 px
            // wide it is (int)(1080*0.90) = 972 by 972 px.
            int width = (int) (dm.widthPixels * 0.90);
            int height = (int) (dm.widthPixels * 0.90);
            getWindow().setLayout(width, height);

        }

        // When storage permission is missing, the request is made without blocking the pattern
        // check.
        oPermissions = new MPermissions(this);

        if (!oPermissions.storagePermissionGranted()) {
            oPermissions.requestStoragePermission();
        }


    }

    @Override
    protected void onWrongPattern() {
        Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The shake runs first, and then the base class handles the wrong attempt.
        mPatternView.startAnimation(animShake);
        super.onWrongPattern();
    }

    @Override
    protected boolean isStealthModeEnabled() {
        // The preference says whether the pattern is visible. Stealth mode is its inverse, so a
        // visible pattern means stealth is off.
        return !PreferenceUtils.getBoolean("pref_key_pattern_visible", PreferenceContract.DEFAULT_PATTERN_VISIBLE, this);
    }

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        // Compares the drawn cells with the pattern saved by PatternLockUtils.
        return PatternLockUtils.isPatternCorrect(pattern, this);
    }

    @Override
    protected void onConfirmed() {
        setResult(Activity.RESULT_OK);

        // Clears the static request for the lock screen, because the pattern has just been
        // confirmed.
        BaseActivity.shouldActivateLockPattern = false;

        if (BaseActivity.comingVIAShareEncryptOption) {
            BaseActivity.comingVIAShareEncryptOption = false;
        }

        // handle Share Intent
        if (isOpenedViaSare && MainGalleryActivity.isActivityStarted()) {
            // If the gallery is already running, the share is passed to it directly and no new
            // activity starts.
            BaseActivity.handleSharedIntent(getIntent());
        }

        // Starts the gallery only when it is not already running, which avoids a second instance.
        // From a cold start the gallery takes the share itself, without asking the pattern again.
        if (!MainGalleryActivity.isActivityStarted()) {
            MyApplication.DoNotShowLockPatternOnReturn = isOpenedViaSare;
            // In share mode, the copied intent keeps the share's action, type and extras but
            // targets MainGalleryActivity. Otherwise a plain launch intent is used.
            startActivity(isOpenedViaSare ? new Intent(getIntent()).setClass(mContext, MainGalleryActivity.class)
                    : new Intent(mContext, MainGalleryActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // For an app launched by a share, back sends the whole task to the background and skips
        // the default back handling.
        if (BaseActivity.AppRanFromShare) {
            BaseActivity.AppRanFromShare = false;
            BaseActivity.shouldMovetoBackground = true;
            moveTaskToBack(true);
            return;
        }
        // In the normal case, minimizeApp runs first and then the default back handling.
        BaseActivity.minimizeApp(this);
        super.onBackPressed();
    }

    @Override
    protected void onCancel() {
        // Same branching as onBackPressed, except that no base-class cancel is called afterwards.
        if (BaseActivity.AppRanFromShare) {
            BaseActivity.AppRanFromShare = false;
            BaseActivity.shouldMovetoBackground = true;
            moveTaskToBack(true);
            return;
        }
        BaseActivity.minimizeApp(this);
    }

    @Override
    protected void onForgotPassword() {
        //launch forgot password
        Intent intent = new Intent(this, SecurityQuestionActivity.class);
        // Tells SecurityQuestionActivity which mode to start in.
        intent.putExtra("MODE", 1);
        BaseActivity.shouldActivateLockPattern = false;
        startActivity(intent);
        // Sets the flag that CreatePatternActivity later checks, once the user reaches pattern
        // creation from the security questions.
        BaseActivity.isForgotPatternMode = true;
        // finish() is called before the base handler, so this screen does not stay behind the
        // security question screen.
        this.finish();
        super.onForgotPassword();
    }


    protected void setPortraitOrientationForNotTablet() {
        // Portrait is locked only on devices that are not tablets. Tablets keep the default
        // orientation.
        if (!mUtility.isTabletInGeneral()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


}
