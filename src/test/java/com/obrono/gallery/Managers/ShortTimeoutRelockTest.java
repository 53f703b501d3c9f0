/*
 * Stores a LockTimeout of 30000 in an app set up as after its first run, then unlocks the gallery.
 * It then leaves the gallery in the background past that timeout and expects the pattern screen to
 * be the next activity it asks for.
 */
package com.obrono.gallery.Managers;

import static org.junit.Assert.assertEquals;

import com.obrono.gallery.LockPattern.ConfirmPatternActivity;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortTimeoutRelockTest {

    @Test
    public void aLockTimeoutShorterThanAMinuteAsksThePatternSooner() throws Exception {
        // "0481" is the pattern that openGallery draws (cells 0, 4, 8, 1), so the unlock succeeds.
        TestDevice.afterFirstRun("0481", "Rex");
        G9SharedPreferences.getInstance(RuntimeEnvironment.getApplication()).SetLongPreferences("LockTimeout", 30000);
        MainGalleryActivity gallery = TestDevice.openGallery();

        // Thirty-one seconds is one second past the 30000 read as milliseconds.
        TestDevice.awayFor(31);
        assertEquals(ConfirmPatternActivity.class.getName(), TestDevice.next(gallery).getComponent().getClassName());
    }
}
