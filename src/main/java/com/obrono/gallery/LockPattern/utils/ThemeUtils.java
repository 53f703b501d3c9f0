package com.obrono.gallery.LockPattern.utils;

import android.app.Activity;

import com.obrono.glock.R;

public class ThemeUtils {

    /** The pattern screens' theme, as ConfirmPatternActivity sets it; call before super.onCreate. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.PatternView);
    }
}
