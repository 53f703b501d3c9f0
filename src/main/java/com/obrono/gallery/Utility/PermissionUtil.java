package com.obrono.gallery.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.listeners.onDialogListener;

import java.util.ArrayList;

public class PermissionUtil {

    /**
     * onRequestPermissionsResult ignores results carrying any other request code.
     */
    public static final int PermissionCODE = 5000;
    private final Context mContext;
    private onPermissionResultListener mListener;
    private boolean showPermissionReason = false;
    private ArrayList<String> checkedPermissions;

    /**
     * Utility class to manage permissions, in marshmallow we should allow user to either explicitly declare a permission or block it (By selecting "Never ask again".)
     * or unblock the blocked permission.
     *
     * @param context context
     */
    public PermissionUtil(Context context) {
        mContext = context;
    }

    public boolean checkIfAllPermissionsGranted(ArrayList<GPermissions> permissions) {
        GPermissions[] permissionsArray = new GPermissions[permissions.size()];
        return checkIfAllPermissionsGranted(permissions.toArray(permissionsArray));
    }

    /**
     * Utility method to check if all necessary permissions are granted or not.
     *
     * @param permissions a list of permissions to check.
     * @return true if all permissions are granted, otherwise false.
     */
    public boolean checkIfAllPermissionsGranted(GPermissions... permissions) {
        // An empty argument list returns true.
        for (GPermissions perm : permissions) {
            if (!checkIfPermissionsGranted(perm.getPerList())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Utility method to check if all permissions are granted or not.
     *
     * @param permissions a list of permissions to check
     * @return true if all permissions are granted, otherwise false.
     */
    private boolean checkIfPermissionsGranted(ArrayList<String> permissions) {
        for (String perm : permissions) {
            if (!isPermissionGranted(perm))
                return false;
        }
        return true;
    }

    /**
     * Utility method to check if a permission is granted or not.
     *
     * @param permission permission
     * @return true if this permission is granted, otherwise false.
     */
    private boolean isPermissionGranted(String permission) {
        return (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Utility method to grant a permissions.
     *
     * @param activity              activity, will be used to check and request permissions
     * @param showPermissionReason  if set to true a dialog will be shown before requesting the permission to show the reason of
     *                              this permission (descriptive text in the dialog).
     * @param listener              used to return result of permissions granted or denied.
     * @param permissionCategories a list of categories of permissions to grant.
     */
    public void grantPermission(BaseActivity activity, boolean showPermissionReason, onPermissionResultListener listener, ArrayList<GPermissions> permissionCategories) {
        GPermissions[] permissionsArray = new GPermissions[permissionCategories.size()];
        grantPermission(activity, showPermissionReason, listener, permissionCategories.toArray(permissionsArray));
    }

    /**
     * Utility method to grant a permissions.
     *
     * @param activity              activity, will be used to check and request permissions
     * @param showPermissionReason  if set to true a dialog will be shown before requesting the permission to show the reason of
     *                              this permission (descriptive text in the dialog).
     * @param listener              used to return result of permissions granted or denied.
     * @param permissionCategories a list of categories of permissions to grant.
     */
    public void grantPermission(BaseActivity activity, boolean showPermissionReason,
                                onPermissionResultListener listener, GPermissions... permissionCategories) {
        ArrayList<String> permissions = new ArrayList<>();
        for (GPermissions permission : permissionCategories) {
            permissions.addAll(permission.getPerList());
        }
        grantPermission(activity, showPermissionReason, permissions, listener);
    }

    /**
     * Utility method to grant a permissions.
     *
     * @param activity              activity, will be used to check and request permissions
     * @param showPermissionReason  if set to true a dialog will be shown before requesting the permission to show the reason of
     *                              this permission (descriptive text in the dialog).
     * @param permissions a list of permissions to grant.
     * @param listener              used to return result of permissions granted or denied.
     */
    private void grantPermission(BaseActivity activity, boolean showPermissionReason,
                                 ArrayList<String> permissions, onPermissionResultListener listener) {
        // State is kept for the result callback, so one instance tracks one request at a time; a
        // new call replaces the listener and permission list.
        mListener = listener;
        checkedPermissions = permissions;
        this.showPermissionReason = showPermissionReason;
        ArrayList<String> permissionsToRequestList = new ArrayList<>();
        boolean showPermission_BlockedAlert = false;
        // Granted permissions are skipped. The loop stops at the first blocked permission.
        for (String permission : permissions) {
            PermissionsStatus status = getPermissionStatus(activity, permission);
            if (status == PermissionsStatus.DENIED)
                permissionsToRequestList.add(permission);
            else if (status == PermissionsStatus.DONT_ASK_AGAIN) {
                showPermission_BlockedAlert = true;
                break;
            }
        }
        // If any permission is blocked, nothing is requested; the user is sent toward the settings
        // page instead.
        if (showPermission_BlockedAlert)
            openPermissionSettingPage(activity);
        else {
            // When every permission is already granted this array is empty, so the listener is
            // told directly without a system prompt.
            String[] permissionsToRequest = new String[permissionsToRequestList.size()];
            permissionsToRequestList.toArray(permissionsToRequest);
            if (permissionsToRequest.length == 0) {
                if (mListener != null)
                    mListener.onPermissionGranted();
            } else if (showPermissionReason && ShouldShowPermissionReason())
                showPermissionReasonDialogIfNeeded(activity, permissionsToRequest);
            else
                requestPermissions(activity, permissionsToRequest);
        }
    }

    /**
     * The reason dialog shows while the counter is below 2. Proceed increments it and a full grant
     * sets it to 2, so the dialog appears at most twice.
     */
    private boolean ShouldShowPermissionReason() {
        int permissionReasonDialogCounter = SharedPrefUtil.getPermissionReasonDialogCounter(mContext);
        return (permissionReasonDialogCounter < 2);
    }

    /**
     * Utility method to check permission status.
     *
     * @param activity   activity to be used in the check process.
     * @param permission permission to check
     * @return PermissionsStatus.GRANTED if permission is granted, PermissionsStatus.DENIED if permission is denied,
     * PermissionsStatus.DONT_ASK_AGAIN if permission has been blocked
     */
    private PermissionsStatus getPermissionStatus(Activity activity, String permission) {
        // if permission is granted return GRANTED
        if (isPermissionGranted(permission)) {
            return PermissionsStatus.GRANTED;
        } else {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "never ask again". The stored list of already-requested permissions tells
            // these two cases apart.
            ArrayList<String> requestedPermissions = SharedPrefUtil.getPermissionsCheckedList(mContext);
            boolean isPermissionRequested = requestedPermissions.contains(permission);
            // if permission denied before, and neverAskAgain selected. then it's blocked
            if (isPermissionRequested && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return PermissionsStatus.DONT_ASK_AGAIN;
            else
                return PermissionsStatus.DENIED;
        }
    }

    /**
     * Utility method to show dialog popup informing user that permission(s) are blocked and user should open permissions setting page manually to grant it.
     *
     * @param activity Activity to show permission setting entry
     */
    private void openPermissionSettingPage(BaseActivity activity) {
        activity.ShowDialog(activity.getString(R.string.settings_permissions_dialog_title), activity.getString(R.string.settings_permissions_dialog_msg),
                activity.getString(R.string.DialogButtonGotoSettings), activity.getString(R.string.general_Cancel),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI opens this app's own details page in system settings.
                        i.setData(Uri.parse("package:" + mContext.getPackageName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(i);
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment dialogFragment) {
                        if (mListener != null)
                            mListener.onPermissionDenied();
                        dialogFragment.dismiss();
                    }
                },
                false);

        activity.setCheckPermissions(true);
    }

    /**
     * Utility method to show dialog popup informing user that user should grant a permissions, by default it shows only twice
     * or if permission denied.
     *
     * @param activity            Activity to show this dialog
     * @param permissionsToRequest list of permission to request
     */
    private void showPermissionReasonDialogIfNeeded(BaseActivity activity, final String[] permissionsToRequest) {
        activity.ShowDialog(activity.getString(R.string.permissions_dialog_title), activity.getString(R.string.permissions_dialog_msg),
                activity.getString(R.string.general_Proceed),
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        // The counter only advances when the user taps Proceed.
                        int permissionReasonDialogCounter = SharedPrefUtil.getPermissionReasonDialogCounter(activity);
                        permissionReasonDialogCounter++;
                        SharedPrefUtil.setPermissionReasonDialogCounter(activity, permissionReasonDialogCounter);
                        requestPermissions(activity, permissionsToRequest);
                    }
                },
                false);
    }

    /**
     * Utility method to request a permissions.
     *
     * @param activity activity used to request the permissions.
     * @param permissions list of permission to request
     */
    private void requestPermissions(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0)
            return;
        ActivityCompat.requestPermissions(activity, permissions, PermissionCODE);
        // Recorded after requesting so a later status check can tell a refused permission from one
        // never asked.
        addToCheckedPermissions(permissions);

    }

    /**
     * Handles the permission request result: records the requested permissions and notifies the listener,
     * asking again when the permission reason should still be shown.
     */
    public void onRequestPermissionsResult(final BaseActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionUtil.PermissionCODE) {
            addToCheckedPermissions(permissions);
            boolean anyPermissionDenied = grantResults.length == 0;
            // One denial marks the whole request as denied. An empty grantResults means the
            // request was interrupted and also counts as denied.
            for (int grantResult : grantResults) if (grantResult == PackageManager.PERMISSION_DENIED) anyPermissionDenied=true;
            if (mListener != null) {
                final boolean finalAnyPermissionDenied = anyPermissionDenied;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalAnyPermissionDenied) {
                            // Each retry goes back through grantPermission. Blocked permissions
                            // lead to the settings dialog, and the counter limits how often the
                            // reason dialog repeats.
                            if (showPermissionReason && ShouldShowPermissionReason()) {
                                grantPermission(activity, showPermissionReason, checkedPermissions, mListener);
                            } else {
                                mListener.onPermissionDenied();
                            }
                        } else {
                            // Setting the counter to 2 keeps the reason dialog from showing again
                            // after everything is granted.
                            if (showPermissionReason) SharedPrefUtil.setPermissionReasonDialogCounter(activity, 2);
                            mListener.onPermissionGranted();
                        }
                    }
                }, 300);
            }
        }
    }

    /**
     * check permission again, this method should be called from the view that required the use of permission (from the permissions result listener).
     */
    public void reCheckPermissions() {
        if (mListener != null) {
            // Checks the permissions from the last grantPermission call. After the clear below, a
            // repeat call sees an empty list and reports granted.
            if (checkIfPermissionsGranted(checkedPermissions)) {
                mListener.onPermissionGranted();
            } else {
                mListener.onPermissionDenied();
            }
            // Clears the list passed to grantPermission, which the varargs overload builds fresh
            // for each call.
            checkedPermissions.clear();
        }
    }

    /**
     * Keeps track of permissions already checked in the shared preferences.
     *
     * @param permissions array of permissions that been checked
     */
    private void addToCheckedPermissions(String[] permissions) {
        // The list is persisted in shared preferences; duplicates are not added.
        ArrayList<String> requestedPermissions = SharedPrefUtil.getPermissionsCheckedList(mContext);
        // add permission to list, so we know that it has been checked before even if user click don't ask again
        for (String permission : permissions) {
            if (!requestedPermissions.contains(permission))
                requestedPermissions.add(permission);
        }
        SharedPrefUtil.setPermissionsCheckedList(mContext, requestedPermissions);
    }

    /**
     * Interface to listen to permissions request, result will be provided via this interface, so the UI view can take appropriate action.
     */
    public interface onPermissionResultListener {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    public enum PermissionsStatus { GRANTED, DENIED, DONT_ASK_AGAIN }

    public enum GPermissions {     // Permissions List
        /**
         * Each category groups related permissions; a category counts as granted only when all of
         * its permissions are.
         */
        STORAGE_PERMISSION(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}),
        SMS_PERMISSION(new String[]{android.Manifest.permission.READ_SMS}),
        CONTACTS_PERMISSION(new String[]{android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS}),
        CALL_LOG_PERMISSION(new String[]{android.Manifest.permission.WRITE_CALL_LOG, android.Manifest.permission.READ_CALL_LOG}),
        CALENDAR_PERMISSION(new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR}),
        ACCOUNT_PERMISSION(new String[]{android.Manifest.permission.GET_ACCOUNTS});

        private String[] PermissionNames;

        GPermissions(String[] permissionNames) {
            PermissionNames = permissionNames;
        }

        /**
         * Returns a new list on each call, so callers can change it without touching the enum's
         * array.
         */
        public ArrayList<String> getPerList() {
            ArrayList<String> permissions = new ArrayList<>();
            for (String permission : PermissionNames) {
                permissions.add(permission);
            }
            return permissions;
        }
    }
}
