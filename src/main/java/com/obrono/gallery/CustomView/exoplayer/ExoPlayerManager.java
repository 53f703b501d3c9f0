package com.obrono.gallery.CustomView.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.obrono.gallery.Entity.ExoPlayerCustomListener;

import java.io.IOException;

/**
 * Plays one video into the player view and follows it on the layout's seek bar. Dragging the bar
 * shows the preview view; letting go plays on from the chosen place. The listener hears when the
 * video is ready, when it ends and when it fails.
 */
public class ExoPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final ExoPlayerCustomListener mListener;
    private final SimpleExoPlayerView mPlayerView, mPreviewView;
    private final SeekBar mSeekBar;
    private final String mUrl;
    private final Handler mHandler = new Handler();
    private MediaPlayer mPlayer;
    private boolean mPrepared, mResumed;
    private float mPreviewFraction = -1;

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mPlayer != null)
                mPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPrepared && mPreviewFraction < 0)
                mSeekBar.setProgress(mPlayer.getCurrentPosition());
            mHandler.postDelayed(this, 500);
        }
    };

    public ExoPlayerManager(ExoPlayerCustomListener listener, SimpleExoPlayerView playerView, SimpleExoPlayerView previewView,
                            PreviewSeekBarLayout seekBarLayout, String url) {
        mListener = listener;
        mPlayerView = playerView;
        mPreviewView = previewView;
        mUrl = url;
        SeekBar seekBar = null;
        for (int i = 0; i < seekBarLayout.getChildCount(); i++)
            if (seekBarLayout.getChildAt(i) instanceof SeekBar)
                seekBar = (SeekBar) seekBarLayout.getChildAt(i);
        mSeekBar = seekBar;
        mPreviewView.setVisibility(View.INVISIBLE);
    }

    public void onStart() {
        if (mPlayer != null)
            return;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(mUrl);
            SurfaceHolder holder = mPlayerView.getVideoSurfaceView().getHolder();
            holder.addCallback(mSurfaceCallback);
            if (holder.getSurface() != null && holder.getSurface().isValid())
                mPlayer.setDisplay(holder);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    public void onResume() {
        mResumed = true;
        if (mPlayer != null && mPrepared)
            mPlayer.start();
    }

    public void onPause() {
        mResumed = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying())
            mPlayer.pause();
    }

    public void onStop() {
        mHandler.removeCallbacks(mProgressUpdater);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    /** Shows the preview at this fraction of the video, from 0 to 1. */
    public void preview(float fraction) {
        mPreviewFraction = fraction;
        mPreviewView.setVisibility(View.VISIBLE);
    }

    /** Hides the preview and plays on from where it was. */
    public void stopPreview() {
        mPreviewView.setVisibility(View.INVISIBLE);
        if (mPlayer != null && mPrepared && mPreviewFraction >= 0)
            mPlayer.seekTo((int) (mPreviewFraction * mPlayer.getDuration()));
        mPreviewFraction = -1;
        mListener.onShouldRemoveProgress();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mPrepared = true;
        mSeekBar.setMax(player.getDuration());
        mListener.onShouldRemoveProgress();
        if (mResumed)
            player.start();
        mHandler.post(mProgressUpdater);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        mListener.onMediaFinished();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        fail(new IOException("Playback failed: " + what + ", " + extra));
        return true;
    }

    private void fail(IOException cause) {
        mListener.onPlaybackError(ExoPlaybackException.createForSource(cause));
    }
}
