package com.obrono.gallery.LockPattern.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(int resId, Context context) {
        show(resId, Toast.LENGTH_SHORT, context);
    }

    public static void show(int resId, int duration, Context context) {
        Toast.makeText(context, resId, duration).show();
    }
}
