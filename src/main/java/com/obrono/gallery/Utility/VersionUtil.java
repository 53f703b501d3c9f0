/*
 * Static checks of the running Android API level: isKitkat matches KitKat exactly, and isAndroid5
 * covers any level from Lollipop up to but not including Marshmallow, meaning 5.0 and 5.1.
 */
package com.obrono.gallery.Utility;

import android.os.Build;

public abstract class VersionUtil {

    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroid5() {
        return (isAtLeastVersion(Build.VERSION_CODES.LOLLIPOP) &&
                !isAndroid6());
    }

    public static boolean isAndroid6() {
        return isAtLeastVersion(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastVersion(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }
}
