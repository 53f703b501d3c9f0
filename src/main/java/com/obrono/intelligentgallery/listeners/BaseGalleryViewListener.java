/*
 * Events a gallery view reports to its host: pager opened, closed and page chosen, grid clicks,
 * load-more threshold, removals, selection limit and error taps.
 */
package com.obrono.intelligentgallery.listeners;

import android.view.View;

public interface BaseGalleryViewListener {
    void onAdaptersUpdated();

    void onPhotoInPagerSelected(int page);

    void onViewPagerOpened();

    void onViewPagerClosed();

    void onLoadMoreThresholdReached();

    void onItemRemoved(int page);

    void onSelectionLimitReached();

    void onGridItemClicked(View view);

    void onGridItemLongClicked(View view);

    void onLoadErrorViewClicked();
}
