/*
 * Checks the two ways a photo is shared. A photo still in the gallery is sent by its own file URI
 * with a fromGlock extra. A hidden photo is sent as a byte-for-byte copy under the cache's files/s
 * folder, and the cleanup receiver deletes that copy once its folder is dated 25 hours back. Red
 * is hidden before green is added, so page 0 shows only green and the Hidden page shows only red.
 */
package com.obrono.gallery.glock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.obrono.gallery.GService.ShareCleanUpAlarmReceiver;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void localFilesAreSharedAsTheyAreAndHiddenOnesAsCopiesThatExpire() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        File red = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        // Read before hiding so the shared copy can be compared with the picture as it was first
        // stored.
        byte[] redPicture = Files.readAllBytes(red.toPath());
        MainGalleryActivity gallery = TestDevice.openGallery();
        TestDevice.hideOrUnhide(gallery, 0, 1, "Hide", "Done: 1, failed: 0");
        File green = TestMediaStore.addPhoto(new File(storage, "Pictures/green.jpg"), 0xFF00FF00);
        ((BaseGalleryFragment) gallery.getDashboardPagerAdapter().getFragmentForPosition(0)).onRefresh();

        Intent chooser = share(gallery, 0);
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.hasExtra("fromGlock"));
        assertEquals(Uri.fromFile(green), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        TestDevice.tap(gallery, "Hidden");
        RecyclerView hidden = TestDevice.grid(gallery, 1, 1);
        hidden.getChildAt(0).performClick();
        TestDevice.await("the pager", () -> gallery.findViewById(R.id.discover_full_view_components).isShown());
        gallery.findViewById(R.id.bst_share).performClick();
        TestDevice.runService();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found, because a captured local
        // must be effectively final.
        TestDevice.await("the chooser", () -> (started[0] = TestDevice.next(gallery)) != null);
        // Unwraps the chooser, then the intent it carries, then that intent's stream URI, to reach
        // the copy's file.
        File copy = new File(((Uri) ((Intent) started[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(copy.getPath().startsWith(GSUtilities.getCacheDirectory() + "/files/s/"));
        assertArrayEquals(redPicture, Files.readAllBytes(copy.toPath()));

        // 25 * 60 * 60 * 1000 = 90,000,000 ms, so the copy's folder is dated 25 hours back.
        copy.getParentFile().setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        new ShareCleanUpAlarmReceiver().onReceive(app, new Intent(app, ShareCleanUpAlarmReceiver.class));
        TestDevice.runService();
        TestDevice.await("the old copy to go", () -> !copy.exists());
        // The cleanup removes the copy's folder too, not only the file.
        assertFalse(copy.getParentFile().exists());
    }

    /**
     * Opens the first photo of the given page, taps share and returns the next intent started,
     * which callers read as the chooser; the page's grid must hold at least one cell.
     */
    private static Intent share(MainGalleryActivity gallery, int page) throws Exception {
        RecyclerView grid = TestDevice.grid(gallery, page, 1);
        grid.getChildAt(0).performClick();
        TestDevice.await("the pager", () -> gallery.findViewById(R.id.discover_full_view_components).isShown());
        gallery.findViewById(R.id.bst_share).performClick();
        return TestDevice.next(gallery);
    }
}
