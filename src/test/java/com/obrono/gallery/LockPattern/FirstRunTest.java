/*
 * Walks a fresh install from the launcher intent to the gallery. The launcher activity forwards to
 * the welcome screen, Get started leads to pattern creation, the confirmed pattern leads to the
 * security question, and Next there leads to the gallery. Each screen is started by hand from the
 * intent the previous one fired. Afterwards the first-run flag is cleared, the answer is saved,
 * and only pattern 2467 matches.
 */
package com.obrono.gallery.LockPattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.gallery.glock.SecurityQuestionActivity;
import com.obrono.gallery.glock.WelcomeScreenActivity;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void welcomeNewPatternAndSecurityQuestionLeadToTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.storage();
        Activity main = TestDevice.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity welcome = TestDevice.start(TestDevice.next(main));
        assertTrue(welcome instanceof WelcomeScreenActivity);
        TestDevice.tap(welcome, "Get started");

        Activity create = TestDevice.start(TestDevice.next(welcome));
        // The drawn cells 2, 4, 6, 7 correspond to the digit string "2467" later passed to cells.
        TestDevice.drawPattern(create.findViewById(me.zhanghai.android.patternlock.R.id.pl_pattern), 2, 4, 6, 7);
        TestDevice.tap(create, "Continue");
        TestDevice.drawPattern(create.findViewById(me.zhanghai.android.patternlock.R.id.pl_pattern), 2, 4, 6, 7);
        TestDevice.tap(create, "Confirm");
        assertTrue(create.isFinishing());

        Activity question = TestDevice.start(TestDevice.next(create));
        assertTrue(question instanceof SecurityQuestionActivity);
        ((EditText) question.findViewById(R.id.tvAnswer)).setText("Rex");
        TestDevice.tap(question, "Next");
        // Only the intent is checked here; the gallery itself is not started.
        assertEquals(MainGalleryActivity.class.getName(), TestDevice.next(question).getComponent().getClassName());

        G9SharedPreferences preferences = G9SharedPreferences.getInstance(app);
        // A default of true is passed, so false shows the flag was written during the run.
        assertFalse(preferences.GetBooleanPreferences("AppFirstTimeRun", true));
        assertEquals("Rex", preferences.GetStringPreferences("SecurityQuestionAnswer", ""));
        assertTrue(PatternLockUtils.isPatternCorrect(TestDevice.cells("2467"), app));
        // 2468 differs only in the last cell, so a match would show that part of the pattern is
        // ignored.
        assertFalse(PatternLockUtils.isPatternCorrect(TestDevice.cells("2468"), app));
    }
}
