/*
 * Checks auto-lock. Both photo folders are chosen in the album chooser, after which the watcher
 * service hides their existing photos and one added later. Removing the Camera album through its
 * lock button and the confirm dialog stops hiding there, so a photo added afterwards stays. The
 * test drives the gallery's floating button, the album list activity and the chooser dialog, and
 * runs the service by hand.
 */
package com.obrono.gallery.LockedDirs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {

    @Test
    public void photosInLockedAlbumsAreHiddenUntilTheAlbumIsRemoved() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        TestMediaStore.addPhoto(new File(storage, "Pictures/green.jpg"), 0xFF00FF00);
        MainGalleryActivity gallery = TestDevice.openGallery();
        gallery.findViewById(R.id.floating_button_auto_lock).performClick();
        Activity albums = TestDevice.start(TestDevice.next(gallery));
        albums.findViewById(R.id.closeTutorial).performClick();
        TestDevice.tap(albums, "Add album");

        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = chooser.getListView();
        // Only the two folders holding photos are offered; both rows are ticked before OK.
        assertEquals(2, folders.getCount());
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        TestDevice.tap(chooser.getWindow().getDecorView(), "OK");
        TestDevice.runService();

        File blue = TestMediaStore.addPhoto(new File(storage, "Pictures/blue.jpg"), 0xFF0000FF);
        // Blue is added while albums are locked, so its hiding shows that new files are caught,
        // not only those present at locking.
        TestDevice.runService(20);
        File red = new File(storage, "DCIM/Camera/red.jpg"), green = new File(storage, "Pictures/green.jpg");
        TestDevice.await("the locked albums' photos to be hidden", () -> !blue.exists() && !red.exists() && !green.exists(), 20);
        // Pictures ends with green and blue stored, Camera with red alone.
        assertEquals(2, new File(storage, ".GLock/Pictures").list().length);
        assertEquals(1, new File(storage, ".GLock/Camera").list().length);

        ListView rows = albums.findViewById(R.id.directoryList);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (TestDevice.shows(rows.getChildAt(i), "Camera"))
                rows.getChildAt(i).findViewById(R.id.lockLayout).performClick();
        // Idling the main looper lets the click show its dialog before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog remove = ShadowDialog.getLatestDialog();
        assertTrue(TestDevice.shows(remove, "Stop auto-locking this album?"));
        TestDevice.tap(remove.getWindow().getDecorView(), "Yes");
        File yellow = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/yellow.jpg"), 0xFFFFFF00);
        // The real 12-second sleep gives the service time in which it would have hidden yellow if
        // Camera were still locked.
        Thread.sleep(12000);
        TestDevice.await("a quiet moment", () -> true);
        assertTrue(yellow.exists());
    }
}
