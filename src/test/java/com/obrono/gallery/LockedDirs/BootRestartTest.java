/*
 * Checks the boot receiver. With no locked album, a boot broadcast starts no service. Once a
 * Camera entry is added through TagsDBHandler, the same broadcast starts AutoHideService. The stop
 * broadcast then makes that service stop itself.
 */
package com.obrono.gallery.LockedDirs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.obrono.gallery.Managers.TagsDBHandler;
import com.obrono.gallery.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BootRestartTest {

    @Test
    public void bootRestartsTheWatcherOnlyWithLockedAlbumsAndTheStopBroadcastEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast, so the service check sees its outcome.
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        // The Camera entry added here is what the second boot broadcast finds.
        new TagsDBHandler(app).addGlockHiddenValue("Camera", new File(TestDevice.storage(), "DCIM/Camera").getPath(), 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Service watcher = TestDevice.runService();
        assertTrue(watcher instanceof AutoHideService);
        app.sendBroadcast(new Intent("glock.broadcast.stop.autolock.service"));
        TestDevice.await("the watcher to stop", () -> Shadows.shadowOf(watcher).isStoppedBySelf());
    }
}
