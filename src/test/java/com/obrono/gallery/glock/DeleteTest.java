/*
 * Tests deleting from the full-view pager. With two photos in the media store, the first grid item
 * is opened and deleted. Exactly one of the two files must remain, and the media store must hold
 * one row that points to a file that exists. Which photo comes first in the grid is not assumed.
 */
package com.obrono.gallery.glock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    @Test
    public void deletingFromThePagerRemovesTheFileAndItsRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        File red = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        File green = TestMediaStore.addPhoto(new File(storage, "Pictures/green.jpg"), 0xFF00FF00);

        MainGalleryActivity gallery = TestDevice.openGallery();
        RecyclerView local = TestDevice.grid(gallery, 0, 2);
        local.getChildAt(0).performClick();
        TestDevice.await("the pager", () -> gallery.findViewById(R.id.discover_full_view_components).isShown());
        gallery.findViewById(R.id.bst_delete).performClick();
        // red.exists() != green.exists() holds only when exactly one of the two files is left.
        TestDevice.await("one photo gone", () -> red.exists() != green.exists());

        // Querying the whole external files table shows that the row went along with the file.
        Cursor media = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        assertEquals(1, media.getCount());
        media.moveToFirst();
        assertTrue(new File(media.getString(media.getColumnIndex(MediaStore.MediaColumns.DATA))).exists());
        // Confirms again that the two photos do not both still exist.
        assertFalse(red.exists() && green.exists());
    }
}
