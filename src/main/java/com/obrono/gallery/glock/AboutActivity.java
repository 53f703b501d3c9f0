/*
 * Shows the app's version in the about screen.
 */
package com.obrono.gallery.glock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obrono.glock.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Set after super.onCreate, on the field BaseActivity declares.
        shouldActivateLockPattern = false;
        // If the package info can't be read, the stack trace is printed and the version text is
        // left as the layout sets it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tvVersion)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
