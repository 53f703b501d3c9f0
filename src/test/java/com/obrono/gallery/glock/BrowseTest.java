/*
 * Tests the Local page of the gallery with two photos in different folders and one video in the
 * media store. The grid must show three items, the photo filter two, the albums filter the two
 * folders, and All three again. Opening the first item must show the full-view pager, and its
 * details button must list five rows.
 */
package com.obrono.gallery.glock;

import static org.junit.Assert.assertEquals;

import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void localPageListsTheDevicesMediaByFilterAndShowsDetails() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        TestMediaStore.addPhoto(new File(storage, "Pictures/green.jpg"), 0xFF00FF00);
        File clip = new File(storage, "DCIM/Camera/clip.mp4");
        clip.getParentFile().mkdirs();
        // A 2048-byte file of zeros is enough here; only its media store row, added next, marks it
        // as a video.
        Files.write(clip.toPath(), new byte[2048]);
        TestMediaStore.add(clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4");

        MainGalleryActivity gallery = TestDevice.openGallery();
        RecyclerView local = TestDevice.grid(gallery, 0);
        // The grid fills asynchronously, so each count is waited for rather than asserted at once.
        TestDevice.await("all three", () -> local.getAdapter().getItemCount() == 3);
        gallery.findViewById(R.id.fb_filter_photo).performClick();
        TestDevice.await("the two photos", () -> local.getAdapter().getItemCount() == 2);
        gallery.findViewById(R.id.fb_filter_albums).performClick();
        // There are two albums: DCIM/Camera holds the red photo and the clip, and Pictures holds
        // the green photo.
        TestDevice.await("the two albums", () -> local.getAdapter().getItemCount() == 2);
        gallery.findViewById(R.id.fb_filter_all).performClick();
        // The child count is waited for as well, so that getChildAt(0) below has a laid-out view
        // to click.
        TestDevice.await("all three again", () -> local.getAdapter().getItemCount() == 3 && local.getChildCount() == 3);

        local.getChildAt(0).performClick();
        TestDevice.await("the pager", () -> gallery.findViewById(R.id.discover_full_view_components).isShown());
        gallery.findViewById(R.id.bst_details).performClick();
        RecyclerView details = (RecyclerView) gallery.findViewById(R.id.details_view_recycler);
        TestDevice.await("the details", () -> details.getAdapter().getItemCount() == 5);
    }
}
