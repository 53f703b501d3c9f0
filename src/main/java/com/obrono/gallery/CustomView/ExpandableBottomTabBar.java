package com.obrono.gallery.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The pager's bar of actions (its children, the bst_* views). toggleOpen slides it up into view or
 * back down; it is closed again whenever it is hidden, so it opens each time it is shown anew.
 */
public class ExpandableBottomTabBar extends LinearLayout {

    public interface OnTabClickedListener {
        void onTabClicked(View view, int position);
    }

    private boolean mOpen = false;

    public ExpandableBottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabClickedListener(final OnTabClickedListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTabClicked(view, position);
                }
            });
        }
    }

    public void toggleOpen() {
        mOpen = !mOpen;
        if (mOpen && getTranslationY() == 0) {
            setTranslationY(getHeight());
        }
        animate().translationY(mOpen ? 0 : getHeight()).setDuration(200).start();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isShown() && mOpen) {
            mOpen = false;
            animate().cancel();
            setTranslationY(getHeight());
        }
    }
}
