/*
 * Floating action menu that keeps its item buttons out of the layout while closed. Item buttons of
 * type MyFloatingActionButton are GONE after inflation, are set INVISIBLE just before the menu
 * opens so the library can animate them, and go back to GONE after the close animation. The menu
 * registers itself as the library's toggle listener and forwards each toggle to a listener stored
 * by its own setter. buttonPressed blocks repeated open() calls until the next toggle callback.
 */
package com.obrono.gallery.CustomView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.obrono.glock.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.clans.fab.Label;

public class MyFloatingActionMenu extends FloatingActionMenu
                                    implements FloatingActionMenu.OnMenuToggleListener {

    private boolean buttonPressed = false;
    private OnMenuToggleListener menuToggleListener;
    private Label menuButtonLabel;

    public MyFloatingActionMenu(Context context) {
        super(context);
        init();
    }

    public MyFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls super because the overridden setter below only stores the caller's listener and
        // does not register it with the library.
        super.setOnMenuToggleListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hide all custom buttons
        setButtonsVisibility(View.GONE);
    }

    @Override
    public void open(boolean animate) {
        // Ignored while an open is already in progress; onMenuToggle clears the flag.
        if (!buttonPressed) {
            buttonPressed = true;
            // Make the buttons invisible before opening
            setButtonsVisibility(View.INVISIBLE);
            super.open(animate);
        }
    }

    @Override
    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        menuToggleListener = listener;
    }

    @Override
    public void onMenuToggle(boolean isOpen) {
        if (!isOpen) {
            // Delay the making it invisible till the back animation is done.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { setButtonsVisibility(View.GONE); }
            }, getAnimationDelayPerItem() * 2);
        }
        if (menuToggleListener != null)
            menuToggleListener.onMenuToggle(isOpen);

        // Cleared after every toggle, open or close, so open() works again.
        buttonPressed = false;
    }

    private void setButtonsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child instanceof MyFloatingActionButton) {
                child.setVisibility(visibility);
            }
            else if (child instanceof FloatingActionButton) {
                // Menu button: when hiding, its label is saved once from the fab_label tag and the
                // tag is cleared; otherwise the saved label is put back. The saved label's
                // visibility follows in both cases.
                if(!(child instanceof MyFloatingActionButton)){
                    // Menu button: stash its label and detach it while hidden
                    if(visibility == View.GONE) {
                        if(menuButtonLabel == null)
                            menuButtonLabel = (Label) child.getTag(R.id.fab_label);
                        // Hide the label
                        child.setTag(R.id.fab_label, null);
                    }else {
                        child.setTag(R.id.fab_label, menuButtonLabel);
                    }
                    if(menuButtonLabel != null)
                        menuButtonLabel.setVisibility(visibility);
                }
            }
        }
    }
}
