/*
 * Checks hiding from the gallery. An empty selection shows only a toast. Hiding two photos moves
 * them under .GLock in a stored format, removes them from the media store and lists them on the
 * Hidden page. A later photo added at red's old path is hidden too and must end as a separate file
 * next to the first.
 */
package com.obrono.gallery.GService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.glock.BaseGalleryFragment;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HideTest {

    @Test
    public void selectedPhotosMoveIntoTheHiddenStoreInItsFormatUnderTheirOwnNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        File red = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        File green = TestMediaStore.addPhoto(new File(storage, "Pictures/green.jpg"), 0xFF00FF00);
        byte[] original = Files.readAllBytes(red.toPath());

        MainGalleryActivity gallery = TestDevice.openGallery();
        // An empty list must produce the no-items toast rather than any hide.
        new HideUnHideManager(gallery).HideUnHideNormal(new ArrayList<>(), true, false, false);
        assertEquals(app.getString(R.string.toast_there_are_no_items_selected), ShadowToast.getTextOfLatestToast());

        TestDevice.hideOrUnhide(gallery, 0, 2, "Hide", "Done: 2, failed: 0");

        // The stored name is the original name, an underscore, the stored length and .glock; a
        // 5,000-byte photo would become red.jpg_5011.glock, since the format adds 11 bytes.
        File hidden = new File(storage, ".GLock/Camera/red.jpg_" + (original.length + 11) + ".glock");
        byte[] stored = Files.readAllBytes(hidden.toPath());
        assertFalse(red.exists() || green.exists());
        // The stored layout is 11 zero bytes, then the original from offset 11 onward at the same
        // offsets, then the original's first 11 bytes at the end. For a 5,000-byte photo that tail
        // sits at offsets 5,000 to 5,010.
        assertArrayEquals(new byte[11], Arrays.copyOf(stored, 11));
        assertArrayEquals(Arrays.copyOfRange(original, 11, original.length), Arrays.copyOfRange(stored, 11, original.length));
        assertArrayEquals(Arrays.copyOf(original, 11), Arrays.copyOfRange(stored, original.length, stored.length));
        Cursor media = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        // No media store rows remain, so both photos left the index as well as the disk.
        assertEquals(0, media.getCount());
        TestDevice.tap(gallery, "Hidden");
        RecyclerView hiddenPage = TestDevice.grid(gallery, 1);
        TestDevice.await("the hidden page to list both", () -> hiddenPage.getChildCount() == 2);

        // The new photo sits at red's old path with a different colour, so its hidden name would
        // clash with the first red.jpg; Camera must end with two entries.
        File another = TestMediaStore.addPhoto(red, 0xFF0000FF, 96);
        TestDevice.tap(gallery, "Local");
        ((BaseGalleryFragment) gallery.getDashboardPagerAdapter().getFragmentForPosition(0)).onRefresh();
        TestDevice.hideOrUnhide(gallery, 0, 1, "Hide", "Done: 1, failed: 0");
        assertFalse(another.exists());
        assertEquals(2, new File(storage, ".GLock/Camera").list().length);
    }
}
