/*
 * Shows the device's ordinary media, lets the user hide, share and rotate it, and builds on
 * BaseGalleryFragment. onCreate makes the pager adapter, and setupFragmentComps binds it with the
 * grid adapter to mGalleryView, rebinding from OnUpdateView whenever the pager shows another
 * adapter. loadData and onLoadAlbumContent query device media on a worker thread and post the
 * result through mHandler to mGalleryView.loadPhotos. The right bottom button hides the selection
 * on a worker thread through HideUnHideManager, then ends action mode on the UI thread. Sharing
 * expands selected albums into their files and passes file URIs to onFilesReadyToBeShared.
 */
package com.obrono.gallery.glock;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.gallery.Adapter.PSGalleryPagerAdapter;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.GService.DeleteService;
import com.obrono.gallery.GService.RestoreService;
import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.LocalMediaDBHandler;
import com.obrono.glock.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment for the local (device) area.
 * Implements {@link #loadData}, which gathers the device media in a background thread
 * and passes it to the Gallery View.
 *
 * Creates the mLocalPagerAdapter, a {@link PSGalleryPagerAdapter}.
 */
public class LocalGalleryFragment extends BaseGalleryFragment {

    //Pager adapter of this fragment.
    PSGalleryPagerAdapter mLocalPagerAdapter;
    @Override
    public void onSelectionLimitReached() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mPagerAdapter, used by the base class, and getPagerAdapter must refer to this same
        // adapter.
        mLocalPagerAdapter  = new PSGalleryPagerAdapter(mContext, this);
        mPagerAdapter = mLocalPagerAdapter;
    }

    @Override
    public PSGalleryPagerAdapter getPagerAdapter(){
        return mLocalPagerAdapter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mBottomActionBtn = (TextView) view.findViewById(R.id.gallery_bottom_action_right);
        // The right bottom button shares its id with the hide action handled in onClick; only its
        // label is set here.
        mBottomActionBtn.setText(getString(R.string.option_hide));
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
        // Unlike the hidden fragment, this checks only whether the pager's adapter is this
        // fragment's own, not whether mGalleryView was initialised.
        if (mGalleryView.getViewPager().getAdapter() != mLocalPagerAdapter) {
            setupFragmentComps();
        }
    }

    @Override
    public void setupFragmentComps() {
        // All components are handed to mGalleryView before init(), and the view pager is fetched
        // only after init has run.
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
    public void onRefresh() {
        super.onRefresh();
    }


    /**
     * Load device media in a background thread and pass it to the gallery view.
     * @param fullRefresh whether data will be refreshed or not.
     */
    @Override
    protected void loadData(final boolean fullRefresh) {
        super.loadData(fullRefresh);
        // Both empty views are hidden first so an earlier empty state does not stay visible during
        // loading.
        mEmptyView.setVisibility(View.GONE);
        main_empty_view_hidden.setVisibility(View.GONE);

        if (fullRefresh) {
            discover_syncing_view.setVisibility(View.VISIBLE);
        } else {
            discover_syncing_view.setVisibility(View.GONE);
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PSObject> mediaFileListForLoading;
                // Album contents are used only when an album is open and the filter is Albums; any
                // other filter queries device files even if an album is still set.
                if (mCurrentlySelectedAlbum != null && mCurrentFilter == Enumeration.Filters.Albums) {
                    mediaFileListForLoading = mDeviceMediaManager.getDeviceAlbumContent(mCurrentlySelectedAlbum, fullRefresh, true);
                } else {
                    mediaFileListForLoading = mDeviceMediaManager.getDeviceFiles(mCurrentFilter, fullRefresh, true);
                }

                final ArrayList<PSObject> list = mediaFileListForLoading;
                //Dispatch data to the ui thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On mHandler's thread the result is shown, with the same list as both
                        // data arguments, and the syncing view started above is hidden.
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
        // A single item is wrapped in a one-element list so sharing goes through one path.
        ArrayList<PSObject> mList = new ArrayList<>();
        mList.add(mObject);
        shareMultipleItems(mList);
    }

    @Override
    protected void shareMultipleItems(ArrayList<PSObject> mObjects) {
        super.shareMultipleItems(mObjects);
        // if the first file is an album then add to list each media file separately
        if (mObjects.get(0).getFileTypeEnum() == Enumeration.FolderQueryType.Albums) {
            // Only the first item's type decides: if it is an album, every item is expanded, so
            // albums of 2 and 4 files give 6 files; an empty list makes get(0) throw.
            ArrayList<PSObject> mTempFileList = new ArrayList<>();
            for (PSObject mAlbum : mObjects) {
                mTempFileList.addAll(mDeviceMediaManager.getDeviceAlbumContent(mAlbum, true, false));
            }
            mObjects = mTempFileList;
        }

        ArrayList<Uri> mFileUris = new ArrayList<>();
        for (PSObject mObject : mObjects) {
            mFileUris.add(Uri.fromFile(new File(mObject.getFilePath())));
        }
        onFilesReadyToBeShared(mFileUris);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gallery_bottom_action_left:
                //destroy the action mode.
                destroyActionMode();
                break;
            case R.id.gallery_bottom_action_right:
                //Show a waiting toast while the restore or delete service is running.
                Log.i("LOCK_PROCESS","LOCK BUTTON PRESSED");
                // Hiding starts only when neither the static RestoreService flag nor the service
                // checks report a running restore or delete; otherwise the long "please wait"
                // toast is shown.
                if (!RestoreService.isIsRunning() && !GSUtilities.bIsServiceRunning(mContext, RestoreService.class.getName())
                        && !GSUtilities.bIsServiceRunning(mContext, DeleteService.class.getName())) {
                    final ArrayList<PSObject> mFinalList = mGridAdapter.getSelectedFilesList();
                    if (mFinalList.size() > 0) {
                        mHideUnhideManager = new HideUnHideManager(mContext);
                        mHideUnhideManager.startHideUnhideDialog(true);//open hud

                        //Dispatches on background thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Gives this worker thread a Looper so a Handler or Toast created
                                // during the hide call does not throw; the loop is never started.
                                Looper.prepare();
                                // Expand selected albums into their media files.
                                ArrayList<PSObject> mSelectedFileList = mFinalList;
                                if (mSelectedFileList.get(0).getFileTypeEnum() == Enumeration.FolderQueryType.Albums) {
                                    ArrayList<PSObject> mAllFileList = new ArrayList<>();
                                    for (PSObject mAlbum : mSelectedFileList) {
                                        mAllFileList.addAll(mDeviceMediaManager.getDeviceAlbumContent(mAlbum, true, false));
                                    }
                                    mSelectedFileList = mAllFileList;
                                }
                                //Execute the Hide logic.
                                mHideUnhideManager.HideUnHideNormal(mSelectedFileList, true, false, false);
                                //Dispatch on the ui thread.
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Action mode ends on the UI thread only after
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
    protected void rotateItem(int itemPosition, int rotationAngle) {
        super.rotateItem(itemPosition, rotationAngle);
        // The item comes from the pager adapter's data set, so itemPosition must index that list.
        PSObject mCurrentItem = mPagerAdapter.getDataSet().get(itemPosition);
        // The rotation is set on the shared object, stored through LocalMediaDBHandler without an
        // open() call, and then the gallery view redraws that item.
        LocalMediaDBHandler mDbHandler = new LocalMediaDBHandler(mContext);
        mCurrentItem.setRotation(rotationAngle);
        mDbHandler.updateFilesRotationValue(mCurrentItem);
        mGalleryView.notifyItemChanged(mCurrentItem);


    }

    @Override
    protected void onLoadAlbumContent(final PSObject mClickedAlbum, final boolean fullRefresh){
        super.onLoadAlbumContent(mClickedAlbum, fullRefresh);
        // The syncing view is shown on every album load, whatever fullRefresh is, and is hidden in
        // the posted result.
        discover_syncing_view.setVisibility(View.VISIBLE);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Album contents are read off the UI thread, with the fullRefresh flag passed on
                // to the media manager.
                final ArrayList<PSObject> mediaFileList = mDeviceMediaManager.getDeviceAlbumContent(mClickedAlbum, fullRefresh, true);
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
