/*
 * Renderer stand-in for rubensousa's PreviewSeekBar (the version the app calls is not served): a
 * SeekBar that hands its changes to every listener added.
 */
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Only forwards seek events to the listeners added; unlike the library's seek bar, it drives no
 * preview while the user drags.
 */
public class PreviewSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private final List<OnSeekBarChangeListener> mListeners = new ArrayList<>();

    public PreviewSeekBar(Context context) {
        this(context, null);
    }

    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public void addOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (OnSeekBarChangeListener listener : mListeners)
            listener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        for (OnSeekBarChangeListener listener : mListeners)
            listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        for (OnSeekBarChangeListener listener : mListeners)
            listener.onStopTrackingTouch(seekBar);
    }
}
