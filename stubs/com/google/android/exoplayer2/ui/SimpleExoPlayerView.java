/*
 * Renderer stand-in for ExoPlayer's SimpleExoPlayerView (in no served version): the surface that
 * a player draws into, and the frame that holds its controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView mSurface;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurface = new SurfaceView(context);
        addView(mSurface, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getVideoSurfaceView() {
        return mSurface;
    }
}
