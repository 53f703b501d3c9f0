/*
 * Tests that Sync account brings back a hidden photo that was deleted on the phone. After the
 * backup, the hidden file's bytes are kept and the file is deleted. Syncing and running the
 * started services must place a file of the same name and the same bytes in some folder under
 * .GLock. The original photo in DCIM must stay absent.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncingBringsBackAHiddenPhotoThatWasLostOnThePhone() throws Exception {
        server = TestCloud.startServer();
        MainGalleryActivity gallery = TestCloud.signedInWithAPhoto(server, 5L << 30);
        File storage = TestDevice.storage();
        long size = new File(storage, "DCIM/Camera/red.jpg").length();
        TestCloud.hideAndBackUp(gallery);
        // The hidden name carries the photo's length plus 11, so it is built from the length read
        // before hiding.
        File hidden = new File(storage, ".GLock/Camera/red.jpg_" + (size + 11) + ".glock");
        byte[] backedUp = Files.readAllBytes(hidden.toPath());
        hidden.delete();

        TestDevice.openDrawer(gallery);
        TestDevice.tap(gallery, "Sync account");
        TestDevice.runStartedServices();

        // The folder of the restored file is not fixed, so every child of .GLock is searched for a
        // file of the hidden name, and exactly one must match.
        File[] restored = new File(storage, ".GLock").listFiles((dir, name) -> new File(dir, name + "/" + hidden.getName()).exists());
        assertEquals(1, restored.length);
        assertArrayEquals(backedUp, Files.readAllBytes(new File(restored[0], hidden.getName()).toPath()));
        // The restore brings back the hidden copy only, not the photo in DCIM.
        assertFalse(new File(storage, "DCIM/Camera/red.jpg").exists());
    }
}
