package com.obrono.gallery.LockPattern.utils;

/**
 * Encapsulate the preference key and default values.
 */
public class PreferenceContract {

    /**
     * Preference key to indicate whether or not to show the pattern.
     * The default value is true, and possible value stored here is a boolean value.
     */
    public static final String KEY_PATTERN_VISIBLE = "pref_key_pattern_visible";

    /**
     * Default value of {@link #KEY_PATTERN_VISIBLE} preference.
     */
    public static final Boolean DEFAULT_PATTERN_VISIBLE = true;
    public static final String KEY_THEME = "pref_key_theme";
    public static final String DEFAULT_THEME = "0";

    /**
     * Preference key to store the SHA-1 of pattern.
     * The default value is null.
     */
    public static final String KEY_PATTERN_SHA1 = "Pattern";

    /**
     * Default value of {@link #KEY_PATTERN_SHA1} preference.
     */
    public static final String DEFAULT_PATTERN_SHA1 = null;

}
