/*
 * Checks that a photo shared from another app ends up hidden in two cases. From a cold start, the
 * lock screen opens the gallery, which finishes the hide. With the gallery already open, the test
 * returns to it and runs the service, which hides the second photo. share builds the send intent
 * and resolves the app's own receiving activity. Both photos must be gone and the Hidden page must
 * list two items.
 */
package com.obrono.gallery.LockPattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import me.zhanghai.android.patternlock.R;

@RunWith(RobolectricTestRunner.class)
public class IncomingShareTest {

    @Test
    public void photosSharedFromAnotherAppEndHiddenFromAColdStartAndWithTheGalleryOpen() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        File red = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        byte[] original = Files.readAllBytes(red.toPath());

        Activity lock = TestDevice.start(share(red));
        // Drawing the stored pattern 0481 unlocks the share and leads on to the gallery.
        TestDevice.drawPattern(lock.findViewById(R.id.pl_pattern), 0, 4, 8, 1);
        MainGalleryActivity gallery = (MainGalleryActivity) TestDevice.start(TestDevice.next(lock));
        // The gallery starts no further activity for the shared photo.
        assertNull(TestDevice.next(gallery));
        TestDevice.finishHideOrUnhide("Done: 1, failed: 0");
        File hidden = new File(storage, ".GLock/Camera/red.jpg_" + (original.length + 11) + ".glock");
        byte[] stored = Files.readAllBytes(hidden.toPath());
        // Only the stored file's tail is compared: it must hold the original's first 11 bytes, as
        // in the hide format.
        assertArrayEquals(Arrays.copyOf(original, 11), Arrays.copyOfRange(stored, original.length, stored.length));
        assertFalse(red.exists());

        File blue = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/blue.jpg"), 0xFF0000FF);
        lock = TestDevice.start(share(blue));
        TestDevice.drawPattern(lock.findViewById(R.id.pl_pattern), 0, 4, 8, 1);
        // Here the gallery is already open, so after unlocking the test returns to it instead of
        // starting a new one.
        TestDevice.backTo(gallery);
        Service second = TestDevice.runService();
        // The wait ends only when the started service has ended, which must happen before blue is
        // checked.
        TestDevice.await("the second hide to end", () -> TestDevice.ended(second), 30);
        assertFalse(blue.exists());
        TestDevice.tap(gallery, "Hidden");
        RecyclerView hiddenPage = TestDevice.grid(gallery, 1);
        TestDevice.await("the hidden page to list both", () -> hiddenPage.getChildCount() == 2);
    }

    /** What another app sends to share a photo: the share target that the system resolves. */
    private static Intent share(File photo) {
        // The photo is registered as a JPEG image to get a content URI. The send intent is limited
        // to this package, so resolveActivity picks the app's own target, and the returned copy
        // names that component explicitly.
        Application app = RuntimeEnvironment.getApplication();
        Uri shared = TestMediaStore.add(photo, android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, shared);
        return new Intent(send).setComponent(app.getPackageManager().resolveActivity(send, 0).activityInfo.getComponentName());
    }
}
