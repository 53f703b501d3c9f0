package com.obrono.gallery.glock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrono.gallery.Entity.OldDataRecovery;
import com.obrono.gallery.LockPattern.CreatePatternActivity;
import com.obrono.glock.R;

/**
 * The first-run screen. Getting started offers the data of an earlier install when its store is
 * still on the device; otherwise, or when that is declined, the user draws a new pattern.
 */
public class WelcomeScreenActivity extends BaseActivity implements OldDataRecovery.OnRecoveryConfirmed, OldDataRecovery.OnRecoveryCanceled {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        shouldActivateLockPattern = false;
        findViewById(R.id.btnGetStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new OldDataRecovery(WelcomeScreenActivity.this, WelcomeScreenActivity.this, WelcomeScreenActivity.this)
                        .CheckAndRecoverOldData()) {
                    OnRecoveryCanceled();
                }
            }
        });
    }

    @Override
    public void OnRecoveryCanceled() {
        CreatePatternActivity.isInitialWizardCreation = true;
        startActivity(new Intent(this, CreatePatternActivity.class));
        finish();
    }

    @Override
    public void OnRecoveryConfirmed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
