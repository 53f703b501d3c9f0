/*
 * Tests that unhiding a backed-up photo deletes its cloud copy. A local CloudServer is started for
 * the test and stopped after it. The gallery is signed in with a 5L << 30 byte plan (5368709120
 * bytes) and one photo, which is hidden and backed up. Unhiding the photo from the Hidden tab and
 * running the started services must restore the file, leave no pending deletes and empty the
 * server's list of backed-up files.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudDeleteTest {

    private CloudServer server;

    /**
     * Runs after the test even when it fails, so the server does not outlive it.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unhidingAPhotoRemovesItsBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = TestCloud.startServer();
        MainGalleryActivity gallery = TestCloud.signedInWithAPhoto(server, 5L << 30);
        File red = new File(TestDevice.storage(), "DCIM/Camera/red.jpg");
        TestCloud.hideAndBackUp(gallery);

        TestDevice.tap(gallery, "Hidden");
        TestDevice.hideOrUnhide(gallery, 1, 1, "Unhide", "Done: 1, failed: 0");
        // The checks below come after the started services have run.
        TestDevice.runServicesOnceStarted();

        assertTrue(red.exists());
        LockDBHandler db = new LockDBHandler(app, "GLockDB");
        db.open();
        assertEquals(0, db.getPendingDeleteCount());
        assertEquals(0, TestCloud.backedUpFiles().size());
    }
}
