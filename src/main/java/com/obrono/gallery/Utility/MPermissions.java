/*
 * Wraps runtime permission checks and requests for phone state, contacts and storage around one
 * Activity. Each request method pairs with a check method, and the request code tells the
 * Activity's result callback which group was asked for.
 */
package com.obrono.gallery.Utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Marshmallow permissions handling in the form of a class
 */
@TargetApi(Build.VERSION_CODES.M)
public class MPermissions {

    /**
     * Request codes are separate bits: 8, 16, 32 and 64.
     */
    public final static int CODE_CONTACTS_PERMISSION = 0x008;//0000 1000
    public final static int CODE_WRITE_STORAGE_PERMISSION = CODE_CONTACTS_PERMISSION << 1;//0001 0000
    public final static int CODE_READ_STORAGE_PERMISSION = CODE_CONTACTS_PERMISSION << 2;//0010 0000
    public final static int CODE_PHONE_PERMISSION = CODE_CONTACTS_PERMISSION << 3;//0100 0000


    public static String CONTACTS_PERMISSION = Manifest.permission.READ_CONTACTS;
    public static String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static String PHONE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    private Activity mContext;

    public MPermissions(Activity oContext) {
        this.mContext = oContext;
    }

    /**
     * True only when both phone state and contacts are granted, matching the pair that
     * requestPhoneStatePermission asks for.
     */
    public boolean phonePermissionGranted() {
        return (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, CONTACTS_PERMISSION)
                        == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPhoneStatePermission() {
        ActivityCompat.requestPermissions(mContext,
                new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        CONTACTS_PERMISSION},
                CODE_PHONE_PERMISSION);
    }

    /**
     * Below API 23 this returns true without checking, since those versions grant permissions at
     * install time. From API 23 on it requires both read and write.
     */
    public boolean storagePermissionGranted() {

        boolean result = true;

        if ((Build.VERSION.SDK_INT >= 23)) {

            boolean hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            boolean hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            result = hasReadExternalStoragePermission && hasWriteExternalStoragePermission;
        }

        return result;
    }

    /**
     * Read and write are asked for together under CODE_WRITE_STORAGE_PERMISSION;
     * CODE_READ_STORAGE_PERMISSION is not used for this request.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(mContext,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,},
                CODE_WRITE_STORAGE_PERMISSION);
    }

    public boolean contactsPermissionGranted() {
        return ContextCompat.checkSelfPermission(mContext, CONTACTS_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactsPermission() {
        ActivityCompat.requestPermissions(mContext,
                new String[]{
                        CONTACTS_PERMISSION},
                CODE_CONTACTS_PERMISSION);
    }

    /**
     * Returns shouldShowRequestPermissionRationale as is: true after an earlier denial, and false
     * both before the first request and after the user chose not to be asked again.
     */
    public boolean neverAskAgain(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission);
    }

}
