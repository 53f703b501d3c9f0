/*
 * Shows a progress dialog for hide, unhide and import operations and refreshes it from progress
 * intents. show() builds the dialog once, guarded by isShown, using the builder from
 * prepareDialog(); that builder inflates the layout and stores the views and the built Dialog in
 * fields. updateProgress() does nothing until mDialogInstance has been set, then picks a handler
 * by the broadcast type extra. Dismissing the dialog stops the banner ad and clears isShown so the
 * next show() builds a fresh dialog, while the cancel button also stops HideUnHideService.
 */
package com.obrono.gallery.CustomView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrono.gallery.GService.HideUnHideService;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.FileUtil;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class HideUnhideDialog {

    public enum HideUnhideDialogMode {
        HIDE, UNHIDE, UNHIDEANDSHARE;
    }
    BaseActivity mContext;
    boolean adsLoaded = false;
    AdRequest adRequest = null;
    LinearLayout ly_container_ads_rect;
    AdView mAdView;
    android.widget.Button closeAdsImgView;
    /**
     * Set in onBuildDone once the builder has made the dialog; while it is still null,
     * updateProgress ignores every intent.
     */
    Dialog mDialogInstance = null;
    /**
     * Count shown after a finished duplicate or merge run, for example 7 successes out of 10 files
     * gives "(7/10)".
     */
    final String FILE_PROGRESS_COUNT = "(%d/%d)";
    SimpleDialog.Builder mBuilder;
    TextView mCountTextView, mSuccFailTextView;
    ProgressView mProgressView;
    Button btnCancel;
    /**
     * Set to true after the fragment is shown and back to false in onDismiss, so repeated show()
     * calls while the dialog is up do nothing.
     */
    public boolean isShown = false;

    public HideUnhideDialog(BaseActivity context) {
        this.mContext = context;
    }

    public void show(Intent progressIntent) {
        boolean isHideOperation = progressIntent.getBooleanExtra("is_hidding_operation", false);
        boolean isShare = progressIntent.getBooleanExtra("IS_SHARE_OPERATION", false);
        // Because of the &&, the broadcast type extra is only read for hide operations, so unhide
        // intents never reach the equals call.
        boolean isImport = isHideOperation && progressIntent.getStringExtra("HIDEUNHIDE_BROADCAST_TYPE").equals("BROADCAST_IMPORT_EXPORT_PROGRESS");
        if (!isShown) {
            SimpleDialog.Builder mBuilder = prepareDialog();

            // Title order: a share intent wins over everything, then a hide intent picks import or
            // hide by the broadcast type, and any other intent gets the unhide title.
            if (isShare)
                mBuilder.title(mContext.getString(R.string.general_preparing));
            else if (isHideOperation) {
                if (isImport)
                    mBuilder.title(mContext.getString(R.string.importing_progress_title));
                else
                    mBuilder.title(mContext.getString(R.string.dialog_title_hide));
            }
            else
                mBuilder.title(mContext.getString(R.string.dialog_title_unhide));

            DialogFragment mDialogFragment = DialogFragment.newInstance(mBuilder);
            mDialogFragment.show(mContext.getSupportFragmentManager(), "HideUnHideDialog");
            Log.i("LOCK_PROCESS", "Dialog Shown");
            isShown = true;
        }
    }

    private SimpleDialog.Builder prepareDialog() {
        SimpleDialog.Builder mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                mDialogInstance = dialog;
            }

            @Override
            protected Dialog onBuild(Context context, int arg1) {
                // The dialog is built on the activity in mContext, not on the context the builder
                // passes in.
                Dialog dialog = new Dialog(mContext, R.style.CustomDialog);

                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

                // Dialog width: tablets use 80% of the screen width, or 80% of the height in
                // landscape, and phones use 99% of the width, so a 1080 px wide phone gives (int)
                // 1069.2 = 1069.
                int widthPixels = 0;
                if (G9Utility.getInstance(mContext).bIsTablet()) {
                    int orientation = mContext.getResources().getConfiguration().orientation;
                    widthPixels = (int) (displayMetrics.widthPixels * 0.8);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        widthPixels = (int) (displayMetrics.heightPixels * 0.8);
                    }
                } else {
                    widthPixels = (int) (displayMetrics.widthPixels * 0.99);
                }
                dialog.layoutParams(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View conView = mInflater.inflate(R.layout.hide_unhide_dlg, null);

                ly_container_ads_rect = (LinearLayout) conView.findViewById(R.id.ly_container_ads_rect);


                // The ad area is made visible only for users who are not logged in and have ads
                // enabled; loadDialogBannerAd can still hide it again when there is no connection.
                if (!G9Utility.getInstance(mContext).isLoggedInUser() && G9Utility.getInstance(mContext).shouldLoadAds())
                    ly_container_ads_rect.setVisibility(View.VISIBLE);

                mAdView = (AdView) conView.findViewById(R.id.adViewRect);
                closeAdsImgView = (android.widget.Button) conView.findViewById(R.id.imgCloseAdsRect);

                btnCancel = (Button) conView.findViewById(R.id.btnCancel);

                // Exactly one of these two branches runs; both need ly_container_ads_rect and
                // mAdView, which were looked up just above.
                if (G9Utility.getInstance(mContext).shouldLoadAds())
                    loadDialogBannerAd();
                if (!G9Utility.getInstance(mContext).shouldLoadAds())
                    stopDialogBannerAd();

                dialog.contentView(conView);
                // Together with the key listener below, which consumes every key including back,
                // the only ways to close the dialog are the cancel button and the finish handling
                // in the progress code.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                mProgressView = (ProgressView) conView.findViewById(R.id.pvProgressBar);
                mSuccFailTextView = (TextView) conView.findViewById(R.id.tvSuccessErrorCount);
                mCountTextView = (TextView) conView.findViewById(R.id.tvProgressCount);

                // Cancel sets the service's static cancelled flag before stopping the service,
                // then closes the dialog.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HideUnHideService.setCancelled(true);
                        mContext.stopService(new Intent(mContext, HideUnHideService.class));
                        dialog.dismiss();
                    }
                });
                // Hidden until the first hide or unhide progress update makes it visible.
                btnCancel.setVisibility(View.GONE);

                //stop dismissing on back press
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

                dialog.setCancelable(false);

                return dialog;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                stopDialogBannerAd();
                isShown = false;

            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {


                stopDialogBannerAd();

                if (fragment != null && !fragment.isDetached())
                    fragment.dismiss();
                else
                    getDialog().dismiss();
                if (mCountTextView != null) mCountTextView.setText("0");
                if (mSuccFailTextView != null) mSuccFailTextView.setText("");

                Intent sdIntent = new Intent("glock.broadcase.hideUnhide.operation.finished");
                mContext.sendBroadcast(sdIntent);
            }
        };
        return mBuilder;
    }

    /**
     * Needs a user who is not logged in, ads enabled and a network connection. One AdRequest is
     * built and reused for later loads.
     */
    private void loadDialogBannerAd() {
        if (!G9Utility.getInstance(mContext).isLoggedInUser() && G9Utility.getInstance(mContext).shouldLoadAds()) {
            if (GSUtilities.bAnyConnectioAvialble(mContext)) {
                // Marked as loaded before the request is sent, whether or not the ad actually
                // arrives.
                adsLoaded = true;
                if (adRequest == null)
                    adRequest = new AdRequest.Builder().build();
                mAdView.resume();
                mAdView.loadAd(adRequest);
                ly_container_ads_rect.setVisibility(View.VISIBLE);
                closeAdsImgView.setVisibility(View.VISIBLE);
                // The close button hands off to the activity's closeAds().
                closeAdsImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.closeAds();
                    }
                });

                Log.i("Loading:", " BannerAds ....");
            } else {
                stopDialogBannerAd();
                Log.i("Loading:", " BannerAds Faild, no internet connection....");
            }

        } else {
            stopDialogBannerAd();
        }

    }

    /**
     * Tears the ad down and hides the ad area. The check for GONE makes sure pause and
     * destroy run at most once per visible ad.
     */
    private void stopDialogBannerAd() {

        if (ly_container_ads_rect.getVisibility() != View.GONE) {
            ly_container_ads_rect.setVisibility(View.GONE);
            adsLoaded = false;
            Log.i("Stopping:", " BannerAds ....");
            mAdView.pause();
            mAdView.destroy();
            System.gc();
        }

    }

    /**
     * Intents whose broadcast type matches neither case are ignored.
     */
    public void updateProgress(Intent progressIntent) {
        if (mDialogInstance == null)
            return;

        String broadCastType = progressIntent.getStringExtra("HIDEUNHIDE_BROADCAST_TYPE");

        switch (broadCastType) {
            case "BROADCAST_HIDE_UNHIDE_PROGRESS":
                updateHideUnhideProgress(progressIntent);
                break;
            case "BROADCAST_IMPORT_EXPORT_PROGRESS":
                updateImportExportProgress(progressIntent);
                break;
        }
    }

    /**
     * The processed count is successes plus failures, so 7 successes, 2 failures and 10 files show
     * "9/10". A positive percentage switches the bar to determinate mode. A zero or missing
     * percentage resets it and starts the animation instead.
     */
    private void updateHideUnhideProgress(final Intent progressIntent) {
        final long mSuccessFilesCount = progressIntent.getLongExtra("mProcessedFilesCount", 0);
        final long mFailedFilesCount = progressIntent.getLongExtra("mProcessedFilesError", 0);
        final long mTotalProcessedCount = mSuccessFilesCount + mFailedFilesCount;
        final long mTotalFilesCount = progressIntent.getLongExtra("mTotalFilesInOperation", 0);
        float mProgressPercentage = progressIntent.getFloatExtra("mTotalFilesPercentage", 0);

        if (mProgressPercentage > 0) {
            // determinate mode
            mProgressView.setProgressMode(0);
        } else {
            mProgressView.setProgress(0);
            mProgressView.start();
        }

        mProgressView.setProgress(mProgressPercentage);
        Log.i("LOCK PROGRESS", "Progress Float: " + mProgressPercentage + " and Progress Int: " + (int) mProgressPercentage);

        // Built from the success and failure counts in the intent, not from any earlier update.
        final String mCountProgress = String.valueOf(mTotalProcessedCount) + "/" + mTotalFilesCount;
        final String successFailProgress = String.format(mContext.getString(R.string.hide_unhide_success_error), mSuccessFilesCount, mFailedFilesCount);

        mCountTextView.setText(mCountProgress);
        mSuccFailTextView.setText(successFailProgress);

        btnCancel.setVisibility(View.VISIBLE);

        // On finish the progress is forced to 100 and the rest runs on the UI thread: duplicate or
        // merge runs rewrite the count as successes out of total, and merge runs also delete a
        // folder and a zip on the first storage path and clear the image loader's memory cache.
        if (progressIntent.getBooleanExtra("isFinished", false)) {
            G9Utility.getInstance(mContext).SaveUserData(true);
            mProgressView.setProgress(100);
            final boolean hasDuplicates = progressIntent.getBooleanExtra("hasDuplicates", false);
            final boolean mIsMerge = progressIntent.getBooleanExtra("mIsMerge", false);
            progressIntent.getBooleanExtra("mIsContainsSdcardFiles", false);
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (hasDuplicates) {

                        mSuccFailTextView.setText(String.format(mContext.getString(R.string.hide_unhide_success_error), mSuccessFilesCount, mFailedFilesCount));
                        mCountTextView.setText(String.format(FILE_PROGRESS_COUNT, mSuccessFilesCount, mTotalFilesCount));
                    }
                    if (mIsMerge) {
                        mSuccFailTextView.setText(String.format(mContext.getString(R.string.hide_unhide_success_error), mSuccessFilesCount, mFailedFilesCount));
                        mCountTextView.setText(String.format(FILE_PROGRESS_COUNT, mSuccessFilesCount, mTotalFilesCount));
                    }
                    if (mIsMerge) {
                        try {
                            FileUtils.deleteDirectory(new File(GSUtilities.getStoragePaths().get(0) + "/Photo Shield/"));
                            FileUtil.deleteFile(new File(GSUtilities.getStoragePaths().get(0) + "/Photo_Shield.zip"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mContext.mImageLoader.clearMemoryCache();
                    }

                    btnCancel.setVisibility(View.VISIBLE);
                    // The cancel button is relabelled Finish; the dialog closes by itself only
                    // when the intent asks to dismiss without action or marks a share.
                    btnCancel.setText(mContext.getText(R.string.general_Finish));
                    if (progressIntent.getBooleanExtra("Dismiss_Dialog_without_Action", false) || progressIntent.getBooleanExtra("IS_SHARE_OPERATION", false))
                      mDialogInstance.dismiss();
                }
            });
        }
    }

    /**
     * Import and export progress is shown in bytes, with the success and failure line hidden. The
     * count text reads processed size "out of" total size, through
     * AppUtil.convertToStringRepresentation, and only while the percentage is positive. Otherwise
     * the count is hidden and the bar runs its animation.
     */
    private void updateImportExportProgress(final Intent progressIntent) {
        long mTotalBytesProcessed = progressIntent.getLongExtra("IE_TOTAL_BYTES_PROCESSED", 0);
        long mTotalFilesSize = progressIntent.getLongExtra("IE_TOTAL_FILES_BYTES", 0);
        float mProgressPercentage = progressIntent.getFloatExtra("IE_TOTAL_PERCENTAGE", 0);

        mSuccFailTextView.setVisibility(View.GONE);


        if (mProgressPercentage > 0) {
            // determinate mode
            mProgressView.setProgressMode(0);
            mCountTextView.setVisibility(View.VISIBLE);

            String progress = AppUtil.convertToStringRepresentation(mTotalBytesProcessed) + " " + mContext.getString(R.string.processing_out_of) + " " + AppUtil.convertToStringRepresentation(mTotalFilesSize);
            mCountTextView.setText(progress);
        } else {
            mProgressView.setProgress(0);
            mCountTextView.setVisibility(View.GONE);
            mProgressView.start();
        }

        mProgressView.setProgress(mProgressPercentage);

        // On finish the cancel button becomes Finish, and the dialog closes by itself only for
        // share operations.
        if (progressIntent.getBooleanExtra("isFinished", false)) {
            G9Utility.getInstance(mContext).SaveUserData(true);
            mProgressView.setProgress(100);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel.setText(mContext.getText(R.string.general_Finish));
                    if (progressIntent.getBooleanExtra("IS_SHARE_OPERATION", false))
                        mDialogInstance.dismiss();
                }
            });
        }
    }
}
