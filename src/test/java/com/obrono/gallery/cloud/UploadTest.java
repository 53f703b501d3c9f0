/*
 * Tests that a hidden photo is uploaded for a subscriber with a 5L << 30 byte plan. After
 * hideAndBackUp, no uploads may be pending. The server must list exactly one file, whose size is
 * the photo's length plus 11.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obrono.gallery.Entity.FileInfo;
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
import java.util.ArrayList;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void hiddenPhotosOfASubscriberAreBackedUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = TestCloud.startServer();
        MainGalleryActivity gallery = TestCloud.signedInWithAPhoto(server, 5L << 30);
        // The length is read before hiding, while the photo is still at this path.
        long size = new File(TestDevice.storage(), "DCIM/Camera/red.jpg").length();
        TestCloud.hideAndBackUp(gallery);

        LockDBHandler db = new LockDBHandler(app, "GLockDB");
        db.open();
        assertEquals(0, db.getPendingUploadCount());
        ArrayList<FileInfo> files = TestCloud.backedUpFiles();
        assertEquals(1, files.size());
        // The server must record the photo's length plus 11, the same figure carried in the hidden
        // file name; a 631-byte photo gives 642.
        assertEquals(size + 11, files.get(0).getFileSize());
    }
}
