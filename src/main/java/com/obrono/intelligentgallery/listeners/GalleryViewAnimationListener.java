package com.obrono.intelligentgallery.listeners;

/**
 * Maps between the grid's item ids and the pager's positions for the grid-to-pager animation.
 */
public interface GalleryViewAnimationListener {
    int getPagerPositionForId(int id);

    int getIdForPagerPosition(int position);
}
