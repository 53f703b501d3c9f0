/*
 * Walks through the settings screen once and checks what each entry changes. It first waits until
 * the gallery has written a thumbnail into .GLock/.cache/images, so that clearing the cache has
 * something to remove. It then turns off Wi-Fi-only and automatic upload in the cloud-upload
 * dialog, turns on advanced logging, clears the cache, sets a new security answer and opens About.
 * Each step is checked through preferences, files or the screen shown.
 */
package com.obrono.gallery.glock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsChangeUploadLoggingCacheAndQuestionAndShowAbout() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        TestMediaStore.addPhoto(new File(storage, "DCIM/Camera/red.jpg"), 0xFFFF0000);
        MainGalleryActivity gallery = TestDevice.openGallery();
        TestDevice.grid(gallery, 0, 1);
        File thumbnails = new File(storage, ".GLock/.cache/images");
        // list() gives null while the folder does not exist, so the null check has to come before
        // reading the length.
        TestDevice.await("a cached thumbnail", () -> thumbnails.list() != null && thumbnails.list().length > 0);
        TestDevice.openDrawer(gallery);
        TestDevice.tap(gallery, "Settings");
        Activity settings = TestDevice.start(TestDevice.next(gallery));
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(settings);

        TestDevice.tap(settings, "Cloud upload");
        TestDevice.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wi-Fi and mobile data");
        // The default is true, so only a false actually stored by the tap passes.
        assertFalse(preferences.GetBooleanPreferences("UploadUsingWIFIOnly", true));
        TestDevice.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upload automatically");
        assertFalse(preferences.GetBooleanPreferences("UploadAutoEnabled", true));
        ShadowDialog.getLatestDialog().dismiss();

        TestDevice.tap(settings, "Advanced logging");
        assertTrue(G9Log.IS_ENABLE);

        TestDevice.tap(settings, "Clear cache");
        // The second tap is the dialog's own Clear cache button; the first tap only opened the
        // dialog.
        TestDevice.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Clear cache");
        // The folder must still exist once emptied, because list() on a missing folder gives null.
        TestDevice.await("the cache to be emptied", () -> thumbnails.list().length == 0);

        TestDevice.tap(settings, "Change security question");
        Activity question = TestDevice.start(TestDevice.next(settings));
        ((EditText) question.findViewById(R.id.tvAnswer)).setText("Max");
        TestDevice.tap(question, "Next");
        assertTrue(question.isFinishing());
        assertEquals("Max", preferences.GetStringPreferences("SecurityQuestionAnswer", ""));
        // The answer is also written to .GLock/securityquestion; only the ";Max" ending is
        // checked, not what comes before it.
        assertTrue(new String(Files.readAllBytes(new File(storage, ".GLock/securityquestion").toPath())).endsWith(";Max"));
        TestDevice.backTo(settings);

        TestDevice.tap(settings, "About");
        Activity about = TestDevice.start(TestDevice.next(settings));
        assertTrue(about instanceof AboutActivity);
        assertTrue(TestDevice.shows(about.getWindow().getDecorView(), "Version "));
    }
}
