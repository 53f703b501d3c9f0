/*
 * Wraps the app's default SharedPreferences in one shared instance whose setters store every key,
 * plus string and object values, after passing them through Wrapper's yy, and whose getters read
 * them back through xx. Each primitive and string getter first looks under the plain key. A value
 * found there is rewritten under the encoded key and the plain entry dropped; otherwise the
 * encoded entry is read. Each value type has its own lock, and all writes share one Editor and end
 * in commit(), which applies asynchronously unless forced.
 */
package com.obrono.gallery.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obrono.gallery.Entity.Wrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class G9SharedPreferences {

    public interface SharedPreferencesKey {
        public final static String IS_USER_LOGGED_IN = "is_user_logged_in";
        public final static String TREE_PATH_INPUT = "tree_path_input";
        public final static String TREE_PATH_PHOTO = "tree_path_photo";
        public static final String APP_TAB_SELECTED = "app_tab_selected";
        public static final String APP_ALBUM_ITEM = "app_album_item";
        public static final String APP_TAG_ITEM = "app_tag_item";
        public static final String APP_GALLERY_FILTER = "app_gallery_filter";
    }

    /**
     * One lock per value type, so a string read-and-migrate cannot interleave with a string write,
     * while reads and writes of different types do not block each other.
     */
    private static final Object oStringLock = new Object();
    private static final Object oObjectLock = new Object();
    private static final Object oLongLock = new Object();
    private static final Object oBooleanLock = new Object();
    private static final Object oIntLock = new Object();


    private static G9SharedPreferences oG9SharedPreferences;
    private SharedPreferences oSharedPreferences;
    /**
     * A single Editor created once and reused by every write; changes gather in it until commit()
     * is called.
     */
    private SharedPreferences.Editor oEditor;
    private Context mContext;

    /**
     * Binds to the default preferences of the given context and commits an empty edit straight
     * away.
     */
    private G9SharedPreferences(Context context) {
        mContext = context;
        oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        oEditor = oSharedPreferences.edit();
        oEditor.commit();
    }

    /**
     * Synchronized on the class so two first callers cannot build two instances; the application
     * context is kept rather than the caller's, so the singleton does not hold an Activity.
     */
    public synchronized static G9SharedPreferences getInstance(Context context) {
        if (oG9SharedPreferences == null) {
            oG9SharedPreferences = new G9SharedPreferences(context.getApplicationContext());
        }
        return oG9SharedPreferences;
    }

    /**
     * Drops the cached instance so a fresh one is built with a new preferences object and Editor.
     */
    public synchronized static G9SharedPreferences getNewInstance(Context context) {
        oG9SharedPreferences = null;
        return getInstance(context);
    }

    /**
     * Example: with "k" stored plainly as "x" and default "", the plain read returns "x", so it is
     * written under encode("k") and the plain "k" removed; the next call's plain read gives the
     * default and the encoded entry is used. A missing encoded entry falls back to
     * encode(sDefaultValue), decoded back, and a decode that still fails after its retries returns
     * the default.
     */
    public String GetStringPreferences(final String Key, final String sDefaultValue) {
        String res;
        synchronized (oStringLock) {
            res = oSharedPreferences.getString(Key, sDefaultValue);
            if (GSUtilities.isNullOrEmpty(res) || res.equals(sDefaultValue)) {
                res = oSharedPreferences.getString(encode(Key), encode(sDefaultValue));
                try {
                    res = decode(res);
                } catch (IllegalStateException e) {
                    res = sDefaultValue;
                }
            }
            else {
                // Copy to the encoded key first, then remove only the plain key (removeEncKey
                // false) so the new entry survives.
                SetStringPreferencesAsync(Key, res);
                removePref(Key, false);
            }
        }
        return res;
    }

    /**
     * Reads the encoded JSON string and parses it with Gson into the runtime class of
     * sDefaultValue; a decode error, unparsable JSON or a null result returns sDefaultValue, and a
     * null default makes getClass throw, which is caught and null returned.
     */
    public Object getObjectPreferences(final String Key, final Object sDefaultValue) {
        synchronized (oObjectLock) {
            Gson gsonValue = new Gson();
            String res;
            Object obj = null;
            res = oSharedPreferences.getString(encode(Key), "");
            try {
                res = decode(res);
                obj = gsonValue.fromJson(res, sDefaultValue.getClass());
            } catch (Exception e) {
            }
            return ((obj == null) ? sDefaultValue : obj);
        }
    }

    /**
     * Longs, ints and booleans are stored raw under an encoded key; a plain-key value is only
     * detected and migrated when it differs from sDefaultValue.
     */
    public long GetLongPreferences(final String Key, final long sDefaultValue) {
        long res;
        synchronized (oLongLock) {
            res = oSharedPreferences.getLong(Key, sDefaultValue);
            if (res == sDefaultValue) {
                res = oSharedPreferences.getLong(encode(Key), sDefaultValue);
            }
            else {
                SetLongPreferencesAsync(Key, res);
                removePref(Key, false);
            }
        }
        return res;
    }

    /**
     * Same plain-then-encoded lookup and migration as the long getter, for booleans.
     */
    public boolean GetBooleanPreferences(final String Key, final boolean sDefaultValue) {
        synchronized (oBooleanLock) {
            Boolean res = oSharedPreferences.getBoolean(Key, sDefaultValue);
            if (res == sDefaultValue) {
                res = oSharedPreferences.getBoolean(encode(Key), sDefaultValue);
            }
            else {
                SetBooleanPreferencesAsync(Key, res);
                removePref(Key, false);
            }
            return res;
        }
    }

    /**
     * Same plain-then-encoded lookup and migration as the long getter, for ints.
     */
    public int GetIntPreferences(final String Key, final int sDefaultValue) {
        int res;
        synchronized (oIntLock) {
            res = oSharedPreferences.getInt(Key, sDefaultValue);
            if (res == sDefaultValue) {
                res = oSharedPreferences.getInt(encode(Key), sDefaultValue);
            }
            else {
                SetIntPreferencesAsync(Key, res);
                removePref(Key, false);
            }
        }
        return res;
    }

    /**
     * Splits a ';'-joined string. Example: "a;b;" has length 4 and splits to [a, b] because split
     * drops trailing empties; anything of length 2 or less, such as "[]" or "x;", returns the
     * passed list unchanged.
     */
    public ArrayList<String> GetStringArrayPreferences(String Key, ArrayList<String> list) {
        String value = GetStringPreferences(Key, "");
        if (value.length() > 2) {
            list = new ArrayList<String>(Arrays.asList(value.split(";")));
        }
        return list;
    }

    public void SetStringPreferences(final String Key, final String sValue) {
        synchronized (oStringLock) {
            SetStringPreferencesAsync(Key, sValue);
        }
    }

    /**
     * Runs on the caller's thread; both the public setter and the migration in
     * GetStringPreferences call it with oStringLock held.
     */
    private void SetStringPreferencesAsync(final String Key, final String sValue) {
        oEditor.putString(encode(Key), encode(sValue));
        commit();
    }

    public void setObjectPreferences(final String Key, final Object sValue) {
        synchronized (oObjectLock) {
            SetObjectPreferencesAsync(Key, sValue);
        }
    }

    /**
     * Serialises the value to JSON with Gson, then encodes both the key and the JSON text.
     */
    private void SetObjectPreferencesAsync(final String Key, final Object sValue) {
        Gson gsonValue = new Gson();
        String json = gsonValue.toJson(sValue);
        oEditor.putString(encode(Key), encode(json));
        commit();
    }

    public void SetLongPreferences(final String Key, final long sValue) {
        synchronized (oLongLock) {
            SetLongPreferencesAsync(Key, sValue);
        }
    }

    private void SetLongPreferencesAsync(final String Key, final long sValue) {
        oEditor.putLong(encode(Key), sValue);
        commit();
    }

    public void setBooleanPreferences(final String Key, final boolean sValue) {
        synchronized (oBooleanLock) {
            SetBooleanPreferencesAsync(Key, sValue);
        }
    }

    private void SetBooleanPreferencesAsync(final String Key, final boolean sValue) {
        oEditor.putBoolean(encode(Key), sValue);
        commit();
    }

    public void SetIntPreferences(final String Key, final int sValue) {
        synchronized (oIntLock) {
            SetIntPreferencesAsync(Key, sValue);
        }
    }

    private void SetIntPreferencesAsync(final String Key, final int sValue) {
        oEditor.putInt(encode(Key), sValue);
        commit();
    }

    /**
     * Each element gets a trailing ';', so ["a","b"] becomes "a;b;". An element containing ';'
     * reads back as several. A null list is stored as "[]", whose length of 2 makes the reader
     * return its default.
     */
    public void SetStringArrayPreferences(final String Key, ArrayList<String> value) {
        String arrayValues = "";
        if (value != null) {
            for (String s : value) {
                arrayValues += (s + ";");
            }
        }

        if (value == null) {
            arrayValues = new ArrayList<String>().toString();
        }

        SetStringPreferences(Key, arrayValues);
    }

    /**
     * Removes both the plain and the encoded form of the key.
     */
    public void removePref(String key) {
        removePref(key, true);
    }

    public void removePref(String key, boolean removeEncKey) {
        oEditor.remove(key);
        if (removeEncKey) {
            oEditor.remove(encode(key));
        }
        commit();
    }

    /**
     * Checks the encoded key first, then the plain one, so values not yet migrated still count.
     */
    public boolean contains(String key) {
        boolean contain;
        contain = oSharedPreferences.contains(encode(key));
        if (!contain) {
            contain = oSharedPreferences.contains(key);
        }
        return contain;
    }

    /**
     * Clears every entry in the default preferences file, not only keys written through this
     * class.
     */
    public void clearAllSharedPreference() {
        oEditor.clear();
        commit();
    }

    private void commit() {
        commit(false);
    }

    /**
     * force uses the synchronous commit(); otherwise apply() on API 9 and later updates memory at
     * once and writes to disk in the background.
     */
    public void commit(boolean force) {
        if (force) {
            oEditor.commit();
            return;
        }
        if (Build.VERSION.SDK_INT >= 9) {
            oEditor.apply();
        } else {
            oEditor.commit();
        }
    }

    /**
     * Tries Wrapper.yy up to three times; after each of the first two IllegalStateExceptions the
     * Wrapper instance is reset, and the third is rethrown.
     */
    private String encode(String text) {
        int trials = 3;
        boolean complete = false;
        while (!complete) {
            try {
                text = Wrapper.getInstance(mContext).yy(text);
                complete = true;
            } catch (IllegalStateException e) {
                if (trials > 1) {
                    trials--;
                    Wrapper.resetInstance(mContext);
                }
                else {
                    throw e;
                }
            }
        }
        return text;
    }

    /**
     * Mirror of encode using xx, with the same three attempts and a reset between them.
     */
    private String decode(String text) {
        int trials = 3;
        boolean complete = false;
        while (!complete) {
            try {
                text = Wrapper.getInstance(mContext).xx(text);
                complete = true;
            } catch (IllegalStateException e) {
                if (trials > 1) {
                    trials--;
                    Wrapper.resetInstance(mContext);
                }
                else {
                    throw e;
                }
            }
        }
        return text;
    }
}
