/*
 * Shows a grid of thumbnails in a RecyclerView and a separately supplied ViewPager for full-size
 * viewing, and animates an image between its grid cell and its pager page using the gesture
 * library's ViewsTransitionAnimator. Callers set the layout manager, both adapters and the pager
 * with its background through chained setters, then call init(), which checks each one and builds
 * the grid, the pager and the animator in that order. New data arrives through loadPhotos; while
 * the grid is scrolling it is held in the temp fields and applied by the grid's scroll listener
 * once scrolling stops. While a transition runs, onPositionUpdate fades the pager background, the
 * components view, registered pager children, the toolbar and the status bar according to the
 * animation state. Grid and pager events are passed on to the single BaseGalleryViewListener when
 * one is set.
 */
package com.obrono.intelligentgallery.views;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.commons.DepthPageTransformer;
import com.alexvasilkov.gestures.transition.SimpleViewsTracker;
import com.alexvasilkov.gestures.transition.ViewsCoordinator;
import com.alexvasilkov.gestures.transition.ViewsTracker;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.ViewsTransitionBuilder;
import com.obrono.intelligentgallery.R;
import com.obrono.intelligentgallery.adapters.GalleryViewAdapter_new;
import com.obrono.intelligentgallery.adapters.GalleryViewPagerAdapter;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;
import com.obrono.intelligentgallery.entities.Enumeration;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the pager adapter's BaseGalleryViewListener and as the animator's position
 * listener, so it sits between the adapters and the outer listener. T is the item type held by
 * both adapters' data sets.
 */
public class GalleryView<T> extends RelativeLayout implements ViewPositionAnimator.PositionUpdateListener, BaseGalleryViewListener, View.OnTouchListener
{


    /**
     * Outer receiver of events; the forwarding methods skip it when null, but animationStart calls
     * it directly, so set it before opening the pager.
     */
    private BaseGalleryViewListener mListener;
    private GalleryViewAdapter_new mRecyclerAdapter;
    private GalleryViewPagerAdapter mPagerAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private GalleryViewAnimationListener mAnimationListener;
    /**
     * Kept here so initGrid can hand it to an adapter that was set after this value.
     */
    private int mLoadMoreOffset = 0;
    /**
     * initGrid applies this, so setItemAnimator only has an effect before init.
     */
    private RecyclerView.ItemAnimator mItemAnimator = new DefaultItemAnimator();
    /**
     * Null until init; getViewPager and getRecyclerView read from it and so need init first.
     */
    private DefaultViewHolder views;
    private ViewsTransitionAnimator<Integer> animator;
    /**
     * Kept so that updatePhotos and clearData can replay onPageSelected for the current page after
     * the data changes.
     */
    private ViewPager.OnPageChangeListener pagerListener;
    /**
     * Ids of views inside the pager that onPositionUpdate fades with the transition; the same id
     * may appear more than once.
     */
    private ArrayList<Integer> mViewsToAnimate;
    private View.OnTouchListener mTouchListener;
    Toolbar mToolbar;
    /**
     * Set through setCustomViewPager; init throws while either of these two is null.
     */
    ViewPager customPager = null;
    View customPagerBackground = null;
    View mFullView;
    /**
     * Data held back while the grid scrolls; a non-null tempmItems marks a pending update, and
     * updatePhotos clears it.
     */
    private List<T> tempmItems;
    private List<T> tempmPagerItems;
    View mComponentsView=null;
    private boolean tempIsRefresh=false;
    private boolean tempHasMore=false;
    /**
     * inflate with this view as root attaches the layout and returns the root itself;
     * DefaultViewHolder looks up the grid inside it.
     */
    private View inflatedView;
    Context mContext;
    private ScaleGestureDetector mScaleGestureDetector;

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflatedView = inflater.inflate(R.layout.gallery_view, this);
        mContext=context;

        mViewsToAnimate = new ArrayList<>();
    }

    public GalleryView setRecyclerAdapter(GalleryViewAdapter_new oAdapter)
    {
        mRecyclerAdapter = oAdapter;
        return this;
    }

    public GalleryView setPagerAdapter(GalleryViewPagerAdapter oAdapter)
    {
        mPagerAdapter = oAdapter;
        return this;
    }

    /**
     * Reaches the adapter right away when one is set; otherwise initGrid applies the stored value
     * later.
     */
    public GalleryView setLoadMoreOffset( int oLoadMoreOffset)
    {
        mLoadMoreOffset = oLoadMoreOffset;
        if(mRecyclerAdapter!=null)
            mRecyclerAdapter.setLoadMoreOffset( mLoadMoreOffset);
        return this;
    }

    public GalleryView setListener(BaseGalleryViewListener oListener)
    {
        mListener = oListener;
        return this;
    }

    public GalleryView setAnimationListener(GalleryViewAnimationListener oListener)
    {
        mAnimationListener = oListener;
        return this;
    }

    public GalleryView setLayoutManager(RecyclerView.LayoutManager oLayoutManager)
    {
        mLayoutManager = oLayoutManager;
        return this;
    }

    public GalleryView setToolbar(Toolbar oToolbar)
    {
        mToolbar = oToolbar;
        return this;
    }

    public GalleryView setItemAnimator(RecyclerView.ItemAnimator itemAnimator)
    {
        mItemAnimator=itemAnimator;
        return this;
    }

    public GalleryViewAdapter_new getRecyclerAdapter(){return mRecyclerAdapter;}

    public GalleryViewPagerAdapter getPagerAdapter(){return mPagerAdapter;}

    public ViewPager getViewPager(){return views.pager;}

    public boolean isInit(){ return views != null;}

    public RecyclerView getRecyclerView()
    {
        return views.grid;
    }

    /**
     * Delegates to the recycler adapter, so that adapter must already be set.
     */
    public Enumeration.LayoutType getLayoutType(){return mRecyclerAdapter.getLayoutType();}

    /**
     * Each check throws on the first missing piece. The grid must be configured before
     * initAnimator, which tracks views through views.grid and views.pager.
     */
    public void init()
    {
        if(mLayoutManager==null)
            throw new RuntimeException("Please set Layout manager first.");
        if(mRecyclerAdapter==null)
            throw new RuntimeException("Please set recycler adapter first.");
        if(mPagerAdapter==null)
            throw new RuntimeException("Please set pager adapter first.");
        if(customPager==null)
            throw new RuntimeException("Please set a pager view first.");
        if(customPagerBackground==null)
            throw new RuntimeException("Please set a pager background view first.");

        views = new DefaultViewHolder();
        views.pager = customPager;
        views.pagerBackground = customPagerBackground;
        initGrid();
        initPager();
        initAnimator();
    }

    /**
     * Reads the first fully visible item from the current manager, so that manager must be a
     * LinearLayoutManager or a subclass of it such as GridLayoutManager. The delayed transition
     * animates the relayout, and the scroll position is restored after the swap. With no current
     * manager the grid starts at position 0.
     */
    public void swapLayoutManager(RecyclerView.LayoutManager layoutManager)
    {
        mLayoutManager = layoutManager;

        int scrollPosition = 0;

        if (views.grid.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) views.grid.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        TransitionManager.beginDelayedTransition(getRecyclerView());
        views.grid.setLayoutManager(mLayoutManager);
        views.grid.scrollToPosition(scrollPosition);
        // Setting the adapter again rebinds every holder against the new layout manager.
        views.grid.setAdapter(mRecyclerAdapter);

    }

    private void initGrid()
    {
        views.grid.setLayoutManager(mLayoutManager);
        views.grid.setItemAnimator(mItemAnimator);
        mRecyclerAdapter.setLoadMoreOffset(mLoadMoreOffset);
        // When the adapter reports the load-more threshold, the request goes straight to the outer
        // listener.
        mRecyclerAdapter.setCallbacks(new GalleryViewAdapter_new.LoaderCallbacks() {
            @Override
            public void loadNextItems() {
                if(mListener!=null)
                    mListener.onLoadMoreThresholdReached();
            }
        });
        views.grid.setAdapter(mRecyclerAdapter);
        views.grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Applies only the latest parked update: if loadPhotos was called twice during one
                // fling, the second call's lists overwrote the first in the temp fields.
                if(newState==RecyclerView.SCROLL_STATE_IDLE && tempmItems!=null) {
                    updatePhotos(tempmItems, tempmPagerItems, tempHasMore, tempIsRefresh);
                }
            }
        });

    }


    protected  void initPager() {
        // Registering this view lets pager adapter events pass through the forwarding methods
        // below.
        mPagerAdapter.setListener(this);
        // Clearing first keeps repeated init calls from stacking duplicate page listeners on the
        // same pager.
        views.pager.clearOnPageChangeListeners();
        views.pager.setAdapter(mPagerAdapter);
        pagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The adapter learns the current page before the outer listener hears about it.
                mPagerAdapter.setCurrentPage(position);
                onPhotoInPagerSelected(position);
            }
        };
        views.pager.addOnPageChangeListener(pagerListener);
        // The first argument asks the pager to draw pages in reverse order, which the depth
        // transform needs so the incoming page stacks correctly.
        views.pager.setPageTransformer(true, new DepthPageTransformer());


    }



    protected void initAnimator() {

        // Items are matched by an Integer id. On the grid side the source view comes from the
        // holder at the given layout position, or null when that cell is not laid out.
        animator = new ViewsTransitionBuilder<Integer>()
                .fromRecyclerView(views.grid, new SimpleViewsTracker(){
                    @Override
                    public View getViewForPosition(int position) {
                        RecyclerView.ViewHolder holder = views.grid.findViewHolderForLayoutPosition(position);
                        return holder == null ? null : mRecyclerAdapter.getImage(holder);
                    }
                })
                .intoViewPager(views.pager, new ViewsTracker<Integer>() {
                    @Override
                    public int getPositionForId(@NonNull Integer integer) {
                        // Ids map to pager positions through the animation listener; with no
                        // listener, or if the lookup throws, the id itself is used, so id 7 opens
                        // page 7.
                        if(mAnimationListener!=null)
                            try{
                                return mAnimationListener.getPagerPositionForId(integer);
                            }
                            catch(Exception e)
                            {
                                return integer;
                            }
                        return integer;
                    }

                    @Override
                    public Integer getIdForPosition(int position) {
                        if(mAnimationListener!=null)
                            return mAnimationListener.getIdForPagerPosition(position);
                        return position;
                    }

                    @Override
                    public View getViewForPosition(int position) {
                        // Null while the pager has not created the page at that position.
                        RecyclePagerAdapter.ViewHolder holder = mPagerAdapter.getViewHolder(position);
                        return holder == null ? null : mPagerAdapter.getImage(holder);
                    }
                }).build();
        animator.addPositionUpdateListener(this);
        animator.setReadyListener(new ViewsCoordinator.OnViewsReadyListener<Integer>() {
            @Override
            public void onViewsReady(@NonNull Integer id) {
                // Both casts assume the tracked views are ImageViews, as returned by the adapters'
                // getImage.
                ImageView from = (ImageView)animator.getFromView();
                ImageView to = (ImageView) animator.getToView();

                // If just before or this point "to view drawable" can be null, we leave "from" drawable
                if (to.getDrawable() == null && from != null) {
                    to.setImageDrawable(from.getDrawable());
                }
            }
        });
    }

    public void setComponentsView(View componentsView)
    {
        mComponentsView=componentsView;
    }

    /**
     * Finds the grid position by equality in the recycler data set and refreshes only that cell; a
     * PagerAdapter only offers a full refresh, so every pager page is rebuilt.
     */
    public void notifyItemChanged(T mChagnedItem)
    {
        int itemRecyclerPosition=mRecyclerAdapter.getDataSet().indexOf(mChagnedItem);
        getRecyclerView().getAdapter().notifyItemChanged(itemRecyclerPosition);
        getViewPager().getAdapter().notifyDataSetChanged();
    }

    public void addViewToAnimationList(int mViewID)
    {
        mViewsToAnimate.add(mViewID);
    }

    /**
     * A null view gives a null id, which never matches because ids are added as ints, so the
     * result is false.
     */
    public boolean removeViewFromAnimationList(View mViewToRemove)
    {
        // The animation list holds view ids, not views
        Integer mViewID = mViewToRemove != null ? mViewToRemove.getId() : null;
        if(mViewsToAnimate.contains(mViewID))
        {
            // Passing an Integer selects remove(Object), so this removes by value and not by
            // index; only the first matching entry goes.
            mViewsToAnimate.remove(mViewID);
            return true;
        }

        return false;
    }


    /**
     * state runs from 0, the grid with no pager shown, to 1, the pager fully open. The status bar
     * call needs API 21, hence the annotation.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPositionUpdate(float state, boolean isLeaving) {
        // Hiding background view for nice open/close animation
        views.pagerBackground.setVisibility(state == 0f ? INVISIBLE : VISIBLE);
        // Background alpha tracks the state, e.g. state 0.5 gives 127 out of 255.
        views.pagerBackground.getBackground().setAlpha((int) (255 * state));

        if(mComponentsView!=null){
            mComponentsView.setAlpha(state);
            mComponentsView.setVisibility(state==0 ? INVISIBLE : VISIBLE);
        }
        View mFoundView;
        for (Integer mViewID : mViewsToAnimate) {
            mFoundView=getViewPager().findViewById(mViewID);
            if(mFoundView!=null) {
                mFoundView.setAlpha(state);
                // Registered views are hidden only at the first frame of a close, state 1 with
                // isLeaving, and shown at every other step.
                if(isLeaving && state==1)
                    mFoundView.setVisibility(INVISIBLE);
                else
                    mFoundView.setVisibility(VISIBLE);
            }
        }

        if(mToolbar!=null) {
            mToolbar.setVisibility(state == 1f ? INVISIBLE : VISIBLE);
            // The square root fades the toolbar out more slowly at first: state 0.5 leaves alpha
            // about 0.71, and state 0.75 leaves 0.5.
            mToolbar.setAlpha((float)Math.sqrt(1-state));
        }


        if(mContext instanceof Activity) {

            TypedValue typedValue = new TypedValue();
            // Reads colorPrimary from the context's theme; getColor falls back to 0 when the
            // attribute is absent.
            TypedArray a = mContext.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
            int primaryColor = a.getColor(0, 0);
            a.recycle();

            int blackColor= Color.parseColor("#000000");

            ArgbEvaluator argbEvaluator = new ArgbEvaluator();
            // The status bar blends from the primary color at state 0 to black at state 1.
            int newcolor = (int)argbEvaluator.evaluate(state, primaryColor, blackColor);

            ((Activity)mContext).getWindow().setStatusBarColor(newcolor);
        }

        // The adapter is deactivated only once a close has fully finished, matching the activation
        // in animationStart.
        if (isLeaving && state == 0f) {
            mPagerAdapter.setActivated(false);
        }

    }

    /**
     * The adapter is activated before the animated enter so the pager shows content while the
     * image moves from its grid cell.
     */
    public void animationStart(int position)
    {
        getPagerAdapter().setActivated(true);
        animator.enter(position, true);
        mListener.onViewPagerOpened();
    }


    public void animationExit()
    {
        // Deactivation is left to onPositionUpdate, once the close reaches state 0.
        animator.exit(true);
    }

    public ViewsTransitionAnimator<Integer> getAnimator(){ return animator; }

    /**
     * Created in init; the grid field initializer runs at that point and reads inflatedView, while
     * pager and pagerBackground are filled in by init afterwards.
     */
    private class DefaultViewHolder {


        ViewPager pager = null;
        View pagerBackground = null;
        final RecyclerView grid  = (RecyclerView)inflatedView.findViewById(R.id.advanced_grid);

    }


    /**
     * Does nothing before init. When the grid is idle the data is applied now; otherwise it is
     * parked and replaces any earlier parked data. Exceptions are printed and reported with a
     * short toast.
     */
    public void loadPhotos(List<T> mItems, List<T> mPagerItems, boolean hasMore, boolean fullRefresh)
    {
        try
        {
            if(views!=null) {
                if(views.grid.getScrollState()==RecyclerView.SCROLL_STATE_IDLE)
                    updatePhotos(mItems,  mPagerItems, hasMore, fullRefresh);
                else {
                    tempIsRefresh=fullRefresh;
                    tempHasMore=hasMore;
                    tempmItems=mItems;
                    tempmPagerItems=mPagerItems;
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            Toast.makeText(mContext, "Err: Could not load images!.", Toast.LENGTH_SHORT).show();
        }

    }

    public void clearData()
    {
        // Empty lists with hasMore false and a full refresh; the page is then reselected so
        // listeners see the emptied pager.
        mRecyclerAdapter.updateData(new ArrayList<T>(), false, true);
        mPagerAdapter.refreshData(new ArrayList<T>(), true);
        if (pagerListener != null) {
            pagerListener.onPageSelected(views.pager.getCurrentItem());
        }
    }

    /**
     * The method's own T shadows the class's T.
     */
    private <T> void updatePhotos(List<T> mItems, List<T> mPagerItems, boolean hasMore, boolean fullRefresh) {

        // Captured before updateData because updating the data can move or drop the loader.
        final int loaderPosition = mRecyclerAdapter.getLoaderPosition();

        mRecyclerAdapter.updateData(mItems, hasMore, fullRefresh);

        mPagerAdapter.refreshData(mPagerItems, fullRefresh);

        tempmItems=null;
        tempmPagerItems=null;

        // pagerListener is only set in initPager, so before init the adapters update but no page
        // replay or listener call happens.
        if (pagerListener != null) {
            pagerListener.onPageSelected(views.pager.getCurrentItem());
            if(loaderPosition >=0 )
            {
                // The Handler posts to the calling thread's looper. After 100 ms the entry at the
                // captured loader position is removed, but only if the data set still reaches that
                // far: with the loader captured at 20 and 40 items after the update, item 20 is
                // removed and listeners are told.
                Handler mHandler=new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mRecyclerAdapter.getDataSet().size()>loaderPosition) {
                            mRecyclerAdapter.removeItem(loaderPosition);
                            GalleryView.this.onAdaptersUpdated();
                        }
                    }
                }, 100);
            }
            else
                onAdaptersUpdated();
        }
    }

    /**
     * Must be called before init, which uses both views and throws while either is missing.
     */
    public void setCustomViewPager(ViewPager mPager, View pagerBackgroundView)
    {
        customPager = mPager;
        customPagerBackground = pagerBackgroundView;
    }

    /**
     * These loader and error-view methods delegate to the recycler adapter, so they need it set
     * first.
     */
    public void addLoader()
    {
        mRecyclerAdapter.addLoader();
    }

    public void removeLoader()
    {
        mRecyclerAdapter.removeLoader();
    }

    public int getLoaderPosition()
    {
        return mRecyclerAdapter.getLoaderPosition();
    }

    public void addErrorView()
    {
        mRecyclerAdapter.addErrorView();
    }

    public void removeErrorView()
    {
        mRecyclerAdapter.removeErrorView();
    }

    /*************** LISTENERS *************/

    @Override
    public void onGridItemClicked(View view) {
        // The methods below pass the adapters' events on to the outer listener whenever one is
        // set.
        if(mListener!=null)
            mListener.onGridItemClicked(view);
    }

    @Override
    public void onGridItemLongClicked(View view) {
        if(mListener!=null)
            mListener.onGridItemLongClicked(view);
    }

    /**
     * Left empty because animationStart already notifies the outer listener when the pager opens.
     */
    @Override
    public void onViewPagerOpened() {

    }

    @Override
    public void onLoadMoreThresholdReached() {
        if(mListener!=null)
            mListener.onLoadMoreThresholdReached();
    }

    @Override
    public void onViewPagerClosed() {
        if(mListener!=null)
            mListener.onViewPagerClosed();
    }

    @Override
    public void onPhotoInPagerSelected(int position) {
        if(mListener!=null)
            mListener.onPhotoInPagerSelected(position);
    }

    @Override
    public void onLoadErrorViewClicked() {
        if(mListener!=null)
            mListener.onLoadErrorViewClicked();
    }

    @Override
    public void onAdaptersUpdated() {
        if(mListener!=null)
            mListener.onAdaptersUpdated();
    }

    @Override
    public void onItemRemoved(int position) {
        if(mListener!=null)
            mListener.onItemRemoved(position);
    }

    @Override
    public void onSelectionLimitReached() {
        if(mListener!=null)
            mListener.onSelectionLimitReached();
    }

    /**
     * The item at pos in the grid data is removed by equality from both data sets, so the first
     * equal entry goes from each. The grid gets a removal notice at pos followed by full refreshes
     * of both adapters.
     */
    public void removeSingleItemByPosition(int pos)
    {
        Object item=mRecyclerAdapter.getDataSet().get(pos);
        mRecyclerAdapter.getDataSet().remove(item);
        mPagerAdapter.getDataSet().remove(item);
        mRecyclerAdapter.notifyItemRemoved(pos);
        mRecyclerAdapter.notifyDataSetChanged();
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Each position is looked up just before its removal, so notices follow the shifting indices:
     * removing the items at 2 and then 5 reports 2, then 4.
     */
    public void removeItemsFromDataSets(ArrayList<Object> mItemsToRemove)
    {
        int itemPosition=0;
        for (Object mItemToRemove : mItemsToRemove)
        {
            itemPosition=mRecyclerAdapter.getDataSet().indexOf(mItemToRemove);
            mRecyclerAdapter.getDataSet().remove(mItemToRemove);
            mPagerAdapter.getDataSet().remove(mItemToRemove);
            mRecyclerAdapter.notifyItemRemoved(itemPosition);
        }

        // The pager is refreshed once after the loop because a PagerAdapter has no per-item
        // notice.
        mPagerAdapter.notifyDataSetChanged();

    }

    public void setCustomOnTouchListener(OnTouchListener onTouchListener) {
        mTouchListener = onTouchListener;
    }

    /**
     * The custom listener's result is ignored, and returning false leaves the event unconsumed so
     * other handlers still receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(mTouchListener!=null)
            mTouchListener.onTouch(v,event);
        return false;
    }

}
