/*
 * Checks unhiding. Two photos are hidden, then green's stored file is overwritten with a plain
 * JPEG. Unhiding both must restore red byte for byte and report one failure for green. Afterwards
 * the plain file stays in the store unchanged, green is not recreated, and one row remains in the
 * hiddenfiles table of GLockDB.
 */
package com.obrono.gallery.GService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class UnhideTest {

    @Test
    public void hiddenFilesComeBackByteForByteAndAPlainFileInTheStoreStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        File red = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        // 65,541 bytes: the last 11 of the hidden copy straddle the service's 64 KB reads.
        Files.write(red.toPath(), new byte[65541 - (int) red.length()], StandardOpenOption.APPEND);
        ContentValues size = new ContentValues();
        size.put(MediaStore.MediaColumns.SIZE, red.length());
        // The media store row's size is set to the padded length, so the recorded size agrees with
        // the file on disk.
        app.getContentResolver().update(MediaStore.Files.getContentUri("external"), size, "_data=?", new String[]{red.getPath()});
        File green = TestMediaStore.addPhoto(new File(storage, "Pictures/green.jpg"), 0xFF00FF00, 96);
        byte[] redPicture = Files.readAllBytes(red.toPath());
        MainGalleryActivity gallery = TestDevice.openGallery();
        TestDevice.hideOrUnhide(gallery, 0, 2, "Hide", "Done: 2, failed: 0");

        // Green's stored file is the only entry in .GLock/Pictures, so index 0 is it.
        File greenHidden = new File(storage, ".GLock/Pictures").listFiles()[0];
        // A fresh photo gives bytes without the stored format; writing them over green's hidden
        // file makes its unhide fail.
        byte[] plain = Files.readAllBytes(TestMediaStore.addPhoto(new File(storage, "plain.jpg"), 0xFF800080).toPath());
        Files.write(greenHidden.toPath(), plain);
        TestDevice.tap(gallery, "Hidden");
        // Page 1 is the Hidden page; unhiding both items must give one success and one failure.
        TestDevice.hideOrUnhide(gallery, 1, 2, "Unhide", "Done: 1, failed: 1");

        assertArrayEquals(redPicture, Files.readAllBytes(red.toPath()));
        assertEquals(0, new File(storage, ".GLock/Camera").list().length);
        // The failed item's file is left exactly as it was written.
        assertArrayEquals(plain, Files.readAllBytes(greenHidden.toPath()));
        assertFalse(green.exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("GLockDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Only green's entry remains, so a failed unhide keeps its row while a successful one
        // removes it.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "hiddenfiles"));
        db.close();
    }
}
