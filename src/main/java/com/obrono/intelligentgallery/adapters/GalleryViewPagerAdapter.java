/*
 * Base pager adapter for a full-screen gallery that shows its items only while activated. getCount
 * reports zero when inactive, so setActivated followed by notifyDataSetChanged makes every page
 * appear or vanish at once. Deactivation also tells the listener that the pager closed, so
 * setListener must be called before setActivated(false). Subclasses supply the image view of each
 * holder.
 */
package com.obrono.intelligentgallery.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;

import java.util.ArrayList;
import java.util.List;

public abstract class GalleryViewPagerAdapter<T> extends RecyclePagerAdapter<RecyclePagerAdapter.ViewHolder> {

    protected List<T> mItems = new ArrayList<>();
    private boolean activated;
    Context mContext;
    private BaseGalleryViewListener mListener;
    protected int currentPage;

    public GalleryViewPagerAdapter(Context oContext) {
        mContext = oContext;
    }

    public void refreshData(final List<T> newData, boolean fullRefresh) {
        notifyDataSetChanged();

    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position; with 3 items,
     * pos 3 or -1 gives null.
     */
    public T getItem(int pos) {
        return (mItems == null || pos < 0 || pos >= mItems.size()) ? null : mItems.get(pos);
    }

    public void setActivated(boolean activated) {
        // Repeating the current value does nothing, so onViewPagerClosed fires once per close and
        // no redundant redraw happens.
        if (this.activated != activated) {
            this.activated = activated;

            if (!activated) {
                mListener.onViewPagerClosed();
            }

            notifyDataSetChanged();
        }
    }

    public void setListener(BaseGalleryViewListener listener) {
        mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);

        return object;
    }

    @Override
    public int getCount() {
        // While inactive the pager shows no pages even if mItems holds data.
        return !activated || mItems == null ? 0 : mItems.size();
    }

    @Override
    public RecyclePagerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclePagerAdapter.ViewHolder holder, int position) {

    }

    @Override
    public void onRecycleViewHolder(@NonNull ViewHolder holder) {
        super.onRecycleViewHolder(holder);

    }

    public ArrayList<T> getDataSet() {
        return (ArrayList<T>) mItems;
    }

    public abstract GestureImageView getImage(ViewHolder holder);

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}
