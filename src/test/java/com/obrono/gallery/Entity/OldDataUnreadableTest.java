/*
 * Checks that when the earlier install's security question file cannot be read, accepting recovery
 * still closes the dialog and the welcome screen. The next screen must be pattern creation, and
 * the hidden file must stay in place.
 */
package com.obrono.gallery.Entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.obrono.gallery.LockPattern.CreatePatternActivity;
import com.obrono.gallery.TestDevice;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OldDataUnreadableTest {

    @Test
    public void anUnreadableQuestionFileLeadsOnToANewPattern() throws Exception {
        File store = TestDevice.earlierInstall("0481", "Rex");
        // Writing the plain text "Rex" over securityquestion replaces what the earlier install
        // stored there, making that file the unreadable one.
        Files.write(new File(store, "securityquestion").toPath(), "Rex".getBytes());
        Activity welcome = TestDevice.launch();
        TestDevice.tap(welcome, "Get started");

        Dialog recovery = ShadowDialog.getLatestDialog();
        recovery.findViewById(R.id.btnYes).performClick();
        TestDevice.await("the way on", welcome::isFinishing);
        assertFalse(recovery.isShowing());
        // Failing to read the answer leads to a new pattern instead of a restored one.
        assertEquals(CreatePatternActivity.class.getName(), TestDevice.next(welcome).getComponent().getClassName());
        assertTrue(new File(store, "Camera/red.jpg_100.glock").exists());
    }
}
