/*
 * Walks the first run screen by screen and saves a PNG of each, without assertions. Each screen is
 * reached by starting, through TestDevice, the intent that the previous screen asked for.
 */
package com.obrono.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import me.zhanghai.android.patternlock.R;

/**
 * Starts the app in its host the way a user does: opens the launcher's activity, grants what the
 * app asks for, goes through the first run (welcome, a new pattern drawn twice, the security
 * question), unlocks and reaches the gallery. A picture of each screen goes to target/screens/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * Save increments this before use, so file names run 01, 02 and onwards in screen order. JUnit
     * makes a new instance for each test, so each run starts at zero.
     */
    private int mScreen;

    @Test
    public void firstRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.storage();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Permissions are granted up front so no dialog interrupts the run. The launcher's
        // activity then asks at once for the welcome screen.
        Activity main = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "gallery-behind-first-run");

        Activity welcome = show(TestDevice.next(main), "welcome");
        welcome.findViewById(com.obrono.glock.R.id.btnGetStarted).performClick();

        Activity create = show(TestDevice.next(welcome), "draw-pattern");
        // Cells 0, 3, 6, 7, 8 go down the left column and along the bottom row. The same cells are
        // drawn to confirm and to unlock.
        TestDevice.drawPattern(create.findViewById(R.id.pl_pattern), 0, 3, 6, 7, 8);
        save(create, "pattern-drawn");
        // The first click moves from drawing to confirming; the second click, after the repeat,
        // leads to the question screen.
        create.findViewById(R.id.pl_right_button).performClick();
        TestDevice.drawPattern(create.findViewById(R.id.pl_pattern), 0, 3, 6, 7, 8);
        save(create, "pattern-confirmed");
        create.findViewById(R.id.pl_right_button).performClick();

        Activity question = show(TestDevice.next(create), "security-question");
        ((EditText) question.findViewById(com.obrono.glock.R.id.tvAnswer)).setText("Rex");
        ((com.obrono.gallery.glock.SecurityQuestionActivity) question).ButtonNextClicked(null);

        Activity gallery = show(TestDevice.next(question), "gallery");
        Activity unlock = show(TestDevice.next(gallery), "unlock");
        TestDevice.drawPattern(unlock.findViewById(R.id.pl_pattern), 0, 3, 6, 7, 8);
        // Lets the unlock's posted work finish before the gallery itself is pictured.
        ShadowLooper.idleMainLooper();
        save(gallery, "gallery-unlocked");
    }

    private Activity show(Intent intent, String name) throws Exception {
        Activity activity = TestDevice.start(intent);
        save(activity, name);
        return activity;
    }

    /**
     * The view must be laid out first, because createBitmap rejects a zero width or height. NATIVE
     * graphics mode gives real pixels.
     */
    private void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File folder = new File("target/screens");
        folder.mkdirs();
        // For example, the fourth save here writes 04-pattern-drawn.png. The folder path is
        // relative to the working directory.
        FileOutputStream out = new FileOutputStream(new File(folder, String.format("%02d-%s.png", ++mScreen, name)));
        // PNG is lossless, so the quality of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
