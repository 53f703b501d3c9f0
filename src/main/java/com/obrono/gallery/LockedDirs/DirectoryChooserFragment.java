package com.obrono.gallery.LockedDirs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obrono.gallery.Utility.LocalMediaDBHandler;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's folders that hold photos or videos and are not auto-locked yet, and hands the
 * ones the user ticks to the listener, locked.
 */
public class DirectoryChooserFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(ArrayList<GLockHiddenDirs> selectedDirs);

        void onCancelChooser();
    }

    private DirectoryChooserConfig mConfig;
    private OnFragmentInteractionListener mListener;

    public static DirectoryChooserFragment newInstance(Context context, DirectoryChooserConfig config) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDirectoryChooserListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mConfig = getArguments().getParcelable("config");
        final ArrayList<String> folders = getMediaFolders();
        final boolean[] checked = new boolean[folders.size()];
        String[] names = new String[folders.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(folders.get(i)).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(mConfig.newDirectoryName())
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<GLockHiddenDirs> selected = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (!checked[i]) continue;
                            GLockHiddenDirs dir = new GLockHiddenDirs();
                            dir.setDirName(new File(folders.get(i)).getName());
                            dir.setDirPath(folders.get(i));
                            dir.setIsHidden(1);
                            selected.add(dir);
                        }
                        if (mListener != null) mListener.onSelectDirectory(selected);
                    }
                })
                .setNegativeButton(R.string.general_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onCancelChooser();
                    }
                })
                .create();
    }

    private ArrayList<String> getMediaFolders() {
        ArrayList<String> folders = new ArrayList<>();
        Cursor cursor = new LocalMediaDBHandler(getActivity()).Provider_getGalleryFolders();
        try {
            while (cursor.moveToNext()) {
                File folder = new File(cursor.getString(cursor.getColumnIndex("FolderPath")));
                if (mConfig.allowReadOnlyDirectory() || folder.canWrite()) {
                    folders.add(folder.getPath());
                }
            }
        } finally {
            cursor.close();
        }
        if (BaseActivity.gLockHiddenDirsMap != null) {
            for (GLockHiddenDirs dir : BaseActivity.gLockHiddenDirsMap.values()) {
                if (dir.getIsHidden() == 1) folders.remove(dir.getDirPath());
            }
        }
        return folders;
    }
}
