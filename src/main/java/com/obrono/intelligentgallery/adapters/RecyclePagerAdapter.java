package com.obrono.intelligentgallery.adapters;

/**
 * The gallery's pager adapter with recycled view holders, as gesture-views provides it.
 */
public abstract class RecyclePagerAdapter<VH extends com.alexvasilkov.gestures.commons.RecyclePagerAdapter.ViewHolder>
        extends com.alexvasilkov.gestures.commons.RecyclePagerAdapter<VH> {
}
