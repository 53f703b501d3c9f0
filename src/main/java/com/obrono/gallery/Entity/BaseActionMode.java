/*
 * Wraps a support-library action mode that inflates a given menu resource and forwards item clicks
 * and teardown to an optional ActionModeCallBack. Call start() first, because setTitle and
 * findMenuItemById need the mode and menu, which stay null until then.
 */
package com.obrono.gallery.Entity;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.obrono.gallery.glock.BaseActivity;

public class BaseActionMode implements ActionMode.Callback
{
    private ActionModeCallBack mCallBack;

    private ActionMode mActionMode;

    private BaseActivity mActivity;

    private int resMenu;

    private Menu mMenu;

    public BaseActionMode(BaseActivity activity, int resMenu)
    {
        mActivity = activity;
        this.resMenu = resMenu;
    }

    public BaseActionMode setCallBack(ActionModeCallBack callBack)
    {
        mCallBack = callBack;
        return this;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mActivity.getMenuInflater().inflate(resMenu, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // False tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (mCallBack != null) mCallBack.onActionItemClicked(mode, item);
        // Reports every click as handled, even when no callback is set.
        return true;

    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Clearing the reference lets start() open a new mode and makes isActionModeEnable return
        // false.
        mActionMode = null;
        if (mCallBack != null) mCallBack.onDestroyActionMode(mode);
    }

    public boolean isActionModeEnable()
    {
        return mActionMode != null;
    }

    public void start()
    {
        // The guard stops a second mode from opening while one is active.
        if (mActionMode == null) mActionMode = mActivity.startSupportActionMode(this);
    }

    public void setTitle(String title)
    {
        mActionMode.setTitle(title);
    }

    public MenuItem findMenuItemById(int resId)
    {
        return mMenu.findItem(resId);
    }

    public void finish()
    {
        if (mActionMode != null) mActionMode.finish();
    }


}
