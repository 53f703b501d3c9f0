/*
 * Tests that Import refuses two bad backups and restores nothing from either. The backup path is
 * read by reflection from the private field importSourceFile of a new ImportExport, so the test
 * writes to exactly the file the import reads. The first attempt uses a zip cut to half its
 * length. The second uses a zip whose entry climbs out of the store with '..'. Both must end at
 * the Invalid file dialog, and the backup file must still be there afterwards.
 */
package com.obrono.gallery.Utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportRulesTest {

    @Test
    public void aBrokenBackupOrOneWithEntriesOutsideTheStoreIsRefused() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        File storage = TestDevice.storage();
        MainGalleryActivity gallery = TestDevice.openGallery();
        Field source = ImportExport.class.getDeclaredField("importSourceFile");
        source.setAccessible(true);
        File backup = new File((String) source.get(new ImportExport()));

        // Seeded random bytes barely compress, so halving the zip cuts into the entry's data and
        // not only into its trailing directory.
        byte[] photo = new byte[100000];
        new Random(1).nextBytes(photo);
        // The name ends in 100011: the content length of 100000 plus 11, the same rule hidden file
        // names follow.
        writeZip(backup, "/.GLock/Camera/red.jpg_100011.glock", photo);
        try (RandomAccessFile cut = new RandomAccessFile(backup, "rw")) {
            cut.setLength(backup.length() / 2);
        }
        importBackup(gallery);
        assertFalse(new File(storage, ".GLock/Camera/red.jpg_100011.glock").exists());

        // The first refusal dialog is dismissed so that the next wait cannot be satisfied by that
        // old dialog.
        ShadowDialog.getLatestDialog().dismiss();
        writeZip(backup, "/../escaped.glock", photo);
        importBackup(gallery);
        // escaped.glock would appear in the storage root only if the '..' entry had been followed.
        assertFalse(new File(storage, "escaped.glock").exists());
        assertTrue(backup.exists());
    }

    /**
     * Writes, or overwrites, a zip with a single entry. The entry name is used exactly as given,
     * including a leading slash or '..'.
     */
    private static void writeZip(File zip, String entry, byte[] content) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
        }
    }

    /**
     * Runs Import through the drawer and its Proceed dialog, then waits until the latest dialog
     * reports Invalid file, so every call expects a refusal.
     */
    private static void importBackup(MainGalleryActivity gallery) throws Exception {
        TestDevice.openDrawer(gallery);
        TestDevice.tap(gallery, "Import");
        TestDevice.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Proceed");
        TestDevice.await("the refusal", () -> TestDevice.shows(ShadowDialog.getLatestDialog(), "Invalid file"), 20);
    }
}
