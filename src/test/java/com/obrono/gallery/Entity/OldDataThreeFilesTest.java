/*
 * Checks that the recovery offer still appears when the earlier install's store holds only its
 * three files: its Camera folder and its .cache folder are deleted before Get started is tapped.
 * Accepting the dialog must still restore pattern 0481.
 */
package com.obrono.gallery.Entity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.TestDevice;
import com.obrono.glock.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OldDataThreeFilesTest {

    @Test
    public void anEarlierInstallThatHidNothingIsStillOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File store = TestDevice.earlierInstall("0481", "Rex");
        Activity welcome = TestDevice.launch();
        // The store holds the three files alone: no folder, not even the cache the app has made.
        FileUtils.deleteDirectory(new File(store, "Camera"));
        // The folders are deleted after launch, so anything launch placed in the store is gone
        // before the offer is made.
        FileUtils.deleteDirectory(new File(store, ".cache"));
        TestDevice.tap(welcome, "Get started");

        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestDevice.await("the recovery", welcome::isFinishing);
        assertTrue(PatternLockUtils.isPatternCorrect(TestDevice.cells("0481"), app));
    }
}
