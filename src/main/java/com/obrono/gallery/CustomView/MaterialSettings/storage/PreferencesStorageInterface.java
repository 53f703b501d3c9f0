package com.obrono.gallery.CustomView.MaterialSettings.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Keeps the settings in the app's default shared preferences, under their plain keys.
 */
public class PreferencesStorageInterface extends StorageInterface {

    private final SharedPreferences mPreferences;

    public PreferencesStorageInterface(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    @Override
    public void save(String key, Boolean val) {
        mPreferences.edit().putBoolean(key, val).apply();
    }

    @Override
    public boolean load(String key, Boolean defvalue) {
        return mPreferences.getBoolean(key, defvalue);
    }

    @Override
    public void save(String key, String val) {
        mPreferences.edit().putString(key, val).apply();
    }

    @Override
    public String load(String key, String defvalue) {
        return mPreferences.getString(key, defvalue);
    }

    @Override
    public void save(String key, Integer val) {
        mPreferences.edit().putInt(key, val).apply();
    }

    @Override
    public Integer load(String key, Integer defvalue) {
        return mPreferences.getInt(key, defvalue);
    }

    @Override
    public void save(String key, Float val) {
        mPreferences.edit().putFloat(key, val).apply();
    }

    @Override
    public Float load(String key, Float defvalue) {
        return mPreferences.getFloat(key, defvalue);
    }

    @Override
    public void save(String key, Long val) {
        mPreferences.edit().putLong(key, val).apply();
    }

    @Override
    public Long load(String key, Long defvalue) {
        return mPreferences.getLong(key, defvalue);
    }
}
