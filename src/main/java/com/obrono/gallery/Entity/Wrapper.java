package com.obrono.gallery.Entity;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the keys and values that G9SharedPreferences and GSUtilities store, so that they are not
 * kept as plain text: yy encodes and xx decodes (Base64 of the UTF-8 text). Null stays null.
 */
public class Wrapper {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static Wrapper sWrapper;

    private Wrapper() {
    }

    public static synchronized Wrapper getInstance(Context context) {
        if (sWrapper == null) {
            sWrapper = new Wrapper();
        }
        return sWrapper;
    }

    public static synchronized void resetInstance(Context context) {
        sWrapper = null;
    }

    public String yy(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalStateException for text that yy did not make.
     */
    public String xx(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Not an encoded value", e);
        }
    }
}
