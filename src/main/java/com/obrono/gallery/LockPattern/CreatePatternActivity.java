/*
 * Lets the user draw and save a new lock pattern, either in the first-run wizard or in change or
 * forgot-pattern mode. onSetPattern saves the pattern and sets setPatternCalled. The onPause,
 * onStop and onDestroy handlers check that flag to tell a finished setup from an abandoned one,
 * and they then finish, minimize the app or show a toast. Static flags on BaseActivity and
 * isInitialWizardCreation carry the mode between screens.
 */
package com.obrono.gallery.LockPattern;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.LockPattern.utils.ThemeUtils;
import com.obrono.gallery.LockPattern.utils.ToastUtils;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.glock.SecurityQuestionActivity;
import com.obrono.glock.R;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.SetPatternActivity;

public class CreatePatternActivity extends SetPatternActivity {


    Context mContext;
    private G9Utility mUtility;
    G9SharedPreferences mSharedPreferences=G9SharedPreferences.getInstance(this);

    /**
     * Becomes true only in onSetPattern. Every lifecycle branch below treats false as an abandoned
     * setup.
     */
    boolean setPatternCalled = false;
    /**
     * A static flag that another screen sets before launching this one. It is reset after a
     * successful save.
     */
    public static boolean isInitialWizardCreation = false;
    private boolean isChangePattern = false;
    private boolean isForgotPattern = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate, so it is in place before the base activity
        // creates its views.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // These views come from the base class and exist only after super.onCreate.
        TextView messageTV = mMessageText;
        messageTV.setTextColor(Color.parseColor("#FFFFFF"));


        Button cancelBTN=mLeftButton;
        Button okButton=mRightButton;

        cancelBTN.setTextColor(Color.parseColor("#FFFFFF"));
        okButton.setTextColor(Color.parseColor("#FFFFFF"));

        mContext = this;
        mUtility = G9Utility.getInstance(mContext);
        setPortraitOrientationForNotTablet();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("isChangePattern")) {
                // Without this extra, the screen runs in wizard or forgot mode rather than change
                // mode.
                isChangePattern = extras.getBoolean("isChangePattern", false);
            }
        }
    }



    @Override
    public void onBackPressed() {
        if (BaseActivity.isForgotPatternMode) {
            BaseActivity.minimizeApp(mContext);
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Change mode without a save closes the screen when the user leaves it. The old pattern
        // stays in place.
        if (isChangePattern && !setPatternCalled) {
            finish();
        } else if (BaseActivity.isForgotPatternMode && !setPatternCalled) {
            setPatternCalled = false;
            BaseActivity.isForgotPatternMode = false;
            BaseActivity.minimizeApp(mContext);
        } else if (!setPatternCalled) {
            // Shown on every pause during an unfinished first setup.
            ToastUtils.show(R.string.incomplete_setup_wizard, 0, getApplicationContext());
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        if (isChangePattern && !setPatternCalled) {
            // On destruction during an unsaved change, a failure toast is shown.
            ToastUtils.show(R.string.lock_pattern_change_failed, 0, getApplicationContext());
            finish();
        } else if (BaseActivity.isForgotPatternMode && !setPatternCalled) {
            setPatternCalled = false;
            BaseActivity.isForgotPatternMode = false;
            BaseActivity.minimizeApp(mContext);
        } else if (!setPatternCalled) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStop(){
        if (isChangePattern && !setPatternCalled) {
            finish();
        } else if (BaseActivity.isForgotPatternMode && !setPatternCalled) {
            setPatternCalled = false;
            BaseActivity.isForgotPatternMode = false;
            BaseActivity.minimizeApp(mContext);
        }
        super.onStop();
    }

    @Override

    protected void onSetPattern(List<PatternView.Cell> pattern) {
        // Save the pattern.
        setPatternCalled = true;
        PatternLockUtils.setPattern(pattern, mContext);


        // Saves the user data after the new pattern is stored.
        G9Utility.getInstance(mContext).SaveUserData(true);
        if (!isInitialWizardCreation)
            ToastUtils.show(R.string.lock_pattern_change_Sucess, mContext);

        if (isInitialWizardCreation) {
            // The static flag is cleared before navigation, so a later change of pattern does not
            // go back to the security questions.
            isInitialWizardCreation = false;
            Intent intent = new Intent(mContext, SecurityQuestionActivity.class);
            startActivity(intent);
            finish();
        }
    }

    protected void setPortraitOrientationForNotTablet() {
        if (!mUtility.isTabletInGeneral()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


}
