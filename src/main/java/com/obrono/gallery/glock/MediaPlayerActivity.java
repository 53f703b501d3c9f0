/*
 * Plays one media object passed in the intent under "mediaObject" through ExoPlayerManager, with a
 * preview seek bar. A hidden object is first given to HideUnHideManager, and playback waits for
 * onHideUnhideFinished to report a share operation; the path then comes from the first
 * pending-share entry in the lock database. Lifecycle events reach the manager only after
 * initPlayback has created it. The first playback error re-reads the path and rebuilds the player
 * after 500 ms; a second error, or any exception while retrying, shows a toast and closes. Every
 * destroy reschedules the share clean-up alarm.
 */
package com.obrono.gallery.glock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;

import com.obrono.gallery.CustomView.exoplayer.ExoPlayerManager;
import com.obrono.gallery.Entity.ExoPlayerCustomListener;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.Entity.UIBroadcastReceiver;
import com.obrono.gallery.GService.ShareCleanUpAlarmReceiver;
import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.glock.R;
import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class MediaPlayerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ExoPlayerCustomListener {
    private static final int PICK_FILE_REQUEST_CODE = 2;
    private ExoPlayerManager exoPlayerManager;
    private PreviewSeekBar seekBar;
    private PreviewSeekBarLayout seekBarLayout;
    /**
     * Null when the intent lacks the extra; videoURL then stays empty, and initPlayback shows a
     * toast and finishes.
     */
    PSObject mObjectToPlay;
    String videoURL = "";
    View progressView;
    /**
     * Allows exactly one retry in onPlaybackError.
     */
    boolean shouldRetry = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldActivateLockPattern = false;
        // Attached to the shared receiver before the hide/unhide work below is started.
        UIBroadcastReceiver.getInstance(mContext).withActivity(this);
        setContentView(R.layout.media_player_layout);
        if (getIntent().hasExtra("mediaObject")) {
            mObjectToPlay = (PSObject) getIntent().getSerializableExtra("mediaObject");
        }
        if (mObjectToPlay != null && mObjectToPlay.isHidden()) {
            mHideUnhideManager = new HideUnHideManager(mContext);
            ArrayList<PSObject> mTempFileList = new ArrayList<>();
            mTempFileList.add(mObjectToPlay);
            mHideUnhideManager.HideUnHideNormal(mTempFileList, false, false, true);
        } else {
            if (mObjectToPlay != null)
                videoURL = mObjectToPlay.getFilePath(true);
            initPlayback();
        }
    }

    @Override
    public void onHideUnhideFinished(Intent progressIntent) {
        super.onHideUnhideFinished(progressIntent);
        // Only finished share operations start playback; other events get only the base handling.
        if (progressIntent.getBooleanExtra("IS_SHARE_OPERATION", false)) {
            LockDBHandler lockDbHandler = new LockDBHandler(mContext, "GLockDB");
            lockDbHandler.open();
            lockDbHandler.vOpenDBConnection();
            // get(0) needs at least one pending entry; the table is cleared after reading, and
            // FILE.crop strips the file scheme prefix to leave a plain path.
            ArrayList<Uri> mFilePaths = lockDbHandler.getPendingShare();
            lockDbHandler.clearAllSharePending();
            videoURL = ImageDownloader.Scheme.FILE.crop(mFilePaths.get(0).toString());
            try {
                // If normal dismissal throws, the dialog is closed through the broadcast below.
                getHideUnhideDialogFragment().dismiss();
            } catch (Exception e) {
                forceDismissHideUnhideDialog();
            }
            initPlayback();
        }
    }

    /**
     * Sends a local broadcast with every count zero, isFinished true and
     * Dismiss_Dialog_without_Action true; the percentage is put as a long, unlike the int counts.
     */
    public void forceDismissHideUnhideDialog() {
        Intent updateProgressIntent = new Intent("UI_BROADCAST_ACTION_INTENT_FILTER");
        updateProgressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateProgressIntent.putExtra("HIDEUNHIDE_BROADCAST_TYPE", "BROADCAST_HIDE_UNHIDE_PROGRESS");
        updateProgressIntent.putExtra("mProcessedFilesCount", 0);
        updateProgressIntent.putExtra("mProcessedFilesError", 0);
        updateProgressIntent.putExtra("mTotalFilesInOperation", 0);
        updateProgressIntent.putExtra("mTotalBytesProcessed", 0);
        updateProgressIntent.putExtra("mTotalFilesBytes", 0);
        updateProgressIntent.putExtra("mTotalFilesPercentage", 0L);
        updateProgressIntent.putExtra("IS_SHARE_OPERATION", false);
        updateProgressIntent.putExtra("Dismiss_Dialog_without_Action", true);
        updateProgressIntent.putExtra("is_hidding_operation", false);
        updateProgressIntent.putExtra("isFinished", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateProgressIntent);
    }

    private void initPlayback() {
        SimpleExoPlayerView playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        progressView = findViewById(R.id.video_view_progress);
        SimpleExoPlayerView previewPlayerView = (SimpleExoPlayerView) findViewById(R.id.previewPlayerView);
        seekBar = (PreviewSeekBar) playerView.findViewById(R.id.exo_progress);
        seekBarLayout = (PreviewSeekBarLayout) findViewById(R.id.previewSeekBarLayout);
        seekBarLayout.setTintColorResource(R.color.colorPrimary);
        seekBar.addOnSeekBarChangeListener(this);
        // The manager is built before the URL check, so pause and stop still have an instance when
        // finish follows.
        exoPlayerManager = new ExoPlayerManager(this, playerView, previewPlayerView, seekBarLayout, videoURL);
        // The progress view stays visible until the manager calls onShouldRemoveProgress.
        progressView.setVisibility(View.VISIBLE);
        if (AppUtil.isNullOrEmpty(videoURL)) {
            showToast(getString(R.string.failed_to_play_file));
            finish();
            return;
        }
        exoPlayerManager.onStart();
    }

    /**
     * Pauses and then stops the manager; does nothing before initPlayback has run.
     */
    public void killPlayback() {
        if (exoPlayerManager != null) {
            exoPlayerManager.onPause();
            exoPlayerManager.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exoPlayerManager != null)
            exoPlayerManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exoPlayerManager != null)
            exoPlayerManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (exoPlayerManager != null) {
            exoPlayerManager.onStop();

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags preview; the position is a fraction of the bar, so progress 250 with max
        // 1000 previews at 0.25.
        if (fromUser)
            exoPlayerManager.preview((float) progress / seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The spinner returns after a seek until the manager reports it can be removed again.
        progressView.setVisibility(View.VISIBLE);
        if (exoPlayerManager != null)
            exoPlayerManager.stopPreview();
    }

    @Override
    public void onPausedForBuffer() {
    }

    @Override
    public void onMediaFinished() {
        // Reaching the end of the media behaves like pressing back.
        onBackPressed();
    }

    @Override
    public void onShouldRemoveProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackError(ExoPlaybackException error) {
        try {
            if (shouldRetry) {
                shouldRetry = false;
                // The path is re-read from mObjectToPlay, replacing any path taken from the
                // pending share; a null object throws, and the catch below closes the activity.
                videoURL = mObjectToPlay.getFilePath(true);
                if (exoPlayerManager != null)
                    exoPlayerManager.onStop();
                // After 500 ms a new manager is built, and onResume forwards the resume call to
                // it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        initPlayback();
                        onResume();
                    }
                }, 500);
            } else {
                showToast(getString(R.string.failed_to_play_file));
                finish();
            }
        } catch (Exception e) {
            showToast(getString(R.string.failed_to_play_file));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling before setting leaves exactly one pending clean-up alarm, however many times
        // this screen is closed.
        ShareCleanUpAlarmReceiver alarm = new ShareCleanUpAlarmReceiver();
        alarm.cancelAlarm(mContext);
        alarm.setAlarm(mContext);
        super.onDestroy();
    }
}
