package com.obrono.gallery;

import android.os.Environment;

import java.io.File;

/**
 * The host's part of a device for the tests: a shared storage that holds something, as every
 * device's does (the app looks for its storage among the non-empty ones).
 */
public final class TestDevice {

    private TestDevice() {
    }

    public static File storage() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "DCIM/Camera").mkdirs();
        return root;
    }
}
