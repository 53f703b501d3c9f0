/*
 * Tests a round trip of the hidden store through a zip backup on the simulated device. A photo is
 * hidden and the bytes of its hidden file are kept. Export then writes one zip to the storage
 * root, and a second Export must be refused without touching that zip. The hidden file and its
 * database row are then removed. Import must bring back the same bytes and the row, the zip must
 * disappear, and the original photo must stay absent. Each step relies on the files and rows left
 * by the one before, so the order matters.
 */
package com.obrono.gallery.Utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    @Test
    public void anExportedStoreComesBackByImportAndIsNotOverwritten() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        long size = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000).length();
        MainGalleryActivity gallery = TestDevice.openGallery();
        TestDevice.hideOrUnhide(gallery, 0, 1, "Hide", "Done: 1, failed: 0");
        // The hidden copy sits under .GLock, and its name carries the photo's length plus 11; a
        // 631-byte photo would give red.jpg_642.glock.
        File hidden = new File(storage, ".GLock/Camera/red.jpg_" + (size + 11) + ".glock");
        byte[] stored = Files.readAllBytes(hidden.toPath());

        TestDevice.openDrawer(gallery);
        TestDevice.tap(gallery, "Export");
        TestDevice.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Proceed");
        TestDevice.await("the export", () -> TestDevice.shows(ShadowDialog.getLatestDialog(), "All done"), 20);
        // Only .zip files directly in the storage root are counted, and there must be exactly one.
        File[] zips = storage.listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, zips.length);
        long exported = zips[0].length();

        TestDevice.openDrawer(gallery);
        TestDevice.tap(gallery, "Export");
        // The second export must stop at a dialog saying the file already exists, and the zip
        // keeps its length, so the first backup was not overwritten.
        assertTrue(TestDevice.shows(ShadowDialog.getLatestDialog(), "already exists"));
        assertEquals(exported, zips[0].length());

        hidden.delete();
        // The row is removed through the same GLockDB database the app uses. With no hidden folder
        // left listed, the import has something to put back.
        LockDBHandler db = new LockDBHandler(gallery, "GLockDB");
        db.open();
        db.vDeleteFile(hidden.getPath(), LockDBHandler.TableType.HIDDENFILES);
        assertEquals(0, db.vGetAllHiddenFolders().getCount());
        TestDevice.openDrawer(gallery);
        TestDevice.tap(gallery, "Import");
        TestDevice.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Proceed");
        // The import counts as finished once the zip is gone; the wait gives up at the limit of 20
        // passed to it.
        TestDevice.await("the import", () -> !zips[0].exists(), 20);
        assertArrayEquals(stored, Files.readAllBytes(hidden.toPath()));
        assertEquals(1, db.vGetAllHiddenFolders().getCount());
        assertFalse(new File(storage, "DCIM/Camera/red.jpg").exists());
    }
}
