/*
 * Runs the first-run flow with an earlier install's store on the device and declines its data. The
 * test taps Get started, ticks the confirmation box and presses No in the recovery dialog. It then
 * checks that the store is deleted, that the welcome screen finishes and that pattern creation
 * starts next.
 */
package com.obrono.gallery.Entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.obrono.gallery.LockPattern.CreatePatternActivity;
import com.obrono.gallery.TestDevice;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OldDataCancelTest {

    @Test
    public void decliningTheEarlierDataWipesItOnceConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File store = TestDevice.earlierInstall("0481", "Rex");
        Activity welcome = TestDevice.launch();
        TestDevice.tap(welcome, "Get started");

        Dialog recovery = ShadowDialog.getLatestDialog();
        // No stays disabled until the confirmation box is ticked.
        assertFalse(recovery.findViewById(R.id.btnNo).isEnabled());
        recovery.findViewById(R.id.cbConfirmation).performClick();
        assertTrue(recovery.findViewById(R.id.btnNo).isEnabled());
        recovery.findViewById(R.id.btnNo).performClick();
        // The wipe finishes asynchronously, so the test polls until the store is gone and the
        // welcome activity is finishing, instead of checking at once.
        TestDevice.await("the wipe", () -> !store.exists() && welcome.isFinishing());
        // The activity started after the welcome screen must be pattern creation.
        assertEquals(CreatePatternActivity.class.getName(), TestDevice.next(welcome).getComponent().getClassName());
        assertFalse(new File(store, "Camera/red.jpg_100.glock").exists());
    }
}
