/*
 * Holds the stored lock pattern as a static char array and sends the user to the home screen when
 * a result code of 0 comes back.
 */
package com.obrono.gallery.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LockUtil {
    public static boolean IS_ENABLE = false;
    public static boolean Show_Lock_Pattern = false;
    public static char[] PATTERN_KEY;

    /**
     * Loads the "Pattern" preference; a missing value gives an empty array rather than null. The
     * same load runs in setPatternKey.
     */
    public static void initialLoading(Context context) {
        PATTERN_KEY = G9SharedPreferences.getInstance(context).GetStringPreferences("Pattern", "").toCharArray();

    }

    public static void setPatternKey(Context context) {
        PATTERN_KEY = G9SharedPreferences.getInstance(context).GetStringPreferences("Pattern", "").toCharArray();

    }

    public static void onActivityResult(Activity conntext, int resultCode, Intent intent) {

        // Result code 0 is Activity.RESULT_CANCELED; any other code leaves the app where it is.
        switch (resultCode) {
            case 0:
                minimizeApp(conntext);
                break;
        }
    }

    public static void minimizeApp(Context ctx) {
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }
}
