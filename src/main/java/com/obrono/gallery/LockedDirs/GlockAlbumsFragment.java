/*
 * Shows the directories recorded in the hidden-directory table and lets the user add them to or
 * remove them from auto-locking. onResume reads the map from the tags database and hands it to
 * loadListView, which swaps between an empty view and a list backed by
 * DirectoryCustomArrayAdapter. Adding goes through a DirectoryChooserFragment whose selection is
 * written with updateGHiddenDirsValue and then re-read. Removing asks for confirmation, marks the
 * record not hidden and takes the same write-and-reload path. The isDialoigShowing flag, cleared
 * on select or cancel, keeps the chooser from being shown twice.
 */
package com.obrono.gallery.LockedDirs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.glock.BaseFragment;
import com.obrono.glock.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * allows user to choose a directory
 */
public class GlockAlbumsFragment extends BaseFragment implements DirectoryChooserFragment.OnFragmentInteractionListener, AdapterView.OnItemClickListener {

    private ListView gDirectoryList;
    private LinearLayout mDirListLayout;
    private DirectoryCustomArrayAdapter mListDirectoriesAdapter;
    private List<String> mDirnames;
    private HashMap <String, GLockHiddenDirs> mHiddenMap;
    /**
     * Created once per view in showDirectoriesDialog and reused by both add buttons.
     */
    DirectoryChooserFragment mDialog;
    private RelativeLayout emptyListView;
    private TextView noDirs;
    private View mMainView;
    HideUnHideManager mHideUnhideManager;
    /**
     * Set before showing the chooser and cleared only in onSelectDirectory and onCancelChooser.
     */
    private boolean isDialoigShowing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_glock_albums, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mMainView = view;
        noDirs = (TextView) view.findViewById(R.id.tvNoDirs);
        emptyListView = (RelativeLayout) view.findViewById(R.id.emptyListView);
        gDirectoryList = (ListView) view.findViewById(R.id.directoryList);
        mDirListLayout = (LinearLayout) view.findViewById(R.id.dirListLayout);
        // Only builds the chooser and wires the add buttons; the list itself is filled in
        // onResume.
        showDirectoriesDialog();
    }

    /**
     * builder to build the DirectoryChooserFragment
     */
    private void showDirectoriesDialog() {
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName(mContext.getResources().getString(R.string.newAlbum))
                .build();
        mDialog = DirectoryChooserFragment.newInstance(mContext,config);
        mDialog.setDirectoryChooserListener(this);
        // Not cancelable, so the chooser closes only through the listener callbacks that also
        // reset isDialoigShowing.
        mDialog.setCancelable(false);
        mMainView.findViewById(R.id.btnAddNewAlbums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser only when AppUtil.showSdCardPermissionDialog returns false and
                // no chooser is already showing.
                if (!AppUtil.showSdCardPermissionDialog(mContext, documentPikerUtil) && !isDialoigShowing) {
                    isDialoigShowing = true;
                    mDialog.show(mContext.getSupportFragmentManager(), null);
                }
            }
        });

        mMainView.findViewById(R.id.topBtnAddNewAlbums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.showSdCardPermissionDialog(mContext, documentPikerUtil) && !isDialoigShowing) {
                    isDialoigShowing = true;
                    mDialog.show(mContext.getSupportFragmentManager(), null);
                }
            }
        });
    }

    private void setEmptyView() {
        emptyListView.setVisibility(View.VISIBLE);
        mDirListLayout.setVisibility(View.GONE);
    }

    private void loadListView(HashMap<String, GLockHiddenDirs> dirsMap) {
        // An empty map shows the empty view. Otherwise each call builds a new adapter over the
        // map's keys, whose order follows the HashMap and is not sorted.
        if (dirsMap.size() == 0) {
            setEmptyView();
        } else {
            emptyListView.setVisibility(View.GONE);
            mDirListLayout.setVisibility(View.VISIBLE);
            mDirnames = new ArrayList<>();
            mDirnames.addAll(dirsMap.keySet());
            mListDirectoriesAdapter = new DirectoryCustomArrayAdapter(mContext, android.R.layout.activity_list_item, mDirnames, dirsMap);
            mListDirectoriesAdapter.setOnItemClickListener(this);
            gDirectoryList.setAdapter(mListDirectoriesAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHiddenMap = this.mContext.mTagsDBHandler.getGHiddenDirsMap();
        // The freshly read map is also stored in the static BaseActivity.gLockHiddenDirsMap.
        BaseActivity.gLockHiddenDirsMap = mHiddenMap;
        // Only this empty branch sets the no-albums message; loadListView's own empty branch
        // leaves the text as is.
        if (mHiddenMap.size() == 0) {
            noDirs.setText(this.mContext.getResources().getString(R.string.no_selected_albums));
            setEmptyView();
        } else {
            loadListView(mHiddenMap);
        }
    }

    @Override
    public void onSelectDirectory(ArrayList<GLockHiddenDirs> tempHiddenMap) {
        refreshUi(tempHiddenMap);
        if(mDialog != null) {
            mDialog.dismiss();
            isDialoigShowing = false;
        }
       // Runs even when the selection was empty or the database update failed.
       new HideUnHideManager(mContext).CheckAutoLockService(true);
    }


    private void refreshUi(ArrayList<GLockHiddenDirs> tempHiddenMap) {
        boolean successUpdate = false;
        // Null or empty input skips the write. The list is reloaded from the tags database only
        // when updateGHiddenDirsValue reports success, so a failed write leaves the shown list
        // unchanged.
        if ( tempHiddenMap != null &&  tempHiddenMap.size() != 0) {
            successUpdate =  mContext.mLocalMediaDBHandler.updateGHiddenDirsValue(tempHiddenMap);
        }
        if (successUpdate) {
            mHiddenMap = mContext.mTagsDBHandler.getGHiddenDirsMap();
            loadListView(mHiddenMap);
        }
    }


    @Override
    public void onCancelChooser() {
        if(mDialog != null) {
            mDialog.dismiss();
            isDialoigShowing = false;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
       final int listViewPosition = gDirectoryList.getPositionForView(view);
        final int viewId = view.getId();
        final String currentDirPath = (String) view.getTag(R.string.gLock_dir_Path);
        final String currentDirName = (String) view.getTag(R.string.gLock_dir_Name);
        // Only clicks on the lock area act, since only that view carries the path and name tags;
        // directory-area clicks fall through with nothing done.
        switch (viewId) {
            case R.id.lockLayout:
                if( currentDirName != null && currentDirPath != null)
                    removeFromEncrypeList(currentDirName, currentDirPath);
                break;
        }
    }

    /**
     * simple dialogue to ask to remove from the list
     * @param albumName album name to remove from the list
     * @param currentDirPath current path of the album
     */
    public void removeFromEncrypeList(final String albumName,final String currentDirPath) {

        // create AlertDialog
        View view = mContext.mInflater.inflate(R.layout.dialog_delete, null);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        CheckBox chConfirmDeleted = (CheckBox) view.findViewById(R.id.ch_dialog_confirm);
        final String deleteMessage = getResources().getString(R.string.dialog_remove_auto_encrypt_dir);
        // The confirmation checkbox is pre-checked and hidden, so the dialog is a plain yes/no
        // message.
        chConfirmDeleted.setChecked(true);
        chConfirmDeleted.setVisibility(View.GONE);
        tvMessage.setText(deleteMessage);
        chConfirmDeleted.setVisibility(View.GONE);
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);

                // Process when Confirm Positive
                if (mHiddenMap.containsKey(currentDirPath)) {
                    GLockHiddenDirs mHiddenDir = mHiddenMap.get(currentDirPath);
                    mHiddenDir.setIsHidden(0);
                    ArrayList<GLockHiddenDirs> deleteList = new ArrayList<>();
                    deleteList.add(mHiddenDir);
                    refreshUi(deleteList);
                }
            }
        };
        builder.contentView(view)
                .title(mContext.getString(R.string.unhide_with_cloud_enabled_dialog_title))
                .positiveAction(mContext.getString(R.string.yes_button))
                .negativeAction(mContext.getString(R.string.no_button));
        // create dialog
        DialogFragment mConfirmDeleteDialog = DialogFragment.newInstance(builder);

        // show dialog
        mConfirmDeleteDialog.show(mContext.getSupportFragmentManager(), null);
    }
}
