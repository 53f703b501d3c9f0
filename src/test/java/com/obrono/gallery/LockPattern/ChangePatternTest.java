/*
 * Checks that the Lock pattern setting leads to pattern creation, and that drawing 6-4-2-5 twice
 * replaces the stored pattern 0481. After Confirm, the creation activity finishes, the new pattern
 * matches and the old one no longer does.
 */
package com.obrono.gallery.LockPattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.glock.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zhanghai.android.patternlock.R;

@RunWith(RobolectricTestRunner.class)
public class ChangePatternTest {

    @Test
    public void settingsReplaceThePattern() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        TestDevice.openGallery();
        Activity settings = TestDevice.start(new Intent(app, SettingsActivity.class));
        TestDevice.tap(settings, "Lock pattern");

        Activity create = TestDevice.start(TestDevice.next(settings));
        // The same cells must be drawn before Continue and again before Confirm; the second
        // drawing confirms the first.
        TestDevice.drawPattern(create.findViewById(R.id.pl_pattern), 6, 4, 2, 5);
        TestDevice.tap(create, "Continue");
        TestDevice.drawPattern(create.findViewById(R.id.pl_pattern), 6, 4, 2, 5);
        TestDevice.tap(create, "Confirm");
        assertTrue(create.isFinishing());
        assertTrue(PatternLockUtils.isPatternCorrect(TestDevice.cells("6425"), app));
        // The old pattern failing proves it was replaced, not joined by a second one.
        assertFalse(PatternLockUtils.isPatternCorrect(TestDevice.cells("0481"), app));
    }
}
