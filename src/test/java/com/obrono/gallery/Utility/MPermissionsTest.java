/*
 * Tests that MPermissions reports storage access only when both READ_EXTERNAL_STORAGE and
 * WRITE_EXTERNAL_STORAGE are granted. The two permissions are granted one at a time on a bare
 * activity.
 */
package com.obrono.gallery.Utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MPermissionsTest {

    @Test
    public void storageNeedsBothReadAndWrite() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MPermissions permissions = new MPermissions(activity);
        assertFalse(permissions.storagePermissionGranted());
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Read permission alone must still count as not granted.
        assertFalse(permissions.storagePermissionGranted());
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(permissions.storagePermissionGranted());
    }
}
