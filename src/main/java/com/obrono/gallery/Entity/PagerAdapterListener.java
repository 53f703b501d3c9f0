/*
 * Callbacks a pager adapter raises for rotation, click and long-click events.
 */
package com.obrono.gallery.Entity;

import android.view.View;

public interface PagerAdapterListener
{
    void onPageRotated(int cmd, int nPosition);
    void onPageClicked(View v);
    void onPageLongClicked(View v);
}
