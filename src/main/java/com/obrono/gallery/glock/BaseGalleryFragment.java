/*
 * Runs one gallery page: a GalleryView grid of media items that animates into a full-screen pager
 * shared with the other pages, plus pull-to-refresh, empty, error and permission views, a
 * multi-select action mode and a details panel. The host activity must implement
 * RetrievingViewsListener, which onAttach enforces, and must be a MainGalleryActivity for
 * isCurrentFragment. The host supplies the pager container, details view, app bar, action mode,
 * filter menu and media player. onCreate builds the grid adapter and media manager, and
 * onCreateView binds views and wires the pager only on the current page. onViewCreated either
 * refreshes at once or sets refreshOnUpdateView, which OnUpdateView consumes. Loading, sharing,
 * rotation and album content come from protected hooks that do little or nothing here, while hide,
 * unhide, delete and share each create a fresh HideUnHideManager.
 */
package com.obrono.gallery.glock;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.print.PrintHelper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.obrono.gallery.Adapter.DetailsViewRecyclerAdapter;
import com.obrono.gallery.Adapter.PSGalleryPagerAdapter;
import com.obrono.gallery.Adapter.PSGalleryRecyclerAdapter;
import com.obrono.gallery.CustomView.ExpandableBottomTabBar;
import com.obrono.gallery.CustomView.MyFloatingActionMenu;
import com.obrono.gallery.CustomView.TextViewWithImages;
import com.obrono.gallery.Entity.ActionModeCallBack;
import com.obrono.gallery.Entity.DetailsItemModel;
import com.obrono.gallery.Entity.FadeInAnimator;
import com.obrono.gallery.Entity.GalleryActionMode;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.Entity.PagerAdapterListener;
import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.HideUnHideService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.Managers.DeviceMediaManager;
import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.PermissionUtil;
import com.obrono.gallery.Utility.SharedPrefUtil;
import com.obrono.glock.R;
import com.obrono.intelligentgallery.entities.ErrorViewObject;
import com.obrono.intelligentgallery.entities.LoadingViewObject;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.rey.material.app.Dialog;
import com.rey.material.app.ProgressDialog;
import com.rey.material.widget.Button;

import java.util.ArrayList;

/**
 * The fragment registers itself as the listener for the gallery view, the swipe layout, the bottom
 * action buttons, the shared play button, the host's FAB and the gallery's touch events. Its
 * onClick therefore has to tell these sources apart by view id.
 */
public abstract class BaseGalleryFragment extends BaseFragment implements StatusHeader.onRestoreCompleted, SwipeRefreshLayout.OnRefreshListener, BaseGalleryViewListener, PagerAdapterListener, View.OnClickListener, GalleryViewAnimationListener,View.OnTouchListener {
    @Bind(R.id.rl_general_error_layout)
            View mErrorview;
    @Bind(R.id.discover_gallery_view)
    GalleryView mGalleryView;

    @Bind(R.id.gallery_bottom_actions)
    View mBottomActionsView;
    @Bind(R.id.gallery_bottom_action_right)
    View mBottomActionRight;

    @Bind(R.id.gallery_bottom_action_left)
    View mBottomActionLeft;

    @Bind(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;
    @Bind(R.id.discover_syncing_view)
    View discover_syncing_view;
    @Bind(R.id.replacedevice_empty_layout)
    View mEmptyView;
    private final String IS_VIDEO_PLAYING = "is_video_playing";
    protected RetrievingViewsListener viewsListener;
    protected PSGalleryRecyclerAdapter mGridAdapter;
    protected PSGalleryPagerAdapter mPagerAdapter;
    DetailsViewRecyclerAdapter mDetailsViewAdapter;
    /**
     * Holds the last per-event scroll delta (dx, dy) reported to mScrollListener, not an absolute
     * scroll offset.
     */
    protected int currentScrollX;
    protected int currentScrollY;
    /**
     * Set when work needs a refresh while this page is not the current one. OnUpdateView runs
     * onRefresh and then clears it.
     */
    boolean refreshOnUpdateView = false;
    private boolean wasAppBarExpanded = true;
    ProgressDialog mShareProgressDialog = null;
    AppBarLayout mAppBar;
    private LinearLayoutManager mListManager;
    GridLayoutManager mGridManager;
    private MenuItem menuItemLayout;
    DeviceMediaManager mDeviceMediaManager;
    HideUnHideManager mHideUnhideManager;
    RecyclerView.OnScrollListener mScrollListener;
    MenuItem mMenuSortItem;
    private boolean isLoadingData = false;
    boolean shouldClearSearchOnBack = false;
    /**
     * Created with the fragment, and used by onHideUnhideFinished to post its 200 ms delayed
     * refresh check.
     */
    final Handler mHandler = new Handler();
    private boolean shouldLoadData = false;
    private boolean checkAfterBackupFinished = true;
    private int mPreviousListSize = 0;
    private boolean isExportedTypesDialogShowing = false;
    ArrayList<PSObject> lastPoccessedItems = new ArrayList<>();
    /**
     * Starts as AllSet and changes only through onFilterSelected. With Albums selected and no
     * album open, onHideUnhideFinished always triggers a refresh.
     */
    protected Enumeration.Filters mCurrentFilter = Enumeration.Filters.AllSet;

    /**
     * null means the top level of the current filter is shown. onLoadAlbumContent sets it on a
     * full refresh, and both back navigation and onFilterSelected reset it to null.
     */
    protected PSObject mCurrentlySelectedAlbum = null;

    @Bind(R.id.layout_offline_mode_discover)
    View layoutTopModeBanner;

    /**
     * These pager, bottom bar and details views come from the activity's shared containers, not
     * from this fragment's layout, so every page of the dashboard touches the same instances.
     */
    Toolbar mPagerToolbar;
    ExpandableBottomTabBar mBottomBar;
    RecyclerView mSortRecycler;
    View viewPagerRootView;
    View mComponentsViewContainer;

    View mPlayButton;
    View mDetailsRootView;
    RecyclerView mDetailsRecycler;

    /**
     * hideSortDialog dismisses and nulls this dialog, so it requires the dialog to be non-null
     * when called.
     */
    Dialog mSortDialog;
    View mPagerBackButton;

    @Bind(R.id.layout_additional_header_view)
    ViewGroup layoutAdditionalHeaderView;

    /**
     * Checks the host type at attach time. A host that does not implement RetrievingViewsListener
     * fails immediately with an IllegalStateException instead of failing later on first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            viewsListener = (RetrievingViewsListener) getActivity();
        } catch (final ClassCastException e) {
            throw new IllegalStateException(getActivity().toString()
                    + " must implement RetrievingViewsListener");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. The grid adapter, media manager and
        // flags created here survive, while onCreateView rebuilds the views and re-attaches the
        // same adapter.
        setRetainInstance(true);
        mGridAdapter = new PSGalleryRecyclerAdapter(mContext);
        shouldLoadData = true;
        mDeviceMediaManager = new DeviceMediaManager(mContext);

    }

    /**
     * Tells the activity that the user interacted, then returns false so the touch is not consumed
     * and the gallery view still handles it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        getActivity().onUserInteraction();
        return false;
    }

    /**
     * Shares the prepared URIs unless HideUnHideService reports a cancel. The external lock timer
     * is reset first, so the share step starts with a fresh timeout.
     */
    protected void onFilesReadyToBeShared(ArrayList<Uri> mFileList) {


        if (!HideUnHideService.mIsCancel) {
            mHideUnhideManager = new HideUnHideManager(mContext);
            BaseActivity.externalLockTimerManager.resetTimer();
            mHideUnhideManager.share(mFileList);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);


        // Fills every @Bind field through BaseGalleryFragment$$ViewBinder. No bound field may be
        // used before this call.
        ButterKnife.bind(this, view);


        mGridAdapter.setGalleryView(mGalleryView);

        // The grid uses three columns. spanLockup, set further down, makes loading and error rows
        // take all three.
        mGridManager = new GridLayoutManager(mContext, 3);
        mListManager = new LinearLayoutManager(mContext);
        // Records only the deltas of the latest scroll event. The scroll state callback adds
        // nothing beyond the default.
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                currentScrollX = dx;
                currentScrollY = dy;
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        mGalleryView.setListener(this);
        mGalleryView.setToolbar(((BaseActivity)getActivity()).getToolBar());
        // Change animations are off, so an updated item is redrawn in place without a cross-fade.
        // Removal takes 500 ms, while add, move and change take 200 ms.
        FadeInAnimator anim = new FadeInAnimator();
        anim.setSupportsChangeAnimations(false);
        anim.setAddDuration(200L);
        anim.setRemoveDuration(500L);
        anim.setMoveDuration(200L);
        anim.setChangeDuration(200L);
        mGalleryView.setItemAnimator(anim);
        // The pager container is shared between pages, so its full-view components are hidden here
        // until a pager is opened.
        viewPagerRootView = viewsListener.getViewPagerContainer();
        viewPagerRootView.findViewById(R.id.discover_full_view_components).setVisibility(View.GONE);
        mPlayButton = viewPagerRootView.findViewById(R.id.view_pager_play_btn);
        initDetailsView(viewPagerRootView);
        mPagerToolbar = (Toolbar) viewPagerRootView.findViewById(R.id.discover_pager_toolbar);
        mBottomBar = (ExpandableBottomTabBar) viewPagerRootView.findViewById(R.id.discover_bottom_bar);
        mAppBar = viewsListener.getAppBarLayout();
        mGridManager.setSpanSizeLookup(spanLockup);
        // Only the current page attaches the shared pager, its background, the components view,
        // both adapters and the grid manager to its GalleryView and sets up the bottom bar. init()
        // is the last call in that chain, after every setter. mPagerAdapter is passed as it stands
        // at this point.
        if (isCurrentFragment()) {
            mGalleryView.setCustomViewPager((ViewPager) viewPagerRootView.findViewById(R.id.discover_view_pager), viewPagerRootView.findViewById(R.id.discover_pager_background));
            mGalleryView.setComponentsView(viewPagerRootView.findViewById(R.id.discover_full_view_components));
            mGalleryView.setRecyclerAdapter(mGridAdapter).setPagerAdapter(mPagerAdapter).setLayoutManager(mGridManager).init();
            mGalleryView.getViewPager().setClickable(true);
            initBottomBar();
        }
        mComponentsViewContainer = viewPagerRootView.findViewById(R.id.discover_full_view_components);
        mPagerToolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setHasOptionsMenu(true);
        // Both bottom action buttons report to this fragment's onClick, where they fall through
        // the switch because only the play button id is handled.
        mBottomActionRight.setOnClickListener(this);
        mBottomActionLeft.setOnClickListener(this);
        return view;
    }


    @Override
    public void onHideUnhideFinished(final boolean isImport) {
        // Delays the check by 200 ms. The page refreshes when the operation was an import, when
        // the shared refresh-hidden preference is set, or when the Albums filter is at top level.
        // For example, isImport false, preference false, Albums filter and no open album still
        // refresh. A page that is not current only sets refreshOnUpdateView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isImport || SharedPrefUtil.shouldRefreshHidden(mContext) || (mCurrentFilter == Enumeration.Filters.Albums && mCurrentlySelectedAlbum == null)) {
                    // Clears the shared preference before refreshing, so only the first page that
                    // sees it runs the refresh for that preference.
                    SharedPrefUtil.setShouldRefreshHidden(mContext, false);
                    if(!isCurrentFragment()) {
                        refreshOnUpdateView = true;
                    }else {

                        BaseGalleryFragment.this.onRefresh();
                    }
                }
                  // Runs whether or not the refresh condition above held, so a page that is not
                  // current always refreshes the next time OnUpdateView runs.
                  if (!isCurrentFragment()) {
                      refreshOnUpdateView = true;
                  }
            }
        }, 200);
    }

    /**
     * Ignores filePath. After 200 ms, the current page redraws its grid and any other page marks
     * itself for a refresh on its next OnUpdateView.
     */
    public void onItemAdded(String filePath) {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentFragment()) {
                            mGalleryView.getRecyclerAdapter().notifyDataSetChanged();
                        } else {
                            refreshOnUpdateView = true;
                        }
                    }
                }, 200);
    }

    /**
     * Maps filePath to the PSObject recorded in the manager's last processed items, finds it in
     * the grid data set and removes just that one item from the gallery's data sets. Any exception
     * during the lookup is only logged and leaves the grid unchanged.
     */
    public void onItemRemoved(final String filePath) {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int itemPosition = mGalleryView.getRecyclerAdapter().getDataSet().indexOf(mHideUnhideManager.getLastProcessedItems().get(filePath));
                            if (itemPosition >= 0) {
                                PSObject mObject = (PSObject) mGalleryView.getRecyclerAdapter().getDataSet().get(itemPosition);
                                ArrayList<PSObject> mList = new ArrayList<>();
                                mList.add(mObject);
                                mGalleryView.removeItemsFromDataSets((ArrayList) mList);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, 200);
    }


    /**
     * Ends any selection first, then shows the syncing view and hides the permission error. The
     * storage permission check decides between loading and asking for the permission.
     */
    @Override
    public void onRefresh() {
        destroyActionMode();
        discover_syncing_view.setVisibility(View.VISIBLE);
        no_permission_error.setVisibility(View.GONE);

        // Takes the permission helper from mContext on first use and keeps it in the field for
        // later refreshes.
        if(mPermissionUtil == null)
        {
            mPermissionUtil = mContext.mPermissionUtil;
        }

        if (mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            mDiscoverPullToRefresh.setRefreshing(true);
            try {
                // A full refresh: loadData(true) clears the selection, and subclasses load the
                // items. Exceptions are printed so the spinner below is still reset.
                loadData(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else
        {
            no_permission_error.setVisibility(View.VISIBLE);
            // If the user grants the permission, this method runs again from the start. If the
            // user denies it, the permission error stays visible.
            mPermissionUtil.grantPermission(mContext, true, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                   onRefresh();
                }

                @Override
                public void onPermissionDenied() {
                    no_permission_error.setVisibility(View.VISIBLE);
                }
            }, PermissionUtil.GPermissions.STORAGE_PERMISSION);
        }
        // Runs on both branches as soon as the calls above return, whether or not the load or the
        // permission request has finished.
        mDiscoverPullToRefresh.setRefreshing(false);
    }

    @Bind(R.id.text_empty)
    TextView emptyViewText;
    @Bind(R.id.empty_view_filter_icon)
    ImageView emptyViewFilterImg;
    /**
     * The current page refreshes immediately. Other pages defer the refresh until OnUpdateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        if (isCurrentFragment()) {
            onRefresh();
        } else {
            refreshOnUpdateView = true;
        }
        mDiscoverPullToRefresh.setOnRefreshListener(this);
        // The user must pull 350 pixels before onRefresh fires.
        mDiscoverPullToRefresh.setDistanceToTriggerSync(350);
        // The retry button inside the error layout reruns the whole refresh, including the
        // permission check.
        mErrorview.findViewById(R.id.btn_general_Err_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    onRefresh();

            }
        });

        // The play button is shared by the pages; the current one owns it (see OnUpdateView).
        if (isCurrentFragment())
            mPlayButton.setOnClickListener(this);
        mGalleryView.setLoadMoreOffset(150);

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The details panel is the activity's shared view. Its close button only fades the panel out
     * through hideDetailsView.
     */
    private void initDetailsView(View rootView) {


        mDetailsRootView = viewsListener.getDetailsView();
        mDetailsViewAdapter = new DetailsViewRecyclerAdapter(mContext);
        mDetailsRecycler = (RecyclerView) mDetailsRootView.findViewById(R.id.details_view_recycler);
        mDetailsRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mDetailsRecycler.setAdapter(mDetailsViewAdapter);
        android.widget.Button closeBtn = (android.widget.Button) mDetailsRootView.findViewById(R.id.discover_details_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDetailsView();
            }
        });

    }


    /**
     * Applies only while the fragment is attached. It clears the loading flag, hides the syncing
     * view and shows the general error layout.
     */
    private void handleFailedToLoadImages() {
        if (isAdded()) {
            isLoadingData = false;
            discover_syncing_view.setVisibility(View.GONE);
            mErrorview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Consumes a deferred refresh first. It then takes over the shared FAB, the gallery touch
     * listener and the play button, so these shared views report to whichever page last ran this
     * method.
     */
    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        if (refreshOnUpdateView) {
            onRefresh();
            refreshOnUpdateView = false;
        }
        viewsListener.setfABclickListener(this);
        mGalleryView.setCustomOnTouchListener(this);
        mPlayButton.setOnClickListener(this);
    }

    @Bind(R.id.main_empty_view)
    View main_empty_view_hidden;
    @Bind(R.id.emptyTextViewText)
    TextViewWithImages emptyTextViewText;
    @Bind(R.id.tv_general_ErrMessage)
    TextView tv_general_ErrMessage;
    @Bind(R.id.btn_general_Err_retry)
    Button btn_general_Err_retry;

    @Bind(R.id.no_permission_error)
    View no_permission_error;
    /**
     * isDelete is not read. mEmptyView is shown only while the fragment is attached, but
     * main_empty_view_hidden is hidden in every case.
     */
    public void showEmptyView(boolean isDelete) {
        if (isAdded()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        main_empty_view_hidden.setVisibility(View.GONE);


    }





    /**
     * Requires mSortDialog to be non-null. Nulling it afterwards means the next sort dialog must
     * be created again.
     */
    private void hideSortDialog() {
        mSortDialog.dismiss();
        mSortDialog = null;
    }

    /**
     * Each tab acts on the pager's current item. The current index must be below the pager
     * adapter's count, and if reading the item from mPagerAdapter throws, a "not supported" toast
     * is shown and nothing else happens.
     */
    protected void initBottomBar() {

        mBottomBar.setOnTabClickedListener(new ExpandableBottomTabBar.OnTabClickedListener() {
            @Override
            public void onTabClicked(View view, int pos) {
                if (mGalleryView.getViewPager().getCurrentItem() < mGalleryView.getViewPager().getAdapter().getCount()) {
                    PSObject mCurrentItem;
                    try {
                        mCurrentItem = (PSObject) mPagerAdapter.getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
                    } catch (Exception e) {
                            showToast(getString(R.string.toast_action_not_supported));
                        return;
                    }
                    switch (view.getId()) {
                        case R.id.bst_lock_unlock:
                            // Lock and unlock are refused with a toast while a restore is flagged
                            // as running or while the restore or delete service is running.
                            if (RestoreService.isIsRunning() ||
                                    GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())
                                    || GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
                                Toast.makeText(mContext, R.string.please_wait_restore_completed, Toast.LENGTH_LONG).show();
                                break;
                            }
                            Log.i("LOCK_PROCESS", "LOCK BUTTON PRESSED");

                            mHideUnhideManager = new HideUnHideManager(mContext);
                            // A hidden item is unhidden and any other item is hidden. The dialog
                            // is started with the same direction flag before HideUnhide runs.
                            if (mCurrentItem.isHidden()) {
                                mHideUnhideManager.startHideUnhideDialog(false);
                                mHideUnhideManager.HideUnhide(mCurrentItem, false, false, false);

                            } else {
                                mHideUnhideManager.startHideUnhideDialog(true);
                                mHideUnhideManager.HideUnhide(mCurrentItem, true, false, false);

                            }
                            break;
                        case R.id.bst_share:
                            shareSingleItem(mCurrentItem);
                            break;
                        case R.id.bst_delete:
                            deleteSingleItem(mCurrentItem);
                            break;

                        case R.id.bst_rotate:
                            int itemPosition = mGalleryView.getViewPager().getCurrentItem();
                            // Passes the stored rotation plus 90 without wrapping, so an item at
                            // 270 is passed 360. Any wrapping is left to rotateItem.
                            rotateItem(itemPosition,mCurrentItem.getRotation() +90);
                            break;

                        case R.id.bst_details:
                            showDetailsView(mCurrentItem);
                            break;


                        case R.id.bst_print:
                            // Prints the photo as the pager decodes it for display, hidden ones too.
                            final String printJobName = mCurrentItem.getDisplayName();
                            ImageLoader.getInstance().loadImage(mCurrentItem.getFileThumb(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {}
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    new PrintHelper(mContext).printBitmap(printJobName, loadedImage);
                                }
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {}
                                @Override
                                public void onReturnedValue(String imageUri, View view, String value) {}
                            });
                            break;
                    }
                }
            }
        });

    }

    /**
     * The panel fades over 500 ms and becomes GONE only at the end. The bottom bar and toolbar are
     * made VISIBLE before they fade in, so both can be seen during the animation.
     */
    private void hideDetailsView() {
        mDetailsRootView.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mDetailsRootView.setVisibility(View.GONE);
            }
        }).start();
        mBottomBar.setVisibility(View.VISIBLE);
        mPagerToolbar.setVisibility(View.VISIBLE);
        mBottomBar.animate().alpha(1).setDuration(500).start();
        mPagerToolbar.animate().alpha(1).setDuration(500).start();
    }

    /**
     * Builds the rows in this order: name; then, for anything that is not an album, date (labelled
     * "hidden since" for hidden items), size and extension; and last, the path with the storage
     * root replaced by a variable. The panel starts at alpha 0 so it fades in from transparent.
     */
    private void showDetailsView(PSObject mCurrentItem) {

        ArrayList<DetailsItemModel> mDetailsItems = new ArrayList<>();

        mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.details_name), mCurrentItem.getDisplayName()));
        if (mCurrentItem.getFileTypeEnum() != Enumeration.FolderQueryType.Albums) {
            if(mCurrentItem.isHidden())
            {
                mDetailsItems.add(new DetailsItemModel( mContext.getString(R.string.hidden_since), AppUtil.getDateTime(mCurrentItem.getModificationDate()) ));
            }
            else{
                mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.details_date), AppUtil.getDateTime(mCurrentItem.getModificationDate())));
            }

            mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.details_size), AppUtil.formatSize(mCurrentItem.getFileSize())));
            mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.details_type), mCurrentItem.getExtension()));
        }
        mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.details_path), AppUtil.replaceStoragePathWithVariable(mCurrentItem.getFilePath(true),false)));

        mDetailsRecycler.setAdapter(mDetailsViewAdapter);
        mDetailsViewAdapter.refreshDataSet(mDetailsItems);
        mDetailsRootView.setAlpha(0);
        mDetailsRootView.setVisibility(View.VISIBLE);
        mDetailsRootView.animate().alpha(1).setDuration(500).start();
        mBottomBar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBottomBar.setVisibility(View.GONE);
            }
        }).start();
        mPagerToolbar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mPagerToolbar.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * A single selected item gets the full per-item details. For several items, it shows the
     * count, then the summed size only when above 0, then per-type counts only when above 0. For
     * example, two photos and one video give count 3, images 2, videos 1 and no music row. Albums
     * count toward the total only. Only the toolbar is faded out here.
     */
    private void showDetailsViewForMutipleFiles(ArrayList<PSObject> mDiscoverObjectArrayList) {
        if (mDiscoverObjectArrayList.size() == 1) {
            showDetailsView(mDiscoverObjectArrayList.get(0));
        } else {
            int totalItemsNumber = mDiscoverObjectArrayList.size();
            long totalFilesSize = 0L;
            int imagesCount = 0, videosCount = 0, musicCount = 0;
            for (int i = 0; i < mDiscoverObjectArrayList.size(); i++) {

                totalFilesSize += mDiscoverObjectArrayList.get(i).getFileSize();
                switch (mDiscoverObjectArrayList.get(i).getFileTypeEnum()) {
                    case Photos:
                        imagesCount += 1;
                        break;
                    case Video:
                        videosCount += 1;
                        break;
                    case Music:
                        musicCount += 1;
                        break;
                }
            }
            ArrayList<DetailsItemModel> mDetailsItems = new ArrayList<>();
            mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.total_files_count), String.valueOf(totalItemsNumber)));
            if(totalFilesSize > 0)
            {
                mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.total_files_size),AppUtil.formatSize(totalFilesSize)));
            }
            if(imagesCount > 0)
            {
                mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.title_images),String.valueOf(imagesCount)));
            }
            if(videosCount > 0)
            {
                mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.title_videos),String.valueOf(videosCount)));
            }
            if(musicCount > 0)
            {
                mDetailsItems.add(new DetailsItemModel(mContext.getString(R.string.title_music),String.valueOf(musicCount)));
            }
            mDetailsRecycler.setAdapter(mDetailsViewAdapter);
            mDetailsViewAdapter.refreshDataSet(mDetailsItems);
            mDetailsRootView.setAlpha(0);
            mDetailsRootView.setVisibility(View.VISIBLE);
            mDetailsRootView.animate().alpha(1).setDuration(500).start();
            mPagerToolbar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mPagerToolbar.setVisibility(View.GONE);
                }
            }).start();
        }



    }

    // Loading and error rows span the whole grid width
    GridLayoutManager.SpanSizeLookup spanLockup= new GridLayoutManager.SpanSizeLookup() {
        // Returns 1 for an empty data set without reading an item. Otherwise a loading or error
        // row gets the span count of the RecyclerView's current layout manager, which is 3 with
        // mGridManager.
        @Override
        public int getSpanSize(int position) {
            if(mGalleryView.getRecyclerAdapter().getDataSet().size() > 0) {

                if ( (mGalleryView.getRecyclerAdapter().getItem(position) instanceof LoadingViewObject) || mGalleryView.getRecyclerAdapter().getItem(position) instanceof ErrorViewObject) {
                    GridLayoutManager gridManager = (GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager();
                    return gridManager.getSpanCount();
                }
            }
            return 1;
        }
    };

    /**
     * Returns null here, so a subclass must override it to supply a pager adapter.
     */
    protected PSGalleryPagerAdapter getPagerAdapter() {
        return null;
    }

    protected void setupFragmentComps()
    {

    }

    /**
     * A null holder, for example a view no longer bound at that position, is ignored. An error row
     * retries the load. A photo animates into the pager. A video animates in and starts playing
     * 500 ms later, so the enter animation runs first. An album opens its content with a full
     * refresh.
     */
    @Override
    public void onGridItemClicked(View view) {
        final int position = mGalleryView.getRecyclerView().getChildAdapterPosition(view);
        final RecyclerView.ViewHolder mHolder = mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(position);
        if (mHolder != null) {
            if (mHolder instanceof PSGalleryRecyclerAdapter.ErrorViewHolder) {
                mGalleryView.onLoadErrorViewClicked();
            } else if (mHolder instanceof PSGalleryRecyclerAdapter.GridViewHolder || mHolder instanceof PSGalleryRecyclerAdapter.ListViewHolder) {
                final PSObject mItem;
                mItem = (PSObject) mGalleryView.getRecyclerAdapter().getItem(position);
                if (mItem != null) {
                    switch (mItem.getFileTypeEnum()) {
                        case Photos:
                            mGalleryView.animationStart(position);
                            animateStatusBarColor(true);
                            break;
                        case Video:
                            mGalleryView.animationStart(position);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playMedia(mItem);
                                }
                            }, 500);
                            animateStatusBarColor(true);
                            break;
                        case Albums:
                            onLoadAlbumContent(mItem,true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * At this level it only records the album on a full refresh. Subclasses extend it to load the
     * album's items.
     */
    protected void onLoadAlbumContent(PSObject mClickedAlbum,boolean fullRefresh)
    {
        if(fullRefresh)
        {
            mCurrentlySelectedAlbum = mClickedAlbum;
        }
    }

    /**
     * Activates the pager adapter before the animator enters at position, without the gallery's
     * own enter path. The status bar call does nothing at this level.
     */
    public void showItemInGalleryPager(int position) {
        mGalleryView.getPagerAdapter().setActivated(true);
        mGalleryView.getAnimator().enter(position, false);
        animateStatusBarColor(true);
    }

    private void animateStatusBarColor(boolean toBlack) {
    }

    /**
     * Toggles the item at the pressed position. A selection count above 0 starts the action mode
     * or updates its title, and a count of 0 finishes it. A null item at that position is ignored.
     */
    @Override
    public void onGridItemLongClicked(View view) {
        final int position = mGalleryView.getRecyclerView().getChildAdapterPosition(view);
        PSObject mItem = (PSObject) mGalleryView.getRecyclerAdapter().getItem(position);
        if(mItem != null)
        {
            final RecyclerView.ViewHolder mHolder = mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(position);
            mGridAdapter.toggleItemSelection(mItem, mHolder, position);
            if (mGridAdapter.getSelectedItemsCount() > 0) {
                showActionMode();
            } else {
                viewsListener.getDiscoverActionMode().finish();
            }
        }
    }

    /**
     * Installs a fresh callback on every call. Starting the mode and sliding in the bottom actions
     * happen only when the mode is not yet started. The title is the selection count, for example
     * "3".
     */
    protected void showActionMode() {


        setActionModeCallBack();
        if (!viewsListener.getDiscoverActionMode().isActionsModStarted) {
            viewsListener.getDiscoverActionMode().start();
            mBottomActionsView.setVisibility(View.VISIBLE);
            mBottomActionsView.setAlpha(0);
            mBottomActionsView.animate().translationY(0f).alpha(1f).setDuration(500).start();
        }
        viewsListener.getDiscoverActionMode().setTitle(String.valueOf(mGridAdapter.getSelectedItemsCount()));

    }


    /**
     * Slides the bottom actions down by their height while fading them, and sets them GONE when
     * the animation ends. It hides the details panel immediately, finishes the action mode and
     * then clears the selection. onRefresh calls this on every refresh.
     */
    protected void destroyActionMode() {
        mBottomActionsView.animate().translationY(mBottomActionsView.getHeight()).alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBottomActionsView.setVisibility(View.GONE);
            }
        }).start();
        mDetailsRootView.setVisibility(View.GONE);


        viewsListener.getDiscoverActionMode().finish();
        mGridAdapter.clearSelectedItems();
    }

    /**
     * Share ends the action mode after handing off the items. Details leaves the mode open. Delete
     * relies on notifyFilesDeleted to finish it. Share and details toast when nothing is selected,
     * and delete toasts when the selected list is empty.
     */
    protected void setActionModeCallBack() {

        viewsListener.getDiscoverActionMode().setCallBack(new ActionModeCallBack() {
            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                            break;
                        }
                        shareMultipleItems(mGridAdapter.getSelectedFilesList());
                        destroyActionMode();
                        break;
                    case R.id.action_details:

                        if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                            break;
                        }
                        showDetailsViewForMutipleFiles(mGridAdapter.getSelectedFilesList());
                        break;
                    case R.id.action_delete:
                        if (mGridAdapter.getSelectedFilesList().size() > 0) {
                            deleteMultipleItems(mGridAdapter.getSelectedFilesList());
                        } else {
                            showToast(getString(R.string.toast_no_items_selected));
                        }
                        break;
                }

            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                super.onDestroyActionMode(mode);
                destroyActionMode();
            }

        });
    }


    protected void shareSingleItem(PSObject mObject) {

    }

    protected void shareMultipleItems(ArrayList<PSObject> mObjects) {

    }

    /**
     * Wraps the item in a one-element list so that single and multiple deletes follow the same
     * path.
     */
    private void deleteSingleItem(PSObject mItem) {
        ArrayList<PSObject> listToDelete = new ArrayList<>();
        listToDelete.add(mItem);
        deleteMultipleItems(listToDelete);
    }

    /**
     * Albums are expanded into their contents, read from hidden storage for hidden albums and from
     * the device otherwise, and those files are what get deleted. notifyFilesDeleted still
     * receives the original list, so the grid removes the album entries themselves.
     */
    private void deleteMultipleItems(ArrayList<PSObject> listToDelete) {
        ArrayList<PSObject> mFinalFileList = new ArrayList<>();
         for (PSObject mFile : listToDelete)
        {
            if(mFile.getFileTypeEnum() == Enumeration.FolderQueryType.Albums)
            {
               if(mFile.isHidden())
               {
                   mFinalFileList.addAll(mDeviceMediaManager.getHiddenAlbumContents(mFile,true,false));
               }
                else {
                   mFinalFileList.addAll(mDeviceMediaManager.getDeviceAlbumContent(mFile,true,false));
               }
            }
            else
            {
                mFinalFileList.add(mFile);
            }
        }

        mHideUnhideManager = new HideUnHideManager(mContext);
        mHideUnhideManager.deleteFiles(mFinalFileList);
        notifyFilesDeleted(listToDelete);

    }

    /**
     * Clears the selection. If the pager is showing its last remaining item and the animator is
     * not leaving, it animates out of the pager. It then finishes the action mode and updates the
     * grid.
     */
    protected void notifyFilesDeleted(ArrayList<PSObject> deletedFiles)
    {
        mGridAdapter.getSelectedPositions().clear();
        mGridAdapter.getSelectedFilesList().clear();
        if ((mGalleryView.getAnimator() != null && !mGalleryView.getAnimator().isLeaving()) &&  ((mGalleryView.getPagerAdapter().getDataSet().size() == 1))){
            mGalleryView.animationExit();
        }
        viewsListener.getDiscoverActionMode().finish();
        // Reports one contiguous range that starts at the first deleted item's index. For example,
        // a first item at index 4 with 3 deleted files notifies positions 4 to 6. The items are
        // then removed from the data sets.
        mGridAdapter.notifyItemRangeRemoved(mGalleryView.getRecyclerAdapter().getDataSet().indexOf(deletedFiles.get(0)),deletedFiles.size());
        mGalleryView.removeItemsFromDataSets((ArrayList) deletedFiles);
        onAdaptersUpdated();
        if (mGalleryView.getRecyclerAdapter().getItemCount() == 0) {
            showEmptyView(true);
        }

    }

    /**
     * At this level it only clears the selection on a full refresh, and only after the gallery
     * view is initialised. Any exception from the cast or the clear is swallowed. Subclasses
     * perform the actual load.
     */
    protected void loadData(boolean fullRefresh) {
        if(mGalleryView.isInit()) {

            if (fullRefresh) {
                try
                {
                    ((PSGalleryRecyclerAdapter) mGalleryView.getRecyclerAdapter()).clearSelectedItems();


                }catch (Exception e){}
            }
        }
    }

    @Override
    public void onLoadMoreThresholdReached() {
    }


    /**
     * Runs only when position is inside the pager data set. Both branches show share, rotate,
     * print, lock and delete and hide "open with". Only the lock option's icon and label differ:
     * an open lock with "unhide" for hidden items, and a closed lock with "hide" otherwise.
     */
    @Override
    public void onPhotoInPagerSelected(int position) {
        if (mPagerAdapter.getDataSet().size() > 0 && mPagerAdapter.getDataSet().size() > position) {
            View mRotateOption = mBottomBar.findViewById(R.id.bst_rotate);
            View mPrintOption = mBottomBar.findViewById(R.id.bst_print);
            View mOpenWithOption = mBottomBar.findViewById(R.id.bst_open_with);
            View mLockUnlockOption = mBottomBar.findViewById(R.id.bst_lock_unlock);
            View mShareOption = mBottomBar.findViewById(R.id.bst_share);
            View mDeleteOption = mBottomBar.findViewById(R.id.bst_delete);
            PSObject mItem = (PSObject) mPagerAdapter.getDataSet().get(position);
            if (mItem.isHidden()) {
                showBottomBarOption(mLockUnlockOption);
                showBottomBarOption(mShareOption);

                showBottomBarOption(mRotateOption);
                showBottomBarOption(mPrintOption);
                showBottomBarOption(mDeleteOption);
                ((TextView) mLockUnlockOption).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_lock_open, 0, 0);
                ((TextView) mLockUnlockOption).setText(getString(R.string.option_unhide));
                hideBottomBarOption(mOpenWithOption);
            } else {
                showBottomBarOption(mShareOption);
                showBottomBarOption(mRotateOption);
                showBottomBarOption(mPrintOption);
                showBottomBarOption(mLockUnlockOption);
                showBottomBarOption(mDeleteOption);
                ((TextView) mLockUnlockOption).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_lock, 0, 0);
                ((TextView) mLockUnlockOption).setText(getString(R.string.option_hide));
                hideBottomBarOption(mOpenWithOption);
            }
            // The shared play button is shown only for video and music items.
            if (mItem.getFileTypeEnum() == Enumeration.FolderQueryType.Video || mItem.getFileTypeEnum() == Enumeration.FolderQueryType.Music) {
                showBottomBarOption(mPlayButton);
            } else {
                hideBottomBarOption(mPlayButton);
            }
        }
    }

    /**
     * Fades the option out over 200 ms, and it becomes GONE only when the fade ends.
     */
    private void hideBottomBarOption(final View view) {
        view.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).setDuration(200).start();

    }

    /**
     * Restarts the fade-in only when the view is partly transparent or GONE, so options that are
     * already fully visible do not flicker on every page change.
     */
    private void showBottomBarOption(View view) {

        if (view.getAlpha() < 1.0 || view.getVisibility() == View.GONE) {

            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1).setDuration(200).start();
        }


    }


    @Override
    public void onLoadErrorViewClicked() {

    }


    /**
     * Handles back in priority order: close the details panel; leave the pager while its animator
     * is not leaving; clear an active selection; go back from an open album to the top level with
     * a refresh. Anything else goes to the base fragment, and its result is returned.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (mDetailsRootView != null && mDetailsRootView.getVisibility() == View.VISIBLE) {
            hideDetailsView();
        } else if (mGalleryView != null && !mGalleryView.getAnimator().isLeaving()) {
            mGalleryView.animationExit();
            animateStatusBarColor(false);
        } else if (mGridAdapter != null && mGridAdapter.isSelectionEnabled()) {

            if (viewsListener.getDiscoverActionMode().isActionsModStarted) {
                viewsListener.getDiscoverActionMode().finish();
            }
            mGridAdapter.clearSelectedItems();
        }
        else if ( mCurrentlySelectedAlbum != null )
        {
            mCurrentlySelectedAlbum = null;
            onRefresh();
        }else {
            handled = super.onBackPressed();

        }
        return handled;
    }

    /**
     * Toggles the bottom bar and the toolbar separately, each by its current alpha. A visible one
     * fades out over 200 ms and becomes GONE, and a hidden one becomes VISIBLE and fades in.
     */
    @Override
    public void onPageClicked(View view) {
        final int position = mGalleryView.getViewPager().getCurrentItem();
        PSObject object = (PSObject) mPagerAdapter.getDataSet().get(position);
        view.getId();
        if (mBottomBar.getAlpha() > 0) {
            mBottomBar.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mBottomBar.setVisibility(View.GONE);
                }
            }).start();
        } else {
            mBottomBar.setVisibility(View.VISIBLE);
            mBottomBar.animate().alpha(1).setDuration(200).start();
        }
        if (mPagerToolbar.getAlpha() > 0) {
            mPagerToolbar.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mPagerToolbar.setVisibility(View.GONE);
                }
            }).start();
        } else {
            mPagerToolbar.setVisibility(View.VISIBLE);
            mPagerToolbar.animate().alpha(1).setDuration(200).start();

        }

    }

    @Override
    public void onPageLongClicked(View view) {
    }

    /**
     * An angle of 0 is ignored. Otherwise the angle is added to the item's stored rotation, so an
     * item at 90 rotated by -90 is passed 0.
     */
    @Override
    public void onPageRotated(int position, int angle) {

        PSObject mItem = (PSObject) mGalleryView.getPagerAdapter().getItem(position);
        if(angle != 0)
        {
            rotateItem(position, mItem.getRotation() + angle);
        }
    }

    protected void rotateItem(int itemPosition,int rotationAngle)
    {
    }

    /**
     * Opens the bottom bar and syncs its options to the page showing when the pager opens.
     */
    @Override
    public void onViewPagerOpened() {
        mBottomBar.toggleOpen();
        onPhotoInPagerSelected(mGalleryView.getViewPager().getCurrentItem());


    }

    @Override
    public void onViewPagerClosed() {


    }


    /**
     * Only the shared play button is handled. It plays the pager's current item. If reading that
     * item throws, for example because the data set is empty, it calls setupFragmentComps instead,
     * which does nothing at this level.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_pager_play_btn:
                try {
                    PSObject mMediaItem = ((PSObject) mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem()));
                    playMedia(mMediaItem);
                }
                catch (Exception e)
                {
                    setupFragmentComps();
                }
                break;
        }
    }

    private void closeFiltersMenuAndHideBluredView()
    {
        viewsListener.getFloatingFiltersMenu().close(true);
    }

    /**
     * Shows the empty view whenever the grid adapter has no items after an update.
     */
    @Override
    public void onAdaptersUpdated(){
        if(mGalleryView.getRecyclerAdapter().getItemCount() == 0)
        {
            showEmptyView(true);
        }
    }

    /**
     * Maps a grid position to the pager index of the same item using indexOf. A position at or
     * beyond the grid size gives 0, and an item missing from the pager data set gives -1.
     */
    @Override
    public int getPagerPositionForId(int recyclerPos) {
        if (mGridAdapter.getDataSet().size() <= recyclerPos)
            return 0;
        return mPagerAdapter.getDataSet().indexOf(mGridAdapter.getDataSet().get(recyclerPos));
    }

    /**
     * The inverse of getPagerPositionForId. A pager position at or beyond the pager size gives 0,
     * and an item missing from the grid gives -1.
     */
    @Override
    public int getIdForPagerPosition(int pagerPos) {
        if(mPagerAdapter.getDataSet().size() <= pagerPos)
            return 0;
       return  mGridAdapter.getDataSet().indexOf(mPagerAdapter.getDataSet().get(pagerPos));

    }

    @Override
    public void onItemRemoved(int position) {

    }

    /**
     * Both hidden and visible items are handed to the activity's media player in the same way.
     */
    private void playMedia(PSObject mObject) {
        if (mObject.isHidden()) {
        }
        viewsListener.openMediaPlayer(mObject);
    }

    /**
     * The contract the host activity must fulfil. onAttach casts the activity to it, and most
     * views and actions outside this fragment's layout are reached only through it.
     */
    public interface RetrievingViewsListener {
        View getDetailsView();
        View getViewPagerContainer();
        GalleryActionMode getDiscoverActionMode();
        RelativeLayout getRootCoordinatorLayout();
        AppBarLayout getAppBarLayout();
        void searchClicked();
        void setfABclickListener(View.OnClickListener listener);
        void setSearchSuggestions(String[] stringsfilepath);
        BaseFragment getCurrentFragment();
        MyFloatingActionMenu getFloatingFiltersMenu();
        void openMediaPlayer(PSObject mediaObject);
    }

    /**
     * Picks the floating filter menu icon for the current filter. Photos and Video have their own
     * icons, while AllSet and every other filter, Albums included, use the general filter icon.
     */
    private void setFilterMenuIcon() {

        int icon = 0;
        switch (mCurrentFilter) {
            case AllSet:
                icon = R.drawable.filter_icon;
                break;
            case Photos:
                icon = R.drawable.ic_photos_filter;
                break;

            case Video:
                icon = R.drawable.ic_video_filter;
                break;
            default:
                icon = R.drawable.filter_icon;
                break;
        }
        changeFilterMenuIcon(icon);
    }



    public void changeFilterMenuIcon(int id) {
        viewsListener.getFloatingFiltersMenu().getMenuIconView().setImageResource(id);
    }

    /**
     * Requires the host to be a MainGalleryActivity. It compares by identity with the dashboard
     * pager adapter's current fragment.
     */
    public boolean isCurrentFragment() {
        return ((MainGalleryActivity) getActivity()).getDashboardPagerAdapter().getCurrentFragment() == this;
    }

    /**
     * Order matters here: the filter and icon are updated and the open album is cleared before the
     * refresh, so the reload uses the new filter at top level. A filter not listed in the switch
     * leaves the title empty. The refresh runs only once the gallery view is initialised.
     */
    public void onFilterSelected(Enumeration.Filters mFilter) {
        mCurrentFilter = mFilter;
        setFilterMenuIcon();
        String title = "";
        mCurrentlySelectedAlbum = null;
        switch(mFilter)
        {
            case AllSet:
                title = getString(R.string.gallery_filter_videos_photos);

                break;
            case Photos:
                title =getString(R.string.gallery_filter_photos);
                break;
            case Video:
                title = getString(R.string.gallery_filter_videos);
                break;
            case Albums:
                title =getString(R.string.gallery_filter_albums);
                break;
        }

        getActivity().setTitle(title);

        if(mGalleryView.isInit())
        {
            onRefresh();
        }
    }


    /**
     * A finished restore triggers a full refresh of this page, including the permission check.
     */
    @Override
    public void onResoreJobCompleted() {

        onRefresh();
    }
}
