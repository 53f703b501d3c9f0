package com.obrono.gallery.LockPattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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
    public void aPhotoSharedFromAnotherAppEndsHidden() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        File red = TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        byte[] original = Files.readAllBytes(red.toPath());
        Uri shared = TestMediaStore.add(red, android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg");
        MainGalleryActivity gallery = TestDevice.openGallery();

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_STREAM, shared);
        Intent target = new Intent(send).setComponent(app.getPackageManager().resolveActivity(send, 0).activityInfo.getComponentName());
        Activity lock = TestDevice.start(target);
        TestDevice.drawPattern(lock.findViewById(R.id.pl_pattern), 0, 4, 8, 1);
        TestDevice.backTo(gallery);
        TestDevice.runService();

        File hidden = new File(storage, ".GLock/Camera/red.jpg_" + (original.length + 11) + ".glock");
        TestDevice.await("the shared photo to be hidden", () -> hidden.exists() && !red.exists());
        byte[] stored = Files.readAllBytes(hidden.toPath());
        assertArrayEquals(Arrays.copyOf(original, 11), Arrays.copyOfRange(stored, original.length, stored.length));
        assertFalse(red.exists());
    }
}
