/*
 * Renderer stand-in for rubensousa's PreviewSeekBarLayout (not served in the version called): holds
 * the seek bar and the preview frame, tinted with one colour.
 */
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class PreviewSeekBarLayout extends LinearLayout {

    public PreviewSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColorResource(int colorResource) {
        ColorStateList tint = ColorStateList.valueOf(getResources().getColor(colorResource));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SeekBar) {
                ((SeekBar) child).setProgressTintList(tint);
                ((SeekBar) child).setThumbTintList(tint);
            }
        }
    }
}
