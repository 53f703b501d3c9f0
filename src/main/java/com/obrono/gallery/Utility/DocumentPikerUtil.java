/*
 * Takes the user through granting this app access to the external SD card with the Storage Access
 * Framework. triggerStorageAccessFramework stores the callback and shows a dialog that cannot be
 * cancelled, and its positive button opens the folder picker with REQUEST_CODE_STORAGE_ACCESS. The
 * host activity then passes the result on to onActivityResult. A folder that matches the SD card
 * root is saved in shared preferences with persistable read and write permission and reported as
 * granted; any other result opens a dialog that either restarts the flow or reports denial.
 */
package com.obrono.gallery.Utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.listeners.onDialogListener;
import com.rey.material.widget.TextView;

public class DocumentPikerUtil {

    private BaseActivity activity;
    /**
     * onActivityResult does not check the request code, so the host activity compares the result's
     * code with this value before passing the result on.
     */
    public static final int REQUEST_CODE_STORAGE_ACCESS = 685;
    /**
     * Callback kept across the dialog and picker round trip; it is set only by
     * triggerStorageAccessFramework, so that call has to come before onActivityResult.
     */
    private PermissionUtil.onPermissionResultListener mListener;

    public DocumentPikerUtil(BaseActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void triggerStorageAccessFramework(PermissionUtil.onPermissionResultListener callback) {
        mListener = callback;
        showDialogAccessSdCard();
    }

    public void onActivityResult(Context context, int resultCode, Intent resultData) {
        Uri treeUri = null;
        if (resultData != null && resultCode == Activity.RESULT_OK) {
            treeUri = resultData.getData();
            String fullPath = AppUtil.getFullPathFromTreeUri(context, treeUri);
            String sdCardPath = AppUtil.getExternalSdcardPath(context);
            // Only the root of the card is accepted; a subfolder gives a different full path and
            // leads to the retry dialog.
            if (!sdCardPath.equals(fullPath)){
                showChooseRootSDCardPathDialog();
            } else {
                SharedPrefUtil.setExternalSDCardURI(context, treeUri.toString());
                // Persisting the permission keeps access to the URI stored just above after the
                // app restarts.
                context.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mListener.onPermissionGranted();
            }
        } else {
            showChooseRootSDCardPathDialog();
        }
    }

    private void showDialogAccessSdCard() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                // Fills the message view with the card path and the app name once the layout is
                // built, when the view can be found.
                String sdCardPath = AppUtil.getExternalSdcardPath(activity);
                TextView textView = (TextView) dialog.findViewById(R.id.tv_dialog_message);
                textView.setText(activity.getString(R.string.dialog_message_access_sd_card,
                        sdCardPath, activity.getString(R.string.photo_shield_name)));
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                Intent allowIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                activity.startActivityForResult(allowIntent, REQUEST_CODE_STORAGE_ACCESS);
            }
        };
        builder.contentView(R.layout.dialog_access_sdcard_lolipop)
                .title(activity.getString(R.string.permissions_dialog_title))
                .positiveAction(activity.getString(R.string.general_yes));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Cannot be cancelled, so the user leaves only through the positive button, which opens
        // the picker.
        fragment.setCancelable(false);
        fragment.show(activity.getSupportFragmentManager(), "");
    }

    private void showChooseRootSDCardPathDialog() {
        activity.ShowDialog(activity.getString(R.string.settings_permissions_dialog_title), activity.getString(R.string.choose_root_sd_card_path), activity.getString(R.string.choose_path), activity.getString(R.string.general_Skip), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                dialog.dismiss();
                // Retry reuses the stored listener and repeats the whole prompt from the start.
                triggerStorageAccessFramework(mListener);
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialog) {
                super.onNegativeClickListener(dialog);
                dialog.dismiss();
                mListener.onPermissionDenied();
            }
        });


    }


    /**
     * Returns false when a saved URI resolves to a path other than the card root; with no saved
     * URI that check is skipped. Otherwise returns true only if tree URIs exist and VersionUtil
     * reports Android 5 or 6.
     */
    public boolean isTakePermissions(Context context) {
        String sdPath = SharedPrefUtil.getExternalSDCardURI(context);
        if (!TextUtils.isEmpty(sdPath)) {
            String fullPathFromTreeUri = FileUtil.getFullPathFromTreeUri(Uri.parse(sdPath));
            String sdCardPath = GSUtilities.getSdcardPath();
            if (!sdCardPath.equals(fullPathFromTreeUri)){
                return false;
            }
        }
        Uri[] treeUris = GSUtilities.getTreeUris();
        boolean isAndroid5 = VersionUtil.isAndroid5();
        boolean isAndroid6 = VersionUtil.isAndroid6();
        return !(treeUris == null || treeUris.length == 0) && (isAndroid5 || isAndroid6);
    }
}
