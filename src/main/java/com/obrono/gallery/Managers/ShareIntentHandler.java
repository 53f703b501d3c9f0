/*
 * Turns files shared into the app through EXTRA_STREAM intents into a hide job. The stream URIs
 * are resolved to file paths and stored as FileInfo records, keyed by path, in the activity's
 * mSharedFilesToHideUnhide map. The records are then converted to PSObjects and passed to
 * HideUnHideManager.HideUnHideNormal as a hide, after the progress dialog is opened. The
 * constructor casts its context, so only a BaseActivity can be used.
 */
package com.obrono.gallery.Managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.FilePathFromURI;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.glock.BaseActivity;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareIntentHandler {
    BaseActivity mContext;
    String mSdCardPath;
    boolean mIsContainsSdcardFiles;

    DialogFragment mUnhideCloudDialogFragment;

    //region UI Views
    Button btnCancelCloudUnhide, btnProceedCloudUnhide, btnConfirmSdAccessDenied;
    //endregion

    List<Uri> URIlist;
    private DialogFragment mConfirmDeleteDialog;

    public ShareIntentHandler(Context oContext) {
        super();
        // Throws ClassCastException for any other context. The activity's previous shared-file map
        // is dropped so an old share is not hidden again.
        mContext = (BaseActivity) oContext;
        mContext.mSharedFilesToHideUnhide = null;
        mSdCardPath = GSUtilities.getSdcardPath();
    }

    public void handleSentFile(Intent intent) {
        Uri fileURI = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileURI != null) {
            ArrayList<Uri> fileListUris = new ArrayList<>();
            fileListUris.add(fileURI);
            mContext.mSharedFilesToHideUnhide = fillHideListInfo(fileListUris);
            startEncryptingFromShare();
        } else {
            // A single-file share without a stream URI only shows a toast.
            mContext.showToast("Oops! Something went wrong! Invalid File, maybe?");
        }
    }

    public void handleSentMultipleFiles(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A null list is ignored silently, while an empty list shows the error toast.
        if (imageUris != null) {
            if (!imageUris.isEmpty()) {
                mContext.mSharedFilesToHideUnhide = fillHideListInfo(imageUris);
                startEncryptingFromShare();
            } else {
                mContext.showToast("Oops! Something went wrong! Invalid File, maybe?");
            }
        }
    }

    /**
     * Hides the shared files the way the gallery's Hide action does, with its progress dialog.
     */
    public void startEncryptingFromShare() {
        ArrayList<PSObject> filesToHide = new ArrayList<>();
        // Order follows the HashMap's iteration, not the order the files were shared in.
        for (FileInfo fileInfo : mContext.mSharedFilesToHideUnhide.values()) {
            filesToHide.add(AppUtil.convertFileInfoToPsObject(fileInfo));
        }
        // The dialog is opened first. If every URI failed to resolve, the empty list then triggers
        // the no-items toast from the manager.
        mContext.getHideUnhideManager().startHideUnhideDialog(true);
        mContext.getHideUnhideManager().HideUnHideNormal(filesToHide, true, false, false);
    }



    /**
     * URIs whose path cannot be resolved are skipped without notice. Two URIs with the same path
     * collapse into one entry, and the later one wins.
     */
    private HashMap<String, FileInfo> fillHideListInfo(ArrayList<Uri> fileUriList) {
        HashMap<String, FileInfo> filesToHide = new HashMap<>();

        for (int i = 0; i < fileUriList.size(); i++) {
            Uri uri = fileUriList.get(i);

            String currentFilePath = FilePathFromURI.getPath(mContext, uri);

            if (currentFilePath != null) {
                File currentFile = new File(currentFilePath);

                // Assumes the path contains a slash; without one, lastIndexOf returns -1 and
                // substring throws.
                String fileFolderPath = currentFilePath.substring(0, currentFilePath.lastIndexOf("/"));

                FileInfo fileInfo = new FileInfo(GSUtilities.getFileName(currentFilePath)
                        , currentFilePath, "", currentFile.length()
                        , currentFile.lastModified(), "");

                fileInfo.setFileName(currentFile.getName());
                fileInfo.setFileAbsolutePath(currentFilePath);
                fileInfo.setLastDateModified(currentFile.lastModified());
                fileInfo.setFolderFullPath(fileFolderPath);
                // The parent keeps its leading slash: for "/storage/emulated/0/DCIM/a.jpg" the
                // folder is "/storage/emulated/0/DCIM" and the parent is "/DCIM".
                fileInfo.setFileParent(fileFolderPath.substring(fileFolderPath.lastIndexOf("/"), fileFolderPath.length()));

                // Only the video check decides the type code, so every non-video, including
                // non-image files, gets the same code as photos.
                if (mContext.mUtility.isVideo(currentFilePath)) {
                    fileInfo.setFileType(7);
                } else {
                    fileInfo.setFileType(4);
                }

                fileInfo.setFileUri(uri);
                fileInfo.setFileFlags(4);
                fileInfo.setFileSize(currentFile.length());
                filesToHide.put(fileInfo.getFilePath(), fileInfo);
            }
        }
        return filesToHide;
    }
}
