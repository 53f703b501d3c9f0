/*
 * Checks the Lock timeout setting. Choosing 30 seconds stores 30000 under LockTimeout, and after
 * 31 idle seconds a home intent is started. Choosing Disabled stores -1, and nothing starts even
 * after 20 minutes. choose opens the setting's dialog, taps the option, then OK.
 */
package com.obrono.gallery.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.glock.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockTimeoutTest {

    @Test
    public void idleAppGoesHomeAfterTheChosenTimeAndNeverWhenDisabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        TestDevice.openGallery();
        Activity settings = TestDevice.start(new Intent(app, SettingsActivity.class));

        choose(settings, "30 seconds");
        assertEquals(30000, G9SharedPreferences.getInstance(app).GetLongPreferences("LockTimeout", -1));
        // Idling 20 seconds and then 11 brackets the 30-second limit: nothing has started at 20
        // seconds, and the home intent has started by 31.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(Shadows.shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        choose(settings, "Disabled");
        // The default here is 0, so reading -1 proves that Disabled was written, not that the
        // default came back.
        assertEquals(-1, G9SharedPreferences.getInstance(app).GetLongPreferences("LockTimeout", 0));
        ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    private static void choose(Activity settings, String timeout) {
        TestDevice.tap(settings, "Lock timeout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestDevice.tap(dialog.getWindow().getDecorView(), timeout);
        TestDevice.tap(dialog.getWindow().getDecorView(), "OK");
    }
}
