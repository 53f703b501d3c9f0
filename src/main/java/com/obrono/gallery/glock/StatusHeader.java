/*
 * Shows and drives a status strip (main and secondary text, a progress spinner or an icon, and one
 * action button) for background upload, restore and delete work. initiate must run first: it binds
 * the views and decides from shared preferences and the launching intent whether a restore should
 * be driven. updateStatus rebuilds the strip from a saved status, the subscription, the restore
 * state and the pending-upload count, then calls handleRestore. While registered, a local receiver
 * paints each "com.obrono.glock.UpdateUI" broadcast the same way. UpdateFragmentsStatus tags the
 * button with the painted status, so onClick knows which service to start or stop.
 */
package com.obrono.gallery.glock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.HideUnHideService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.GService.UploadService;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.glock.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StatusHeader implements View.OnClickListener {

    //region Declaration Region
    private BaseActivity mContext;
    private LinearLayout llStatusHeader;
    private TextView tvStatusText, tvSecondaryStatusText;
    private ProgressView pdStatusProgress;
    private ImageView ivStatusIcon;
    private Button btnStatusButton;
    /**
     * Whether this header should drive a restore. It starts from the "Restore_Started" preference,
     * the launching intent can override it, and a RestoreSuccess status clears it; handleRestore
     * reads it.
     */
    private boolean ShowRestore;
    /**
     * Called when a RestoreSuccess status is painted, so it has to be set through
     * setRestoreCompletedListener before that status can arrive.
     */
    onRestoreCompleted mOnRestoreCompleted;
    /**
     * Copy of the "stopRestoreClicked" preference taken at the last updateStatus; when true,
     * handleRestore offers a Start button instead of starting the restore service.
     */
    boolean restoreStopped = false;
    //endregion

    public void initiate(Context context, View v) {
        // The context must be a BaseActivity, because its shared preferences, utility and intent
        // are used throughout.
        mContext = (BaseActivity) context;
        llStatusHeader = (LinearLayout) v.findViewById(R.id.llStatusHeader);
        // The child views are looked up only when the given view contains llStatusHeader;
        // otherwise those fields stay null.
        if (llStatusHeader != null) {
            tvStatusText = (TextView) llStatusHeader.findViewById(R.id.tvStatusText);
            tvSecondaryStatusText = (TextView) llStatusHeader.findViewById(R.id.tvStatusText_Secondary);
            pdStatusProgress = (ProgressView) llStatusHeader.findViewById(R.id.pdStatusProgress);
            ivStatusIcon = (ImageView) llStatusHeader.findViewById(R.id.ivStatusImage);
            btnStatusButton = (Button) llStatusHeader.findViewById(R.id.btnStatusButton);
            // Every button tap comes to this object's onClick, which dispatches on the button's
            // tag.
            btnStatusButton.setOnClickListener(this);
        }
        ShowRestore = mContext.mSharedPreferences.GetBooleanPreferences("Restore_Started", false);
        // Example: showHiddenTab=true with no userSignedUp extra makes ShowRestore true and saves
        // it. showHiddenTab=true with userSignedUp=true makes ShowRestore false and leaves the
        // preference unchanged.
        if (mContext.getIntent().hasExtra("showHiddenTab")) {
            boolean bUserSignedUp = false;
            if(mContext.getIntent().hasExtra("userSignedUp"))
                bUserSignedUp = mContext.getIntent().getBooleanExtra("userSignedUp",false);
            if(!bUserSignedUp) {
                ShowRestore = mContext.getIntent().getBooleanExtra("showHiddenTab", false);
                // Restore_Started takes the value of showHiddenTab whenever it is present and the
                // user did not just sign up. RestoreSuccess also clears it.
                mContext.mSharedPreferences.setBooleanPreferences("Restore_Started", ShowRestore);
            }
            else
                ShowRestore = false;
        }
    }

    public interface onRestoreCompleted {
        void onResoreJobCompleted();
    }

    public void setRestoreCompletedListener(onRestoreCompleted _OnResoreCompleted) {
        mOnRestoreCompleted = _OnResoreCompleted;
    }

    /**
     * Status broadcasts are painted only between this call and unRegisterStatusReciever, and both
     * must use the same receiver instance.
     */
    public void registerStatusReciever() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("com.obrono.glock.UpdateUI"));
    }

    public void unRegisterStatusReciever() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    public void updateStatus() {
        // Re-read on every refresh, so a stop tap saved by onClick takes effect on the next
        // refresh.
        restoreStopped = mContext.mSharedPreferences.GetBooleanPreferences("stopRestoreClicked", false);
        // The saved list holds the message at index 0, the button text at index 1 and a
        // broadcastStatus constant name at index 2; an empty message means nothing was saved.
        ArrayList<String> SavedStatus = mContext.mSharedPreferences.GetStringArrayPreferences("StatusValues", null);
        if (SavedStatus != null && !SavedStatus.get(0).equals("")) {
            Enumeration.broadcastStatus emunStatus = Enumeration.broadcastStatus.valueOf(SavedStatus.get(2));
            UpdateFragmentsStatus(SavedStatus.get(0), SavedStatus.get(1), emunStatus);
            // Restarts the upload service when the saved state says a file was uploading but
            // HideUnHideService is not running and no UploadService instance is found; the
            // application context keeps the start independent of this activity.
            if (!HideUnHideService.isServiceRunning() && emunStatus == Enumeration.broadcastStatus.UploadingFile && !GSUtilities.bIsServiceRunning(mContext, UploadService.class.getName())) {
                mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), UploadService.class));
            }
        }

        // Only one of three branches runs: not subscribed beats everything else, a corrupted
        // restore comes next, and pending uploads are considered only after both.
        if (!mContext.mUtility.isUserSubscribed()) {
            String TextString = mContext.getString(R.string.NeedsSubscribe);
            String ButtonString = mContext.getString(R.string.GoToStore);
            UpdateFragmentsStatus(TextString, ButtonString, Enumeration.broadcastStatus.NeedsSubscribe);
        } else if (mContext.mSharedPreferences.GetIntPreferences("RestoreStatus", Enumeration.RestoreStatus.NoRestore.ordinal()) == Enumeration.RestoreStatus.RestoreCorrupted.ordinal()) {
            // Sends RestoreStart on the UpdateUI action, which this header's own receiver paints
            // while it is registered; nothing is sent if the restore service already runs.
            if (!RestoreService.isIsRunning() && !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName()))
                GSUtilities.sendLocalBroadcast(mContext, "com.obrono.glock.UpdateUI", Enumeration.broadcastStatus.RestoreStart);
        } else {
            // The local database is opened on every refresh to count pending uploads.
            LockDBHandler dbHandler = new LockDBHandler(mContext, "GLockDB");
            dbHandler.open();
            int PendingCount = dbHandler.getPendingUploadCount();
            // Example: with 5 pending and UploadService running, the text is uploadingFiles
            // formatted with "5", the button is Stop and the spinner shows. With it not running,
            // the text is uploadPendingFiles, the button is Start and a clock icon shows. With 0
            // pending, this branch paints nothing.
            if (PendingCount > 0) {
                if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.gallery.GService.UploadService")) {
                    String TextString = String.format(mContext.getString(R.string.uploadingFiles), String.valueOf(PendingCount));
                    String ButtonString = mContext.getString(R.string.uploadStop);
                    UpdateFragmentsStatus(TextString, ButtonString, Enumeration.broadcastStatus.UploadingFile);
                } else {
                    String TextString = String.format(mContext.getString(R.string.uploadPendingFiles), String.valueOf(PendingCount));
                    String ButtonString = mContext.getString(R.string.uploadStart);
                    UpdateFragmentsStatus(TextString, ButtonString, Enumeration.broadcastStatus.UploadStart);
                }
            }
        }
        // Runs last, so a restore prompt painted here replaces whatever the branches above showed.
        handleRestore();
    }

    public void hideStatusBar() {
        llStatusHeader.setVisibility(View.GONE);
    }

    /**
     * A null or empty text skips all painting, but RestoreSuccess and DeleteSuccess are still
     * handled at the end. So a success broadcast with no message still hides the header.
     */
    private void UpdateFragmentsStatus(String TextString, String ButtonString, Enumeration.broadcastStatus Status) {
        String SecondaryTextString = "";
        if (!GSUtilities.isNullOrEmpty(TextString)) {
            llStatusHeader.setVisibility(View.VISIBLE);
            // A trailing "(...)" part is shown separately as secondary text
            int nIndexOfNoOfFiles = TextString.lastIndexOf("(");
            // Example: "Uploading files (3)" becomes main text "Uploading files " and secondary
            // "(3)". A "(" at index 0 is not split, since the check is greater than zero.
            if (nIndexOfNoOfFiles > 0) {
                SecondaryTextString = TextString.substring(nIndexOfNoOfFiles);
                TextString = TextString.substring(0, nIndexOfNoOfFiles);
            }
            // The secondary view is shown only when a split happened. It is not hidden otherwise,
            // so earlier secondary text stays visible unless the status case below hides it.
            if (!GSUtilities.isNullOrEmpty(SecondaryTextString)) {
                tvSecondaryStatusText.setVisibility(View.VISIBLE);
                tvSecondaryStatusText.setText(SecondaryTextString);
            }

            tvStatusText.setText(TextString);
            // Statuses for ongoing work show the spinner, and waiting or error statuses show an
            // icon. Statuses without a case, such as QuotaExceeded or RestoreSuccess, leave the
            // icon and spinner as they were.
            switch (Status) {
                case UploadStop:
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_access_time_orange_500_24dp));
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    break;
                case UploadNetworkError:
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_signal_wifi_off_orange_500_24dp));
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    break;
                case DeleteNetworkError:
                case RestoreNetworkError:
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_signal_wifi_off_orange_500_24dp));
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    tvSecondaryStatusText.setVisibility(View.GONE);
                    break;
                case UploadStart:
                case RestoreStart:
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_access_time_orange_500_24dp));
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    break;
                case RestoreFailed:
                case DeleteFailed:
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_error_orange_500_24dp));
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    tvSecondaryStatusText.setVisibility(View.GONE);
                    break;
                case UploadInit:
                case UploadingFile:
                case RestoreInit:
                case RestoringFile:
                case DeletingFiles:
                    pdStatusProgress.setVisibility(View.VISIBLE);
                    ivStatusIcon.setVisibility(View.GONE);
                    break;
                case UploadSuccess:
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    btnStatusButton.setVisibility(View.GONE);
                    tvSecondaryStatusText.setVisibility(View.GONE);
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_cloud_done_orange_500_24dp));
                    break;
                case NeedsSubscribe:
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_cloud_off_orange_500_24dp));
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    tvSecondaryStatusText.setVisibility(View.GONE);
                    break;
                case AccountExpired:
                    ivStatusIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_block_orange_500_24dp));
                    pdStatusProgress.setVisibility(View.GONE);
                    ivStatusIcon.setVisibility(View.VISIBLE);
                    tvSecondaryStatusText.setVisibility(View.GONE);
                    break;
            }

            // The tag carries the painted status to onClick, and re-enabling here undoes the
            // disable from an earlier tap. An empty button text hides the button, so that status
            // offers no action.
            if (!GSUtilities.isNullOrEmpty(ButtonString)) {
                btnStatusButton.setVisibility(View.VISIBLE);
                btnStatusButton.setText(ButtonString);
                btnStatusButton.setTag(Status);
                btnStatusButton.setEnabled(true);
            } else {
                btnStatusButton.setVisibility(View.GONE);
            }
        }
        // Hides the spinner and header, notifies the listener, and clears both the saved flag and
        // ShowRestore. Without this, the next updateStatus would start the restore service again
        // through handleRestore.
        if (Status.equals(Enumeration.broadcastStatus.RestoreSuccess)) {
            pdStatusProgress.setVisibility(View.GONE);
            mOnRestoreCompleted.onResoreJobCompleted();
            llStatusHeader.setVisibility(View.GONE);
            mContext.mSharedPreferences.setBooleanPreferences("Restore_Started", false);
            ShowRestore = false;
        }
        // A finished delete hides the whole header whatever was painted above.
        if (Status.equals(Enumeration.broadcastStatus.DeleteSuccess)) {
            llStatusHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless ShowRestore is set. A stopped restore gets a Start prompt; otherwise the
     * restore service is started unless its static flag or the running-service list shows it
     * already running.
     */
    private void handleRestore() {
        if (ShowRestore) {
            if (restoreStopped) {
                String Msg = mContext.getString(R.string.restorePendingFiles);
                String ButtonText = mContext.getString(R.string.restoreStart);
                UpdateFragmentsStatus(Msg, ButtonText, Enumeration.broadcastStatus.RestoreStart);
            } else if (!RestoreService.isIsRunning() && !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())) {
                mContext.startService(new Intent(mContext, RestoreService.class));
            }
        }
    }

    /**
     * The header is meant to show only for a logged-in user; this reads that from the activity's
     * utility.
     */
    public boolean bShowheader() {
        return mContext.mUtility.isUserLogedIn();
    }

    /**
     * Only intents carrying extras are painted. The status comes from the "Status" extra, and the
     * text and button label come from "Msg" and "ButtonText".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle receivedBundle = intent.getExtras();

            if (receivedBundle != null && receivedBundle.size() > 0) {
                Enumeration.broadcastStatus Status = (Enumeration.broadcastStatus) intent.getSerializableExtra("Status");
                String TextString = intent.getStringExtra("Msg");
                String ButtonString = intent.getStringExtra("ButtonText");
                UpdateFragmentsStatus(TextString, ButtonString, Status);
            }
        }
    };

    // Disables the status button for three seconds to avoid repeated taps
    private void btnTimer() {
        btnStatusButton.setEnabled(false);
        btnStatusButton.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
        // TimerTask runs on the timer's own thread, so the re-enable is posted to the UI thread.
        // Cancelling after the single run ends the timer thread.
        final Timer buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        btnStatusButton.setEnabled(true);
                        btnStatusButton.setBackgroundColor(mContext.getResources().getColor(R.color.Button_Orange_Unpressed));
                    }
                });
                buttonTimer.cancel();
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {
        // The tapped view and the status button are disabled at once; the timer re-enables the
        // status button after 3000 ms, and a newly painted status with a button also re-enables
        // it.
        btnTimer();
        v.setEnabled(false);
        // Dispatches on the status that UpdateFragmentsStatus stored as the button's tag.
        switch ((Enumeration.broadcastStatus) v.getTag()) {
            case UploadStart:
                // Only this start path checks for a running UploadService; the UploadStop and
                // UploadNetworkError path below starts it without checking. Both record
                // "BackupNowClicked".
                if (!GSUtilities.bIsServiceRunning(mContext, UploadService.class.getName())) {
                    mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), UploadService.class));
                    mContext.mSharedPreferences.setBooleanPreferences("BackupNowClicked", true);
                }
                break;
            case UploadInit:
            case UploadingFile:
                // An active upload is stopped by a local broadcast on the StopBackup action, not
                // by stopping the service directly.
                GSUtilities.sendLocalBroadcast(mContext, "com.obrono.glock.StopBackup", Enumeration.broadcastStatus.UploadStop, "");
                break;
            case UploadStop:
            case UploadNetworkError:
                mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), UploadService.class));
                mContext.mSharedPreferences.setBooleanPreferences("BackupNowClicked", true);
                break;
            case RestoreStart:
            case RestoreFailed:
                if (!RestoreService.isIsRunning() && !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())) {
                    mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), RestoreService.class));
                    // Clearing the stop flag lets later updateStatus calls start the restore
                    // automatically again through handleRestore.
                    mContext.mSharedPreferences.setBooleanPreferences("stopRestoreClicked", false);
                }
                break;
            case RestoreNetworkError:
                if (!RestoreService.isIsRunning() && !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())) {
                    mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), RestoreService.class));
                    mContext.mSharedPreferences.setBooleanPreferences("stopRestoreClicked", false);

                }
                break;
            case NeedsSubscribe:
            case AccountExpired:
            case QuotaExceeded:
                // All subscription and storage problems lead to the same storage options screen.
                mContext.startActivity(new Intent(mContext, CloudStorageOptionsActivity.class));
                break;
            case DeleteFailed:
            case DeleteNetworkError:
                // A failed delete is retried by starting DeleteService again.
                mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), DeleteService.class));
                break;
            case RestoreInit:
            case RestoringFile:
                // Stopping a restore also saves "stopRestoreClicked", so the next refresh offers a
                // Start button instead of restarting the service.
                GSUtilities.sendLocalBroadcast(mContext, "com.obrono.glock.StopRestore", Enumeration.broadcastStatus.RestoreStop, "");
                mContext.mSharedPreferences.setBooleanPreferences("stopRestoreClicked", true);
                break;
            // Success statuses need no action beyond the disable and timer at the top.
            case UploadSuccess:
                break;
            case RestoreSuccess:
                break;
        }
    }
}
