package com.obrono.gallery.LockPattern.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrono.gallery.LockPattern.ConfirmPatternActivity;
import com.obrono.gallery.LockPattern.CreatePatternActivity;
import com.obrono.gallery.Utility.G9SharedPreferences;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Keeps the lock pattern as its SHA-1 under PreferenceContract.KEY_PATTERN_SHA1 and starts the
 * pattern screens.
 */
public class PatternLockUtils {

    public static void setPattern(List<PatternView.Cell> pattern, Context context) {
        G9SharedPreferences.getInstance(context).SetStringPreferences(PreferenceContract.KEY_PATTERN_SHA1,
                PatternUtils.patternToSha1String(pattern));
    }

    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        String stored = G9SharedPreferences.getInstance(context).GetStringPreferences(PreferenceContract.KEY_PATTERN_SHA1,
                PreferenceContract.DEFAULT_PATTERN_SHA1);
        return !TextUtils.isEmpty(stored) && stored.equals(PatternUtils.patternToSha1String(pattern));
    }

    /** Lets the user draw a new pattern. */
    public static void setPatternByUser(Context context) {
        context.startActivity(new Intent(context, CreatePatternActivity.class));
    }

    /** Asks for the pattern before the activity goes on. */
    public static void confirmPattern(Activity activity) {
        activity.startActivity(new Intent(activity, ConfirmPatternActivity.class));
    }
}
