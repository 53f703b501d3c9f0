/*
 * Counts down toward re-locking the app: when a timer finishes, it sets the IsLockActive
 * preference and the static BaseActivity flags so that the lock pattern is requested. The first
 * timer runs for the 60-second default and checks the stored LockTimeout every second; when the
 * stored value differs, resetTimer replaces it with a timer of the stored length. startTimer and
 * cancelTimer act on whichever timer the field holds at the time of the call.
 */
package com.obrono.gallery.Managers;

import android.os.CountDownTimer;
import android.util.Log;

import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.glock.SettingsActivity;

public class ExternalLockTimerManager {
    final G9SharedPreferences mSharedPreferences;
    final BaseActivity baseContext;
    SettingsActivity settingsContext;
    /**
     * Length in milliseconds of the current timer, compared against the stored preference on each
     * tick of the first timer.
     */
    long lockTimeout;
    CountDownTimer countDownTimer;
    private long defaultTimeout = 60000L;

    public ExternalLockTimerManager(BaseActivity mContext, G9SharedPreferences oSharedPreferences){
        this.mSharedPreferences = oSharedPreferences;
        this.baseContext = mContext;
        lockTimeout = defaultTimeout;
        countDownTimer = new CountDownTimer(lockTimeout, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // A stored value of 0 or less also triggers a reset, which then falls back to the
                // default; the replacement timer does not check the preference, so this happens at
                // most once.
                if(mSharedPreferences.GetLongPreferences("LockTimeout", defaultTimeout) != lockTimeout) {
                    resetTimer();
                }
                Log.i( "External Lock Timer", String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                this.cancel();
                mSharedPreferences.setBooleanPreferences("IsLockActive", true);
                BaseActivity.returningFromShare = false;
                BaseActivity.returningFromInternalCall = false;
                BaseActivity.shouldActivateLockPattern = true;
            }
        };
    }

    public void startTimer(){
        countDownTimer.start();
     }

    public void cancelTimer(){
        countDownTimer.cancel();
     }

    /**
     * The timer restarts at the stored timeout, or at the 60-second default when none is set or the
     * timeout is disabled, and starts at once. The replacement's onFinish also clears
     * MyApplication.DoNotShowLockPatternOnReturn.
     */
    public void resetTimer(){
        lockTimeout = mSharedPreferences.GetLongPreferences("LockTimeout", defaultTimeout);
        if (lockTimeout <= 0)
            lockTimeout = defaultTimeout;
        // The old timer is cancelled before the field is replaced so that it cannot still fire its
        // own onFinish.
        countDownTimer.cancel();
        countDownTimer = null;
        countDownTimer = new CountDownTimer(lockTimeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i( "External Lock Timer", String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                this.cancel();
                mSharedPreferences.setBooleanPreferences("IsLockActive", true);
                BaseActivity.returningFromShare = false;
                BaseActivity.returningFromInternalCall = false;
                BaseActivity.shouldActivateLockPattern = true;
                MyApplication.DoNotShowLockPatternOnReturn = false;
            }
        };
         countDownTimer.start();
    }
}
