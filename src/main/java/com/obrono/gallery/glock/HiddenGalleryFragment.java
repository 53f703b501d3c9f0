/*
 * Shows the media in the hidden area, lets the user unhide, share and rotate it, and builds on
 * BaseGalleryFragment. onCreate makes the pager adapter, and setupFragmentComps binds it with the
 * grid adapter to mGalleryView, rebinding from OnUpdateView when needed. loadData and
 * onLoadAlbumContent fetch hidden media on a worker thread and post the list back through mHandler
 * to mGalleryView.loadPhotos. The right bottom button unhides the selection on a worker thread
 * through HideUnHideManager, then ends action mode on the UI thread. The status header's receiver
 * is registered in onResume only while the header is shown and is unregistered in every onPause.
 */
package com.obrono.gallery.glock;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.gallery.Adapter.PSGalleryPagerAdapter;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Managers.TagsDBHandler;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.glock.R;

import java.util.ArrayList;

/**
 * Fragment for the hidden area. Extends BaseGalleryFragment.
 */
public class HiddenGalleryFragment extends BaseGalleryFragment {

    /**
     * Status header of the host MainGalleryActivity, fetched in onViewCreated; it is null before
     * then, which is why onResume checks it.
     */
    StatusHeader statusHeader;
    /**
     * This fragment's own pager adapter, created once in onCreate; getPagerAdapter returns it and
     * OnUpdateView points mPagerAdapter back at it.
     */
    PSGalleryPagerAdapter mLocalPagerAdapter;
    @Override
    public void onSelectionLimitReached() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
           Create the pager adapter.
        */
        mLocalPagerAdapter = new PSGalleryPagerAdapter(mContext, this);
        // The base class works through mPagerAdapter, so it must refer to the same object that
        // getPagerAdapter returns.
        mPagerAdapter = mLocalPagerAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupFragmentComps() {
        // Hands the pager, its background, the components view, both adapters, the layout manager
        // and the animation listener to mGalleryView before calling init(); getViewPager() is only
        // used after init.
        mGalleryView.setCustomViewPager((ViewPager)viewPagerRootView.findViewById(R.id.discover_view_pager), viewPagerRootView.findViewById(R.id.discover_pager_background));
        mGalleryView.setRecyclerAdapter(mGridAdapter);
        mGalleryView.setPagerAdapter(mPagerAdapter);
        mGalleryView.setLayoutManager(mGridManager);
        mGalleryView.setAnimationListener(this);
        mGalleryView.setComponentsView(viewPagerRootView.findViewById(R.id.discover_full_view_components));
        mGalleryView.init();
        mGalleryView.getViewPager().setClickable(true);
        mPlayButton.setOnClickListener(this);
        mPagerAdapter.notifyDataSetChanged();
        initBottomBar();
    }

    @Override
    public PSGalleryPagerAdapter getPagerAdapter(){
        return mLocalPagerAdapter;
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        mPagerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPagerAdapter = mLocalPagerAdapter;
        // Rebinds when mGalleryView was never initialised or its pager shows an adapter other than
        // this fragment's, so the pager never keeps showing another adapter's items.
        if (!mGalleryView.isInit() || mGalleryView.getViewPager().getAdapter() != mLocalPagerAdapter) {
            setupFragmentComps();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mBottomActionBtn = (TextView) view.findViewById(R.id.gallery_bottom_action_right);
        mBottomActionBtn.setText(getString(R.string.option_unhide));
        // The host activity must be MainGalleryActivity; any other host makes this cast throw
        // ClassCastException.
        statusHeader = ((MainGalleryActivity) getActivity()).getStatusHeader();
        //Register for restore completed callbacks.
        statusHeader.setRestoreCompletedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters on every pause, although onResume registers only when bShowheader() is true.
        statusHeader.unRegisterStatusReciever();
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
            If header is visible at the top register with the BroadCastReceiver
         */
        if (statusHeader != null && statusHeader.bShowheader()) {
            statusHeader.registerStatusReciever();
            statusHeader.updateStatus();
        }
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void showEmptyView(boolean isDelete) {
        super.showEmptyView(isDelete);
        // getResources() needs an attached fragment, so nothing is shown once the fragment is
        // detached.
        if(isAdded()){
            // At the top level the hidden-area empty view is shown with its text sized by device
            // type (_6sdp on tablets, _5sdp otherwise); inside an album the generic mEmptyView is
            // used.
            if(mCurrentlySelectedAlbum == null){ //not inside album
                if(G9Utility.getInstance(mContext).bIsTablet()){
                    emptyTextViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp));
                }else{
                    emptyTextViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._5sdp));
                }
                main_empty_view_hidden.setVisibility(View.VISIBLE);
            }
            else{
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Load hidden media in a background thread and pass it to the gallery view.
     * @param fullRefresh whether data will be refreshed or not.
     */
    @Override
    protected void loadData(final boolean fullRefresh) {
        super.loadData(fullRefresh);
        // Both empty views are hidden first so a previous empty state does not stay on screen
        // while new data loads.
        main_empty_view_hidden.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        if (fullRefresh) {
            // The syncing view is shown only for a full refresh and is hidden again in the posted
            // result below.
            discover_syncing_view.setVisibility(View.VISIBLE);
        } else {
            discover_syncing_view.setVisibility(View.GONE);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PSObject> mediaFileListForLoading;
                // Album contents are loaded only when an album is open and the filter is Albums;
                // with any other filter the filter query runs even if an album is still set.
                if (mCurrentlySelectedAlbum != null && mCurrentFilter == Enumeration.Filters.Albums) {
                    mediaFileListForLoading = mDeviceMediaManager.getHiddenAlbumContents(mCurrentlySelectedAlbum, fullRefresh, true);
                } else {
                    mediaFileListForLoading = mDeviceMediaManager.getHiddenImages(mCurrentFilter, fullRefresh, true);
                }
                final ArrayList<PSObject> list = mediaFileListForLoading;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on mHandler's thread; the same list is passed as both data
                        // arguments.
                        mGalleryView.loadPhotos(list, list, false, fullRefresh);
                        discover_syncing_view.setVisibility(View.GONE);
                    }
                });
            }
        });

        t.start();
    }

    @Override
    protected void shareSingleItem(PSObject mObject) {
        super.shareSingleItem(mObject);

        // Wraps the single item in a one-element list so one code path handles both cases.
        ArrayList<PSObject> mList = new ArrayList<>();
        mList.add(mObject);
        shareMultipleItems(mList);
    }

    @Override
    protected void shareMultipleItems(ArrayList<PSObject> mObjects) {
        super.shareMultipleItems(mObjects);

        mHideUnhideManager=new HideUnHideManager(mContext);
        // Only the first item's type is checked: if it is an album, every item is expanded as an
        // album, so two albums of 3 and 5 files become a list of 8 files; an empty list makes
        // get(0) throw.
        if (mObjects.get(0).getFileTypeEnum() == Enumeration.FolderQueryType.Albums) {
            ArrayList<PSObject> mTempFileList = new ArrayList<>();
            for (PSObject mAlbum : mObjects) {
                mTempFileList.addAll(mDeviceMediaManager.getHiddenAlbumContents(mAlbum, true, false));
            }
            mObjects = mTempFileList;
        }
        // Unlike the bottom-bar unhide in onClick, which passes false, this call passes true as
        // the last flag.
        mHideUnhideManager.HideUnHideNormal(mObjects, false, false,true);

    }

    @Override
    protected void rotateItem(int itemPosition, int rotationAngle) {
        super.rotateItem(itemPosition, rotationAngle);
        // The item is taken from the pager adapter's data set, so itemPosition must index that
        // list and not the grid.
        PSObject mCurrentItem = mPagerAdapter.getDataSet().get(itemPosition);
        TagsDBHandler mDbHandler = new TagsDBHandler(mContext);
        // The rotation is set on the shared object first, then stored through the opened
        // TagsDBHandler, and only then is the gallery view told to redraw that item.
        mDbHandler.open();
        mCurrentItem.setRotation(rotationAngle);
        mDbHandler.addRotationValue(mCurrentItem);
        mGalleryView.notifyItemChanged(mCurrentItem);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gallery_bottom_action_left:
                destroyActionMode();
                break;
            case R.id.gallery_bottom_action_right:
                //Show a waiting toast while the restore or delete service is running.
                Log.i("LOCK_PROCESS", "LOCK BUTTON PRESSED");
                // The action goes ahead only when none of the static flag and service checks
                // report a running RestoreService or DeleteService; otherwise the long "please
                // wait" toast is shown.
                if (!RestoreService.isIsRunning() && !RestoreService.isIsRunning() &&
                        !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName()) &&
                        !GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
                    final ArrayList<PSObject> mFinalList = mGridAdapter.getSelectedFilesList();
                    // An empty selection shows the "no items selected" toast and starts nothing.
                    if (mFinalList.size() > 0) {
                        mHideUnhideManager = new HideUnHideManager(mContext);
                        mHideUnhideManager.startHideUnhideDialog(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Gives the worker thread a Looper so a Handler or Toast created
                                // during the unhide call does not throw; the loop itself is never
                                // started.
                                Looper.prepare();
                                ArrayList<PSObject> mObjects = mFinalList;
                                // Same expansion as shareMultipleItems: when the first selected
                                // item is an album, all selected items are replaced by their
                                // hidden contents.
                                if (mObjects.get(0).getFileTypeEnum() == Enumeration.FolderQueryType.Albums) {
                                    ArrayList<PSObject> mTempFileList = new ArrayList<>();
                                    for (PSObject mAlbum : mObjects) {
                                        mTempFileList.addAll(mDeviceMediaManager.getHiddenAlbumContents(mAlbum, true, false));
                                    }
                                    mObjects = mTempFileList;
                                }
                                mHideUnhideManager.HideUnHideNormal(mObjects, false, false, false);
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Action mode is ended on the UI thread only after
                                        // HideUnHideNormal has returned.
                                        destroyActionMode();
                                    }
                                });
                            }
                        }).start();

                    } else {
                        showToast(mContext.getString(R.string.toast_no_items_selected));
                    }
                } else {
                    Toast.makeText(mContext, R.string.please_wait_restore_completed, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onLoadAlbumContent(final PSObject mClickedAlbum, final boolean fullRefresh){
        super.onLoadAlbumContent(mClickedAlbum, fullRefresh);
        // Unlike loadData, this does not hide the empty views before loading.
        if (fullRefresh) {
            discover_syncing_view.setVisibility(View.VISIBLE);
        } else {
            discover_syncing_view.setVisibility(View.GONE);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PSObject> mediaFileList = mDeviceMediaManager.getHiddenAlbumContents(mClickedAlbum, fullRefresh, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGalleryView.loadPhotos(mediaFileList, mediaFileList, false, fullRefresh);
                        discover_syncing_view.setVisibility(View.GONE);
                    }
                });
            }
        });

        t.start();
    }
}
