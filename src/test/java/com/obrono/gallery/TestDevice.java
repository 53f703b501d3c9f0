package com.obrono.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.Utility.G9SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The host's part of a device for the tests: a shared storage that holds something, as every
 * device's does (the app looks for its storage among the non-empty ones), a finger on the screen,
 * and the system starting the activities that the app asks for.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /**
     * Draws a pattern with a finger on a 3 x 3 pattern view: cells are numbered 0 to 8, row by row.
     */
    public static void drawPattern(View patternView, int... cells) {
        float cellWidth = (patternView.getWidth() - patternView.getPaddingLeft() - patternView.getPaddingRight()) / 3f;
        float cellHeight = (patternView.getHeight() - patternView.getPaddingTop() - patternView.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = patternView.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cellWidth;
            float y = patternView.getPaddingTop() + (cells[i] / 3 + 0.5f) * cellHeight;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            patternView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, action, x, y, 0));
            if (i == cells.length - 1)
                patternView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The activity that the app asked the system to start last, or null. */
    public static Intent next(Activity activity) {
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the system would, and brings it to the front. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the view that shows this text. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty())
            throw new AssertionError("Nothing shows \"" + text + "\"");
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The cells of a pattern, numbered 0 to 8 row by row, as TestDevice.drawPattern draws them. */
    public static List<PatternView.Cell> cells(String digits) {
        List<PatternView.Cell> cells = new ArrayList<>();
        for (char digit : digits.toCharArray())
            cells.add(PatternView.Cell.of((digit - '0') / 3, (digit - '0') % 3));
        return cells;
    }

    /** The app as its first run leaves it: storage granted, this pattern, and a security question answered. */
    public static void afterFirstRun(String pattern, String answer) {
        Context context = RuntimeEnvironment.getApplication();
        storage();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PatternLockUtils.setPattern(cells(pattern), context);
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        preferences.setBooleanPreferences("AppFirstTimeRun", false);
        preferences.SetIntPreferences("SecurityQuestionIndex", 1);
        preferences.SetStringPreferences("SecurityQuestionAnswer", answer);
    }

    public static File storage() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "DCIM/Camera").mkdirs();
        return root;
    }
}
