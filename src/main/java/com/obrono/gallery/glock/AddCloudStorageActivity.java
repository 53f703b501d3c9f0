/*
 * Shows one button that opens LoginActivity, logs the press with the tracker and then closes this
 * screen. Results for request code 981 are passed to LockUtil.
 */
package com.obrono.gallery.glock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obrono.gallery.Utility.LockUtil;
import com.obrono.glock.R;

public class AddCloudStorageActivity extends BaseActivity {

    Button btnAddCloudUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cloud_upload);
        // The static flag is shared by every BaseActivity, and the click handler clears it again
        // just before starting login.
        BaseActivity.shouldActivateLockPattern = false;

        btnAddCloudUpload = (Button) findViewById(R.id.btnAddCloudUpload);
        btnAddCloudUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent oIntent = new Intent(mContext, LoginActivity.class);
                shouldActivateLockPattern = false;
                startActivity(oIntent);
                mTracker.ButtonPressed(getString(R.string.screen_name_add_cloud), getString(R.string.event_name_add_cloud_screen_button));
                // Finishing after startActivity keeps this screen out of the back stack, so Back
                // from login does not return here.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored here, and super is not called.
        if (requestCode == 981) {
            LockUtil.onActivityResult(mContext, resultCode, data);
        }
    }
}
