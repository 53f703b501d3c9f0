/*
 * Lets the user pick a cloud storage plan (free, 5, 20, 50 or 100 GB) from radio buttons. Buttons
 * are enabled and preselected from the stored PlanCapacity and isExpired preferences. The chosen
 * plan is kept in mPlan, which one shared listener updates. Proceed passes mPlan to
 * CloudStorageOptionsDurationActivity.start, or shows a toast when no plan is set.
 */
package com.obrono.gallery.glock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.glock.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

public class CloudStorageOptionsActivity extends BaseActivity {

    RadioButton rbFree, rb5GB, rb20GB, rb50GB, rb100GB;
    Button btnProceed;
    Enumeration.Plans mPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_options);
        addToolbar(R.id.toolbar);
        BaseActivity.shouldActivateLockPattern = false;

        rbFree = (RadioButton) findViewById(R.id.rbFree);
        rb5GB = (RadioButton) findViewById(R.id.rb5GB);
        rb20GB = (RadioButton) findViewById(R.id.rb20GB);
        rb50GB = (RadioButton) findViewById(R.id.rb50GB);
        rb100GB = (RadioButton) findViewById(R.id.rb100GB);

        // PlanCapacity is a byte count stored as a string. A missing value reads as 0, which
        // leaves every paid option enabled, and a non-numeric string throws NumberFormatException.
        Long Capacity = Long.valueOf(mContext.mSharedPreferences.GetStringPreferences("PlanCapacity", "0"));
        boolean isExpired = mContext.mSharedPreferences.GetBooleanPreferences("isExpired", false);

        // The thresholds are bytes: 5368709120 = 5 × 1024³, and likewise 20, 50 and 100 × 1024³
        // below. A plan larger than the capacity is enabled and a smaller one is disabled. An
        // exact match is left to the blocks that follow. For example, with 21474836480 stored, 5
        // GB is disabled, 20 GB is untouched here, and 50 and 100 GB are enabled.
        if (Capacity < 5368709120L)
            rb5GB.setEnabled(true);
        else if (Capacity > 5368709120L)
            rb5GB.setEnabled(false);
        if (Capacity < 21474836480L)
            rb20GB.setEnabled(true);
        else if (Capacity > 21474836480L)
            rb20GB.setEnabled(false);
        if (Capacity < 53687091200L)
            rb50GB.setEnabled(true);
        else if (Capacity > 53687091200L)
            rb50GB.setEnabled(false);
        if (Capacity < 107374182400L)
            rb100GB.setEnabled(true);
        else if (Capacity > 107374182400L)
            rb100GB.setEnabled(false);

        // On an exact match, an active plan is unchecked and disabled, while an expired one is
        // checked and enabled. In both cases mPlan is set to that plan, so Proceed works without a
        // new choice.
        if (Capacity == 5368709120L && !isExpired) {
            rb5GB.setChecked(false);
            rb5GB.setEnabled(false);
            mPlan = Enumeration.Plans.FiveGB;
        } else if (Capacity == 5368709120L && isExpired) {
            rb5GB.setChecked(true);
            rb5GB.setEnabled(true);
            mPlan = Enumeration.Plans.FiveGB;
        }

        if (Capacity == 21474836480L && !isExpired) {
            rb20GB.setChecked(false);
            rb20GB.setEnabled(false);
            mPlan = Enumeration.Plans.TwentyGB;
        } else if (Capacity == 21474836480L && isExpired) {
            rb20GB.setChecked(true);
            rb20GB.setEnabled(true);
            mPlan = Enumeration.Plans.TwentyGB;
        }

        if (Capacity == 53687091200L && !isExpired) {
            rb50GB.setChecked(false);
            rb50GB.setEnabled(false);
            mPlan = Enumeration.Plans.FiftyGB;
        } else if (Capacity == 53687091200L && isExpired) {
            rb50GB.setChecked(true);
            rb50GB.setEnabled(true);
            mPlan = Enumeration.Plans.FiftyGB;
        }

        // 1073741824 is 1024³ bytes. Since no exact-match block fires for it, mPlan stays null
        // until the user checks a paid option.
        if (Capacity == 1073741824) {
            // 1 GB capacity: no plan is preselected
        } else if (Capacity == 107374182400L && !isExpired) {
            rb100GB.setChecked(false);
            rb100GB.setEnabled(false);
            mPlan = Enumeration.Plans.HundredGB;
        } else if (Capacity == 107374182400L && isExpired) {
            rb100GB.setChecked(true);
            rb100GB.setEnabled(true);
            mPlan = Enumeration.Plans.HundredGB;
        }

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button that became checked acts: it stays checked and the other four
                // are unchecked, and this guard ignores their unchecked callbacks. rbFree has no
                // case, so checking it leaves mPlan at its previous value.
                if (isChecked) {
                    rbFree.setChecked(rbFree == buttonView);
                    rb5GB.setChecked(rb5GB == buttonView);
                    rb20GB.setChecked(rb20GB == buttonView);
                    rb50GB.setChecked(rb50GB == buttonView);
                    rb100GB.setChecked(rb100GB == buttonView);
                    switch (buttonView.getId()) {
                        case R.id.rb5GB:
                            mPlan = Enumeration.Plans.FiveGB;
                            break;
                        case R.id.rb20GB:
                            mPlan = Enumeration.Plans.TwentyGB;
                            break;
                        case R.id.rb50GB:
                            mPlan = Enumeration.Plans.FiftyGB;
                            break;
                        case R.id.rb100GB:
                            mPlan = Enumeration.Plans.HundredGB;
                            break;
                    }
                }
            }
        };

        rbFree.setOnCheckedChangeListener(listener);
        rb5GB.setOnCheckedChangeListener(listener);
        rb20GB.setOnCheckedChangeListener(listener);
        rb50GB.setOnCheckedChangeListener(listener);
        rb100GB.setOnCheckedChangeListener(listener);

        btnProceed = (Button) findViewById(R.id.btnProceed);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPlan is null only when the stored capacity matched no paid plan and no paid
                // option has been checked.
                if (mPlan != null)
                    CloudStorageOptionsDurationActivity.start(mContext, mPlan);
                else
                    showToast(R.string.please_select_a_plan_to_proceed);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 981 goes to LockUtil, and other results are ignored without calling super.
        if (requestCode == 981) {
            LockUtil.onActivityResult(mContext, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
