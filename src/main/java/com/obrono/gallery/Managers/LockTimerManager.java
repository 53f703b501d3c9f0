/*
 * Process-wide singleton that counts down a lock timeout read from the "LockTimeout" preference
 * and then sends the user to the home screen. The timer ticks once per second; in the last five
 * seconds each tick updates a countdown toast, and when it finishes it launches home and shows a
 * final toast. Every tick compares the stored preference with the cached timeout, and if they
 * differ, resetTimer rebuilds and restarts the timer with the new value. A timeout of zero or less
 * means startTimer only cancels. HideUnHideManager cancels the timer before each file deletion.
 */
package com.obrono.gallery.Managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.glock.R;

@SuppressLint("StaticFieldLeak")
public class LockTimerManager {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static LockTimerManager instance = null;
    private long lockTimeout;
    private CountDownTimer countDownTimer;
    Context mContext;
    private final Toast hidingToast;
    private final G9SharedPreferences mSharedPreferences;

    public static LockTimerManager getInstance(Context mContext) {
        if (instance == null)
            instance = new LockTimerManager(mContext);
        return instance;
    }

    private LockTimerManager(Context oContext) {
        // The application context is kept instead of the caller's, so the static singleton does
        // not hold on to an activity.
        mContext = oContext.getApplicationContext();
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        // The default of -1 means no timeout has been saved, which keeps startTimer from ever
        // starting the countdown.
        lockTimeout = mSharedPreferences.GetLongPreferences("LockTimeout", -1);

        // One toast is reused, so each tick updates its text instead of stacking new toasts.
        hidingToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        hidingToast.setDuration(Toast.LENGTH_SHORT);

        if (lockTimeout <= 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        // Counts down lockTimeout milliseconds with a tick every 1000 ms. It is built even when
        // the timeout is zero or less, so cancelTimer always has an object to cancel.
        countDownTimer = new CountDownTimer(lockTimeout, 1000) {

            public void onTick(long millisUntilFinished) {
                if (lockTimeout <= 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                } else {
                    // Rereads the preference on every tick, so a timeout changed in settings takes
                    // effect within about a second.
                    if (mSharedPreferences.GetLongPreferences("LockTimeout", -1) != lockTimeout) {
                        resetTimer();
                    } else {
                        // Integer division truncates: 4,800 ms left shows 4 seconds. The check
                        // excludes 0, so no toast says 0 seconds.
                        if (((millisUntilFinished <= 5000) && (millisUntilFinished != 0))) {
                            hidingToast.show();
                            hidingToast.setText(String.format(mContext.getString(R.string.hiding_toast_message), String.valueOf(millisUntilFinished / 1000)));
                        } else {
                            Log.i("Counting ", (millisUntilFinished / 1000) + " Seconds");
                        }
                    }
                }
            }

            public void onFinish() {
                cancel();
                if (lockTimeout <= 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else {
                    // Only a positive timeout reaches this branch.
                    minimizeApp(mContext);
                    hidingToast.setText(mContext.getString(R.string.hiding_in_background_toast_message));
                    hidingToast.show();
                }
            }
        };
    }

    public void startTimer() {
        if (lockTimeout <= 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else
            countDownTimer.start();
    }

    public void cancelTimer() {
        countDownTimer.cancel();
    }

    /**
     * Rebuilds the timer with the same logic but fixed English toast texts, and starts it right
     * away. With a timeout of zero or less, the new timer finishes at once and its onFinish only
     * cancels.
     */
    public void resetTimer() {
        lockTimeout = mSharedPreferences.GetLongPreferences("LockTimeout", -1);
        countDownTimer.cancel();
        // Cleared before reassignment, so a tick from the old timer sees a null check fail instead
        // of cancelling the new one.
        countDownTimer = null;
        countDownTimer = new CountDownTimer(lockTimeout, 1000) {

            public void onTick(long millisUntilFinished) {
                if (lockTimeout <= 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                } else {
                    if (mSharedPreferences.GetLongPreferences("LockTimeout", -1) != lockTimeout) {
                        resetTimer();
                    } else {
                        if (((millisUntilFinished <= 5000) && (millisUntilFinished != 0))) {
                            hidingToast.show();
                            hidingToast.setText("Hiding Photo Shield after " + (millisUntilFinished / 1000) + " Seconds");
                        } else {
                            Log.i("Counting ", (millisUntilFinished / 1000) + " Seconds");
                        }
                    }
                }
            }

            public void onFinish() {
                cancel();
                if (lockTimeout <= 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                } else {
                    minimizeApp(mContext);
                    hidingToast.setText("Photo Shield will hide in the background ...");
                    hidingToast.show();
                }
            }
        };
        countDownTimer.start();
    }

    public void forceMinimize() {
        minimizeApp(mContext);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the stored context is the application context,
     * not an activity.
     */
    private static void minimizeApp(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);

    }
}
