/*
 * Two radio buttons choose whether uploads use Wi-Fi only or Wi-Fi and mobile data, stored as the
 * UploadUsingWIFIOnly preference. The starting selection comes from that preference, which
 * defaults to Wi-Fi only. Each change the user makes writes the new value at once.
 */
package com.obrono.gallery.glock;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.obrono.glock.R;
import com.rey.material.widget.RadioButton;

public class CloudUploadSettingsActivity extends BaseActivity {

    RadioButton rbWifi, rbWifiAndDatap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_upload_settings);

        rbWifi = (RadioButton) findViewById(R.id.rbWifi);
        rbWifiAndDatap = (RadioButton) findViewById(R.id.rbWifiAndData);

        if (mSharedPreferences.GetBooleanPreferences("UploadUsingWIFIOnly", true)) {
            rbWifi.setChecked(true);
            rbWifiAndDatap.setChecked(false);
            // Writing true back stores the Wi-Fi-only default explicitly on a first visit, when
            // the key was absent.
            mSharedPreferences.setBooleanPreferences("UploadUsingWIFIOnly", true);
        } else {
            rbWifi.setChecked(false);
            rbWifiAndDatap.setChecked(true);
        }

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listeners are attached after the initial setChecked calls, so restoring the
                // selection does not write the preference. Only checked events write, and the
                // other button is unchecked so exactly one choice stays selected.
                if (isChecked) {
                    rbWifi.setChecked(rbWifi == buttonView);
                    rbWifiAndDatap.setChecked(rbWifiAndDatap == buttonView);
                    switch (buttonView.getId()) {

                        case R.id.rbWifi:
                            mSharedPreferences.setBooleanPreferences("UploadUsingWIFIOnly", true);
                            break;
                        case R.id.rbWifiAndData:
                            mSharedPreferences.setBooleanPreferences("UploadUsingWIFIOnly", false);
                            break;

                    }
                }
            }
        };

        rbWifi.setOnCheckedChangeListener(listener);
        rbWifiAndDatap.setOnCheckedChangeListener(listener);
    }
}
