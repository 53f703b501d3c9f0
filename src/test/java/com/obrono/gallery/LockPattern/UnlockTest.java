/*
 * Checks that opening the gallery after first run leads to the pattern confirmation screen. The
 * wrong pattern 0-4-8-2 keeps that screen open with the wrong-pattern message. The stored 0-4-8-1
 * finishes it without starting anything, since the gallery beneath is already open.
 */
package com.obrono.gallery.LockPattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zhanghai.android.patternlock.R;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Test
    public void galleryAsksForThePatternAndOnlyTheRightOneOpensIt() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        Activity gallery = TestDevice.start(new Intent(RuntimeEnvironment.getApplication(), MainGalleryActivity.class));
        Intent lockIntent = TestDevice.next(gallery);
        assertEquals(ConfirmPatternActivity.class.getName(), lockIntent.getComponent().getClassName());
        Activity lock = TestDevice.start(lockIntent);

        // 0482 differs from the stored 0481 only in the last cell.
        TestDevice.drawPattern(lock.findViewById(R.id.pl_pattern), 0, 4, 8, 2);
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.pl_wrong_pattern), ((TextView) lock.findViewById(R.id.pl_message_text)).getText().toString());

        // A correct drawing right after a wrong one must still be accepted.
        TestDevice.drawPattern(lock.findViewById(R.id.pl_pattern), 0, 4, 8, 1);
        assertTrue(lock.isFinishing());
        assertNull("the gallery is open already", TestDevice.next(lock));
    }
}
