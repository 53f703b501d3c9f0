/*
 * Receives action-mode item clicks and teardown forwarded by BaseActionMode; handling teardown is
 * optional.
 */
package com.obrono.gallery.Entity;

import android.support.v7.view.ActionMode;
import android.view.MenuItem;

public abstract class ActionModeCallBack
{
    public abstract void onActionItemClicked(ActionMode mode, MenuItem item);

    public void onDestroyActionMode(ActionMode mode){}
}
