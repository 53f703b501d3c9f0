package com.obrono.intelligentgallery.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.intelligentgallery.entities.Enumeration;
import com.obrono.intelligentgallery.entities.ErrorViewObject;
import com.obrono.intelligentgallery.entities.LoadingViewObject;
import com.obrono.intelligentgallery.views.GalleryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for a paged list or grid. The data list can hold LoadingViewObject and
 * ErrorViewObject rows next to real T items. Those rows get their own view types, so subclasses
 * only create and bind real items.
 */
public abstract class GalleryViewAdapter_new<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the context of the current activity
     **/
    protected Context mContext;

    /**
     * Reference to the Gallery view
     **/
    protected GalleryView mGalleryView;

    /**
     * Tells were the user is reaching scroll position
     **/
    protected int reachedPosition = 0;

    /**
     * The data of every item that is displayed on grid
     **/
    protected List<T> data = new ArrayList<>();

    /**
     * Tells if the endpoint has more info available
     **/
    private boolean hasMore = true;

    /**
     * Callbacks asked to load the next items
     **/
    private LoaderCallbacks callbacks;

    /**
     * Distance from the end of the list at which more items are requested
     **/
    private int loadMorePos = 0;

    /**
     * The data type of the loader view
     **/
    protected static final int EXTRA_LOADING_TYPE = Integer.MAX_VALUE;

    /**
     * The data type of the error view
     **/
    protected static final int EXTRA_ERROR_TYPE = EXTRA_LOADING_TYPE - 1;

    /**
     * Saves last time of handler call
     **/
    private long lastHandlerCalled = 0;

    public GalleryViewAdapter_new(Context oContext) {
        mContext = oContext;
    }


    public void setGalleryView(GalleryView oGalleryView) {
        this.mGalleryView = oGalleryView;
    }

    @Override
    public final int getItemViewType(int position) {
        // Placeholder rows are checked before the subclass is asked. Subclass view types must not
        // use Integer.MAX_VALUE or Integer.MAX_VALUE - 1, because those two values are reserved
        // for the loader and the error row.
        return data.get(position) instanceof LoadingViewObject ? EXTRA_LOADING_TYPE : data.get(position) instanceof ErrorViewObject ? EXTRA_ERROR_TYPE : getItemType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case EXTRA_LOADING_TYPE:
                holder = onCreateLoadingView(mInflater, parent);
                break;
            case EXTRA_ERROR_TYPE:
                holder = onCreateErrorView(mInflater, parent);
                break;
            default:
                holder = onCreateView(mInflater, parent, viewType);
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The load-more check runs on every bind, before the row is bound. Reaching the tail
        // therefore requests the next page whatever kind of row sits there.
        shouldLoadMore(position);

        switch (getItemViewType(position)) {
            case EXTRA_LOADING_TYPE:
                onBindLoadingView(holder);
                break;
            case EXTRA_ERROR_TYPE:
                onBindErrorView(holder);
                break;
            default:
                onBindView(holder, position);
                break;
        }
    }


    /**
     * Called when a data item view needs to be created
     *
     * @param inflater the inflater of the context
     * @param parent   the parent item
     * @param viewType the type of view that needs to be created
     * @return the view holder
     */
    protected abstract RecyclerView.ViewHolder onCreateView(LayoutInflater inflater, ViewGroup parent, int viewType);

    /**
     * Called when the loader needs to be displayed
     *
     * @param inflater the inflater of the context
     * @param parent   the parent item
     * @return the view holder
     */
    protected abstract RecyclerView.ViewHolder onCreateLoadingView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Called when the error view needs to be displayed
     *
     * @param inflater the inflater of the context
     * @param parent   the parent item
     * @return the view holder
     */
    protected abstract RecyclerView.ViewHolder onCreateErrorView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Called when the error view is binding
     *
     * @param holder the holder of the view
     */
    protected abstract void onBindErrorView(RecyclerView.ViewHolder holder);

    /**
     * Called when the loader item is binding
     *
     * @param holder the holder of the view
     */
    protected abstract void onBindLoadingView(RecyclerView.ViewHolder holder);

    /**
     * Called when the data item is binding
     *
     * @param holder   the holder of the view
     * @param position the current position
     */
    protected abstract void onBindView(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * Set the listener asked to load more items
     *
     * @param callbacks the interface to listen
     */
    public void setCallbacks(LoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setLoadMoreOffset(int loadMorePos) {
        this.loadMorePos = loadMorePos;
    }

    public interface LoaderCallbacks {
        /**
         * Used to indicate that more items should be loaded
         */
        void loadNextItems();
    }

    /**
     * Used to add or refresh data
     *
     * @param isRefresh denotes if it should be fully refreshed or not
     * @param newData   the items to add or refresh
     * @param hasMore   if the server has more element
     */
    public synchronized void updateData(List<T> newData, boolean hasMore, boolean isRefresh) {
        // This is the only place hasMore is set again. After loadNextItems the caller must call
        // updateData, even with an empty list, before another request can fire.
        this.hasMore = hasMore;
        if (isRefresh) {
            refreshData(newData);
        } else {
            addData(newData);
        }
    }

    /**
     * Show loading view at the end of the list
     */
    public void addLoader() {
        addItem(new LoadingViewObject());
    }

    /**
     * Notify that a error view is added at the end of the list in order to show error to user
     */
    public void addErrorView() {
        addItem(new ErrorViewObject());
    }

    /**
     * Notify to remove the loader if it exists
     */
    public void removeLoader() {
        if (data.size() > 0) {
            //we use size -1 because last position is the loader
            int LastPos = data.size() - 1;
            // Only the last row is inspected. If an error row or an item follows the loader,
            // nothing is removed.
            if (data.get(LastPos) instanceof LoadingViewObject) {
                removeItem(LastPos);
            }
        }
    }

    /**
     * Getter for get the loader's position
     */
    public int getLoaderPosition() {
        if (data.size() > 0) {
            //we use size -1 because last position is the loader
            int LastPos = data.size() - 1;
            if (data.get(LastPos) instanceof LoadingViewObject) {
                return LastPos;
            } else return -1;
        }
       // -1 means the list is empty or its last row is not a loader.
       return -1;
    }

    /**
     * Notify to remove the error view if it exists
     */
    public void removeErrorView() {
        if (data.size() > 0) {
            //we use size -1 because last position is the error view
            int LastPos = data.size() - 1;
            // Only the last row is inspected, the same as for the loader.
            if (data.get(LastPos) instanceof ErrorViewObject) {
                removeItem(LastPos);
            }
        }
    }

    /**
     * This method type parameter hides the class T. The cast is unchecked, so the caller picks the
     * return type, and a wrong choice throws ClassCastException where the value is used.
     */
    public <T> T getItem(int position) {
        return (T) data.get(position);
    }

    /**
     * Add item to the list view
     *
     * @param dataItem the item data needed to notify view for the new item to be added
     */
    public void addItem(Object dataItem) {
        // The unchecked cast lets placeholder objects sit in the T list. This is why code reading
        // data must test for LoadingViewObject and ErrorViewObject.
        this.data.add((T) dataItem);
        Log.d("addItem" , "log-");
        notifyItemInserted(data.size() - 1);
    }

    /**
     * Remove item to the list view
     *
     * @param position the position that we need to remove the item
     */
    public void removeItem(int position) {
        this.data.remove(position);
        Log.d("removeItem" , "log-");
        notifyItemRemoved(position);
    }

    /**
     * Notify a refresh item to the list view
     *
     * @param position the position that we need to refresh the item data
     * @param dataItem the object of the data
     */
    public void refreshItem(int position, Object dataItem) {
        // Removing and re-adding at the same index keeps the size and the other positions
        // unchanged, so a single change notification is enough.
        this.data.remove(position);
        this.data.add(position, (T) dataItem);
        Log.d("refreshItem" , "log-");
        notifyItemChanged(position);
    }

    /**
     * Append items to the end of the list
     *
     * @param newData the new items to add
     */
    private void addData(List<T> newData) {
        // The start position is read before addAll, so the inserted range begins at the old end.
        // For example, 20 rows plus 10 new ones notifies positions 20 to 29.
        int initPos = data.size();
        this.data.addAll(newData);
        Log.d("addData" , "log-");
        notifyItemRangeInserted(initPos, newData.size());
    }

    /**
     * Replace all items with the given ones
     *
     * @param newData the items to add to the list view
     */
    private void refreshData(List<T> newData) {
        Log.d("refreshData" , "log-");
        // The old size is read before clearing, so the removal covers every previous row. An empty
        // newData leaves the list empty and sends no insert notice.
        int initPos = data.size();
        this.data.clear();
        notifyItemRangeRemoved(0, initPos);
        if (newData.size() > 0) {
            this.data.addAll(newData);
            notifyItemRangeInserted(0, newData.size());
        }
    }

    /**
     * Simple refresh of all data items
     */
    public void refreshData() {
        Log.d("refreshData" , "log-");
        notifyDataSetChanged();
    }

    /**
     * Get the item's type of the given position
     *
     * @param position position that we need to get its type
     */
    protected abstract int getItemType(int position);

    /**
     * Asks the callbacks for more items once the bound position gets within
     * the load more offset of the end of the list and more items are available.
     *
     * @param position the position of the recyler view item that is created
     */
    private void shouldLoadMore(int position) {
        // For example, with 50 rows and an offset of 5, binding position 45 or later asks for
        // more. Because a bound position is at most size - 1, the offset must be at least 1 for
        // any row to qualify.
        if (position >= getItemCount() - loadMorePos && hasMore) {
            // no further requests until new data arrives
            hasMore = false;
            //get the endpoint to load more data
            if (this.callbacks != null)
                callbacks.loadNextItems();
        }
    }

    /**
     * @return The data that are set on gallery
     */
    public ArrayList<T> getDataSet() {
        return (ArrayList<T>) data;
    }

    public abstract ImageView getImage(RecyclerView.ViewHolder holder);

    public Enumeration.LayoutType getLayoutType() {
        // Requires setGalleryView to have been called and a layout manager to be set. Both grid
        // managers count as GRID; any other manager gives LIST.
        if (mGalleryView.getRecyclerView().getLayoutManager() instanceof GridLayoutManager || mGalleryView.getRecyclerView().getLayoutManager() instanceof StaggeredGridLayoutManager)
            return Enumeration.LayoutType.GRID;
        else
            return Enumeration.LayoutType.LIST;

    }
}
