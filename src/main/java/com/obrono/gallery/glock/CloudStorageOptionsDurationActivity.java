/*
 * The second step of buying a plan. It receives the plan as an ordinal, labels the monthly and
 * yearly buttons for it, and reads the SKU from G9Constant.SKUS[plan ordinal][0 for monthly, 1 for
 * yearly]. Buy shows a progress dialog and starts a subscription purchase through mCheck. The
 * outcome comes back as a com.obrono.glock.PurchaseDone broadcast to PurchaseReceiver, which is
 * registered in onResume. A failure shows a dialog or forwards the response code to the base
 * handler. Success starts UploadService and reopens MainGalleryActivity as a new task.
 */
package com.obrono.gallery.glock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.GService.UploadService;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.gallery.subscribtion.IabResult;
import com.obrono.glock.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

public class CloudStorageOptionsDurationActivity extends BaseActivity {

    RadioButton rbMonthly, rbYearly;
    Button btnBuyPlan;
    String mSku = "";
    Enumeration.Plans mplan;
    private IntentFilter PurchaseFilter;
    private boolean IsPurchaseClicked = false;

    /**
     * The plan travels as its ordinal under PlanType, and onCreate turns it back into the enum, so
     * both sides depend on the declaration order of Plans.
     */
    public static void start(Context context, Enumeration.Plans plan) {
        context.startActivity(new Intent(context, CloudStorageOptionsDurationActivity.class)
                .putExtra("PlanType", plan.ordinal()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_options_duration);
        addToolbar(R.id.toolbar);

        PurchaseFilter = new IntentFilter("com.obrono.glock.PurchaseDone");

        rbMonthly = (RadioButton) findViewById(R.id.rbMonthly);
        rbYearly = (RadioButton) findViewById(R.id.rbYearly);
        BaseActivity.shouldActivateLockPattern = false;

        // A missing extra gives ordinal 0, the first Plans constant. An ordinal outside the enum
        // throws ArrayIndexOutOfBoundsException.
        mplan = Enumeration.Plans.values()[getIntent().getIntExtra("PlanType", 0)];

        if (mplan == Enumeration.Plans.FiveGB) {
            rbMonthly.setText(getString(R.string.cloud_storage_option_Subscription_monthly_5g));
            rbYearly.setText(getString(R.string.cloud_storage_option_Subscription_yearly_5g));
        } else if (mplan == Enumeration.Plans.TwentyGB) {
            rbMonthly.setText(getString(R.string.cloud_storage_option_Subscription_monthly_20g));
            rbYearly.setText(getString(R.string.cloud_storage_option_Subscription_yearly_20g));
        } else if (mplan == Enumeration.Plans.FiftyGB) {
            rbMonthly.setText(getString(R.string.cloud_storage_option_Subscription_monthly_50g));
            rbYearly.setText(getString(R.string.cloud_storage_option_Subscription_yearly_50g));
        } else if (mplan == Enumeration.Plans.HundredGB) {
            rbMonthly.setText(getString(R.string.cloud_storage_option_Subscription_monthly_100g));
            rbYearly.setText(getString(R.string.cloud_storage_option_Subscription_yearly_100g));
        }

        // Monthly (column 0) is the SKU before either button is checked, so Buy works with no
        // choice made. SKUS needs one row per plan ordinal, holding the monthly SKU and then the
        // yearly one.
        mSku = G9Constant.SKUS[mplan.ordinal()][0];
        rbMonthly = (RadioButton) findViewById(R.id.rbMonthly);
        rbYearly = (RadioButton) findViewById(R.id.rbYearly);
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked button unchecks the other, and only checked events change mSku, so
                // mSku always matches the button that is checked.
                if (isChecked) {
                    rbMonthly.setChecked(rbMonthly == buttonView);
                    rbYearly.setChecked(rbYearly == buttonView);
                    switch (buttonView.getId()) {
                        case R.id.rbMonthly:
                            mSku = G9Constant.SKUS[mplan.ordinal()][0];
                            break;
                        case R.id.rbYearly:
                            mSku = G9Constant.SKUS[mplan.ordinal()][1];
                            break;
                    }
                }
            }
        };

        rbMonthly.setOnCheckedChangeListener(listener);
        rbYearly.setOnCheckedChangeListener(listener);

        btnBuyPlan = (Button) findViewById(R.id.btnBuyPlan);
        btnBuyPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until PurchaseReceiver removes it when a result broadcast
                // arrives.
                vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), false);
                IsPurchaseClicked = true;
                // PurchaseReceiver sets this static flag again on success, before it opens the
                // gallery.
                MyApplication.DoNotShowLockPatternOnReturn = true;
                // "subs" requests mSku as a subscription item rather than a one-time product.
                mContext.mCheck.PurchaseItem(mContext, mSku, "subs");
            }
        });

    }

    @Override
    public void onResume() throws IllegalArgumentException {
        super.onResume();
        try {
            IsPurchaseClicked = false;
            // The receiver is registered on every resume, but onPause unregisters it only when the
            // activity is finishing. It therefore stays registered while the activity is paused,
            // for example while the purchase screen is in front.
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Any exception here is ignored, including the IllegalArgumentException that
            // unregisterReceiver throws for a receiver that is not registered.
            if (mContext.isFinishing())
                mContext.unregisterReceiver(PurchaseReceiver);
        } catch (Exception ignored) {
        }
    }

    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            vRemoveProgressDialog();

            // A missing ResponseCode defaults to 6, and a missing message stays null before both
            // go into IabResult.
            int Response = intent.getIntExtra("ResponseCode", 6);
            String Message = intent.getStringExtra("ResponseMessage");
            boolean IsSpaceAdded = intent.getBooleanExtra("AddSpace", false);
            IabResult result = new IabResult(Response, Message);
            Long AddedCapacity = intent.getLongExtra("AddedCapacity", 0);

            if (result.isFailure()) {
                // Response 7 shows a dialog with the code inserted into PurchaseError_msg. Every
                // other failure code is sent as the what of an empty message to the host's
                // hBaseActivity handler.
                if (result.getResponse() == 7) {
                    mContext.mUtility.vShowDialog(mContext.getResources().getString(R.string.billing_not_supported_title)
                            , String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));
                } else {
                    mContext.hBaseActivity.sendEmptyMessage(result.getResponse());
                }

            } else {
                mContext.mSharedPreferences.setBooleanPreferences("show_cloud_add_dialog", false);
                Intent oIntent = new Intent(mContext, MainGalleryActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so the gallery
                // becomes its only activity and Back cannot return to the purchase screens.
                oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                oIntent.putExtra("showHiddenTab", true);
                oIntent.putExtra("userSignedUp", true);
                MyApplication.DoNotShowLockPatternOnReturn = true;
                mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), UploadService.class));
                mContext.startActivity(oIntent);
                mContext.finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the other screens here, super runs before request code 981 is passed to LockUtil.
        if (requestCode == 981) {
            LockUtil.onActivityResult(mContext, resultCode, data);
        }
    }

}
