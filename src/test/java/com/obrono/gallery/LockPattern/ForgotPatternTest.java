/*
 * Checks the forgot-pattern route from the lock screen. The recovery intent carries MODE 1. The
 * question screen rejects an empty answer and a wrong one without moving on, and accepts "rex" for
 * the stored "Rex". A new pattern 8-7-6-3 drawn twice then becomes the stored pattern, and a
 * change-success toast is shown.
 */
package com.obrono.gallery.LockPattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.TestDevice;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPatternTest {

    @Test
    public void theSecurityAnswerLetsTheUserDrawANewPattern() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        Activity lock = TestDevice.start(new Intent(app, ConfirmPatternActivity.class));
        TestDevice.tap(lock, "Forgot pattern");

        Intent recovery = TestDevice.next(lock);
        // The default 0 comes back only when the extra is absent, so the check fails if MODE is
        // missing.
        assertEquals(1, recovery.getIntExtra("MODE", 0));
        Activity question = TestDevice.start(recovery);
        EditText answer = (EditText) question.findViewById(R.id.tvAnswer);
        TestDevice.tap(question, "Next");
        assertEquals(app.getString(R.string.security_question_Answeris_Empty), ShadowToast.getTextOfLatestToast());
        answer.setText("Max");
        TestDevice.tap(question, "Next");
        assertEquals(app.getString(R.string.security_question_Answeris_NotCorrect), ShadowToast.getTextOfLatestToast());
        // No intent followed the wrong answer, so the screen stayed where it was.
        assertNull(TestDevice.next(question));

        // Lowercase "rex" against the stored "Rex" shows that the answer check ignores case.
        answer.setText("rex");
        TestDevice.tap(question, "Next");
        Activity create = TestDevice.start(TestDevice.next(question));
        TestDevice.drawPattern(create.findViewById(me.zhanghai.android.patternlock.R.id.pl_pattern), 8, 7, 6, 3);
        TestDevice.tap(create, "Continue");
        TestDevice.drawPattern(create.findViewById(me.zhanghai.android.patternlock.R.id.pl_pattern), 8, 7, 6, 3);
        TestDevice.tap(create, "Confirm");
        assertTrue(PatternLockUtils.isPatternCorrect(TestDevice.cells("8763"), app));
        assertEquals(app.getString(R.string.lock_pattern_change_Sucess), ShadowToast.getTextOfLatestToast());
    }
}
