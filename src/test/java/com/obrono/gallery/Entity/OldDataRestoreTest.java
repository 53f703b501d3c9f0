/*
 * Checks that a first launch over an earlier install's data, with pattern 0481 and answer "Rémy",
 * offers recovery, and that accepting it brings back the pattern, the security answer and a hidden
 * file. The test taps Get started on the welcome screen, then taps the dialog's yes button. It
 * waits for the welcome activity to finish before reading the pattern store and the preferences.
 */
package com.obrono.gallery.Entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OldDataRestoreTest {

    @Test
    public void theFirstRunTakesBackTheEarlierPatternAndFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File store = TestDevice.earlierInstall("0481", "R\u00e9my");
        // Before recovery, 0481 must not match, so the later match can only come from the restore.
        assertFalse(PatternLockUtils.isPatternCorrect(TestDevice.cells("0481"), app));
        Activity welcome = TestDevice.launch();
        TestDevice.tap(welcome, "Get started");

        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestDevice.await("the recovery", welcome::isFinishing);
        assertTrue(PatternLockUtils.isPatternCorrect(TestDevice.cells("0481"), app));
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(app);
        // The accented answer checks that non-ASCII text comes through the restore unchanged.
        assertEquals("R\u00e9my", preferences.GetStringPreferences("SecurityQuestionAnswer", ""));
        // The first-run flag is read with a default of true, so false proves the restore wrote it.
        assertFalse(preferences.GetBooleanPreferences("AppFirstTimeRun", true));
        assertTrue(new File(store, "Camera/red.jpg_100.glock").exists());
    }
}
