package com.obrono.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The host's part of a device for the tests: a shared storage that holds something, as every
 * device's does (the app looks for its storage among the non-empty ones), mounted with room to
 * spare, a finger on the screen,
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

    /** Waits for the activity to ask the system to start another one; returns that one's intent. */
    public static Intent awaitNext(Activity activity, String what) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(what, () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null, 20);
        return next[0];
    }

    /** The app's activities, the front one first. */
    private static final Deque<ActivityController<? extends Activity>> sActivities = new ArrayDeque<>();

    /**
     * Starts the activity that the intent names, as the system would: the one in front pauses,
     * and the new one comes to the front.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!sActivities.isEmpty() && !sActivities.peek().get().isFinishing())
            sActivities.peek().pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        sActivities.push(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Brings the activity back to the front, as the system does once those above it finish. */
    public static void backTo(Activity activity) {
        while (sActivities.peek().get() != activity)
            sActivities.pop().pause().stop().destroy();
        sActivities.peek().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the app from the screen in front (Home) and comes back to it after this many seconds. */
    public static void awayFor(int seconds) {
        sActivities.peek().pause().stop();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        sActivities.peek().restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Whether the dialog is open and shows this text. */
    public static boolean shows(android.app.Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Taps the view that shows this text (one that takes taps, where several show it). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty())
            throw new AssertionError("Nothing shows \"" + text + "\"");
        View target = found.get(0);
        for (View view : found)
            if (view.isClickable()) {
                target = view;
                break;
            }
        while (!target.isClickable() && target.getParent() instanceof View)
            target = (View) target.getParent();
        target.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the activity's navigation drawer, as a swipe from the edge does. */
    public static void openDrawer(Activity activity) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!(views.peek() instanceof android.support.v4.widget.DrawerLayout)) {
            View view = views.poll();
            if (view instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
        }
        ((android.support.v4.widget.DrawerLayout) views.peek()).openDrawer(android.view.Gravity.START, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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

    /**
     * Leaves on the storage what an earlier install leaves in the app's store: its database, the
     * backups of its pattern and security question, and a hidden photo; the app has no pattern.
     */
    public static File earlierInstall(String pattern, String answer) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File store = new File(storage(), ".GLock");
        new File(store, "Camera").mkdirs();
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        PatternLockUtils.setPattern(cells(pattern), context);
        java.nio.file.Files.write(new File(store, "glockPattern").toPath(), preferences.GetStringPreferences("Pattern", "").getBytes());
        preferences.SetStringPreferences("Pattern", "");
        java.nio.file.Files.write(new File(store, "securityquestion").toPath(), ("1;" + answer).getBytes());
        new com.obrono.gallery.Utility.LockDBHandler(context, "GLockDB").open();
        java.nio.file.Files.copy(context.getDatabasePath("GLockDB").toPath(), new File(store, "GLockDB").toPath());
        java.nio.file.Files.write(new File(store, "Camera/red.jpg_100.glock").toPath(), new byte[100]);
        return store;
    }

    /** Starts the app from its launcher, as on its first run; returns the screen that it opens. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return start(next(main));
    }

    /** Opens the gallery behind its lock, as a user does after the first run, and waits for its pages. */
    public static MainGalleryActivity openGallery() throws Exception {
        MainGalleryActivity gallery = (MainGalleryActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainGalleryActivity.class));
        Activity lock = start(next(gallery));
        drawPattern(lock.findViewById(me.zhanghai.android.patternlock.R.id.pl_pattern), 0, 4, 8, 1);
        backTo(gallery);
        return gallery;
    }

    /** The grid of a gallery page: 0 is Local, 1 is Hidden. */
    public static RecyclerView grid(MainGalleryActivity gallery, int page) {
        return (RecyclerView) gallery.getDashboardPagerAdapter().getFragmentForPosition(page).getView()
                .findViewById(com.obrono.glock.R.id.advanced_grid);
    }

    /** The grid of a gallery page once it shows this many items and its animations are over. */
    public static RecyclerView grid(MainGalleryActivity gallery, int page, int items) throws InterruptedException {
        RecyclerView grid = grid(gallery, page);
        await(items + " items", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return grid;
    }

    /**
     * Selects the first items of a gallery page and taps its action (Hide or Unhide), runs the
     * service it starts, closes the progress dialog when it reports the end with this result and
     * waits for the service to stop.
     */
    public static void hideOrUnhide(MainGalleryActivity gallery, int page, int count, String action, String result) throws Exception {
        RecyclerView grid = grid(gallery, page);
        await("the page's items", () -> grid.getChildCount() >= count);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid.getChildAt(0).performLongClick();
        for (int i = 1; i < count; i++)
            grid.getChildAt(i).performClick();
        tap(gallery, action);
        finishHideOrUnhide(result);
    }

    /**
     * Once a hide or unhide has started, runs its service, closes the progress dialog when it
     * reports the end with this result and waits for the service to stop.
     */
    public static void finishHideOrUnhide(String result) throws Exception {
        await("the progress dialog", () -> shows(ShadowDialog.getLatestDialog(), "Preparing"));
        Service run = runService();
        await("the end of the run", () -> shows(ShadowDialog.getLatestDialog(), "Finish") && shows(ShadowDialog.getLatestDialog(), result));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Finish");
        await("the service to stop", () -> ended(run), 30);
    }

    /** Waits, with the app's threads and main thread running, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, condition, 10);
    }

    public static void await(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("Waited in vain for " + what);
    }

    /**
     * Runs the next service of the app's own that it starts, as the system would, and ends it
     * (onDestroy) once it stops itself or the app stops it.
     */
    public static Service runService() throws Exception {
        return runService(10);
    }

    public static Service runService(int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = intent.getComponent();
                listRunning(running, true);
                forgetStops(type);
                ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                new Thread(() -> {
                    while (!ended(service.get()))
                        SystemClock.sleep(20);
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                        listRunning(running, false);
                        service.destroy();
                    });
                }).start();
                return service.get();
            }
            if (intent == null) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
        throw new AssertionError("No service of the app was started");
    }

    private static final List<ActivityManager.RunningServiceInfo> sRunning = new ArrayList<>();

    /** Lists the service among the running ones, as the system does while it runs. */
    private static synchronized void listRunning(ActivityManager.RunningServiceInfo service, boolean running) {
        if (running)
            sRunning.add(service);
        else
            sRunning.remove(service);
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(new ArrayList<>(sRunning));
    }

    private static final java.util.Set<String> sStopped = new java.util.HashSet<>();
    private static final java.util.Set<Service> sEnded = new java.util.HashSet<>();

    /** Forgets the app's earlier requests to stop this kind of service, made while none ran. */
    private static synchronized void forgetStops(Class<? extends Service> type) {
        collectStops();
        sStopped.remove(type.getName());
    }

    /** Takes in the app's requests to stop services since the last look. */
    private static void collectStops() {
        for (Intent stop; (stop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; )
            sStopped.add(stop.getComponent().getClassName());
    }

    /** Whether the service stopped itself, or the app stopped it. */
    public static synchronized boolean ended(Service service) {
        collectStops();
        if (Shadows.shadowOf(service).isStoppedBySelf() || sStopped.remove(service.getClass().getName()))
            sEnded.add(service);
        return sEnded.contains(service);
    }

    /** Runs every service that the app has started so far, each to its end. */
    public static void runStartedServices() throws Exception {
        ShadowLooper.idleMainLooper();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
            Service service = runService();
            await("the end of " + service.getClass().getSimpleName(), () -> ended(service), 60);
        }
    }

    /** Waits for the app to start a service, then runs it and every other one started so far. */
    public static void runServicesOnceStarted() throws Exception {
        await("a service to start", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 20);
        runStartedServices();
    }

    public static File storage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
        new File(root, "DCIM/Camera").mkdirs();
        return root;
    }
}
