/*
 * Ties the gallery action-mode menu to a listener. Starting the mode calls the listener's
 * startActionMode, destroying it calls finishActionMode, and isActionsModStarted tracks whether
 * the mode is active.
 */
package com.obrono.gallery.Entity;

import android.support.v7.view.ActionMode;

import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

public class GalleryActionMode extends BaseActionMode {

    public boolean isActionsModStarted = false;
    ActionModeControlsListener mListener;

    public GalleryActionMode(BaseActivity mActivity, ActionModeControlsListener mListener) {
        super(mActivity, R.menu.gallery_action_mode_menu);
        this.mListener = mListener;
    }

    @Override
    public void start() {
        super.start();
        isActionsModStarted = true;
        mListener.startActionMode();
    }

    @Override
    public void finish() {
        // finish only clears the flag; the listener is told in onDestroyActionMode.
        super.finish();
        isActionsModStarted = false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        isActionsModStarted = false;
        mListener.finishActionMode();
    }

    public interface ActionModeControlsListener {
        void startActionMode();

        void updateActionModeText(String text);

        void finishActionMode();
    }
}
