package com.obrono.gallery.LockPattern.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the pattern screens' settings from the default shared preferences.
 */
public class PreferenceUtils {

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
