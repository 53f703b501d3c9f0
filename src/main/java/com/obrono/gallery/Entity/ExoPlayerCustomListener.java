/*
 * Callbacks that a media player component invokes on completion, buffering pauses, progress
 * removal and ExoPlayer errors.
 */
package com.obrono.gallery.Entity;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface ExoPlayerCustomListener {
    public void onMediaFinished();

    public void onPausedForBuffer();

    public void onShouldRemoveProgress();

    public void onPlaybackError(ExoPlaybackException e);
}
