/*
 * Checks relocking. Being away for 50 seconds asks for nothing, and neither do two minutes spent
 * in settings. Being away for 61 seconds makes the gallery ask for the pattern on return. Drawing
 * 0481 then finishes the lock screen, and the gallery asks nothing more.
 */
package com.obrono.gallery.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrono.gallery.LockPattern.ConfirmPatternActivity;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.gallery.glock.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import me.zhanghai.android.patternlock.R;

@RunWith(RobolectricTestRunner.class)
public class RelockTest {

    @Test
    public void leavingTheAppForAMinuteAsksThePatternAgainButMovingInsideItDoesNot() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        MainGalleryActivity gallery = TestDevice.openGallery();

        // 50 and 61 seconds away fall either side of the one-minute limit.
        TestDevice.awayFor(50);
        assertNull(TestDevice.next(gallery));

        TestDevice.start(new Intent(gallery, SettingsActivity.class));
        // Two minutes spent in settings stay inside the app, so they do not count as time away.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        TestDevice.backTo(gallery);
        assertNull(TestDevice.next(gallery));

        TestDevice.awayFor(61);
        Intent asked = TestDevice.next(gallery);
        assertEquals(ConfirmPatternActivity.class.getName(), asked.getComponent().getClassName());
        Activity lock = TestDevice.start(asked);
        TestDevice.drawPattern(lock.findViewById(R.id.pl_pattern), 0, 4, 8, 1);
        assertTrue(lock.isFinishing());
        TestDevice.backTo(gallery);
        // After unlocking, returning to the gallery must not ask again.
        assertNull(TestDevice.next(gallery));
    }
}
