/*
 * Posts and clears status-bar notifications through the system NotificationManager.
 * vShowNotification and vShowProgressNotification choose an id, an icon and a PendingIntent that
 * opens MainGalleryActivity, store that intent in a field, and then hand off to
 * vCreateNotification, which builds and posts the notification. Every type they handle uses id
 * 1000, the value of UploadNotification_ID, so each new notification replaces the previous one,
 * and vClearNotification() removes it.
 */
package com.obrono.gallery.Managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.glock.R;

public class G9NotificationManager {
    public static final int UploadNotification_ID = 1000;

    public static boolean skipPasscodeCheck = false;
    private Context mContext;
    /**
     * Shared between the show methods and vCreateNotification: for a type a show method does not
     * handle, the intent stored by an earlier call is reused, or null if there was none.
     */
    private PendingIntent oPendingIntent;
    private Notification oNotification;
    private G9SharedPreferences oG9SharedPreferences;
    private NotificationManager oNotificationManager;
    /**
     * Both show methods set this to true, so posted notifications get FLAG_AUTO_CANCEL; it stays
     * false only until one of them runs.
     */
    private Boolean bRemoveable = false;
    private int RequestCode = -1;
    private LockDBHandler oDBHandler = null;
    G9Utility oUtility;

    /**
     * This Constructor initialize this class
     */
    public G9NotificationManager(Context mContext) {
        this.mContext = mContext;
        oG9SharedPreferences = G9SharedPreferences.getInstance(this.mContext);
        oNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        oUtility = G9Utility.getInstance(mContext);
        oDBHandler = new LockDBHandler(mContext);
    }

    /**
     * This method shows a Notification for the given Parameters
     */
    public void vShowNotification(Enumeration.NotificationType enumNotificationType, String sDataToBeShown, String sNotificationTitle) {
        Intent oIntent = new Intent();
        int NotificationID = 0, Icon = R.drawable.glock_notification;

        bRemoveable = true;
        // Dividing milliseconds by 1000 gives a request code that changes once a second; calls
        // within the same second reuse the code, and FLAG_UPDATE_CURRENT then updates the existing
        // PendingIntent.
        RequestCode = (int) (System.currentTimeMillis() / 1000);
        // A type not handled below leaves the notification id at 0.
        if (enumNotificationType == Enumeration.NotificationType.UploadCompleted) {
            NotificationID = 1000;
            oIntent.setClass(mContext, MainGalleryActivity.class);
            oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (enumNotificationType == Enumeration.NotificationType.NetwrokError) {
            NotificationID = 1000;
            oIntent.setClass(mContext, MainGalleryActivity.class);
            oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (enumNotificationType == Enumeration.NotificationType.AutoUploadOff) {
            NotificationID = 1000;
            oIntent.setClass(mContext, MainGalleryActivity.class);
            oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (enumNotificationType == Enumeration.NotificationType.AccountExpired) {
            NotificationID = 1000;
            oIntent.setClass(mContext, MainGalleryActivity.class);
            oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        vCreateNotification(sNotificationTitle, sDataToBeShown, NotificationID, Icon);
    }

    /**
     * This method set the Progress of the Notification for the given Parameter
     */
    public void vShowProgressNotification(Enumeration.NotificationType enumNotificationType, String sDataToBeShown, String sNotificationTitle, int Progress) {
        Intent oIntent = new Intent();
        // Default icon; only the Upload type switches to the system upload icon and id 1000, so
        // other types post with id 0.
        int NotificationID = 0, Icon = R.drawable.notification_logo;
        bRemoveable = true;
        RequestCode = (int) (System.currentTimeMillis() / 1000);
        if (enumNotificationType == Enumeration.NotificationType.Upload) {
            NotificationID = 1000;
            Icon = android.R.drawable.stat_sys_upload;
            oIntent.setClass(mContext, MainGalleryActivity.class);
            oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same request code
            // instead of updating it.
            oPendingIntent = PendingIntent
                    .getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        vCreateNotification(sNotificationTitle, sDataToBeShown, NotificationID, Progress, Icon);
    }

    /**
     * This method removes the app_name Notification when it is not removable
     */
    public void vRemoveNotification() {
        // Cancels the notification whose id equals the app_name string resource id, and only while
        // no show method has run on this instance.
        if (oNotificationManager != null)
            if (!bRemoveable) {
                oNotificationManager.cancel(R.string.app_name);
            }
    }

    /**
     * Removes the notification posted under id 1000, the id every handled type uses.
     */
    public void vClearNotification() {
        if (oNotificationManager != null) {
            oNotificationManager.cancel(UploadNotification_ID);
        }
    }

    public void vClearNotification(int notificationId) {
        if (oNotificationManager != null) {
            oNotificationManager.cancel(notificationId);
        }
    }

    /**
     * This method create Notification for the given Parameters
     */
    private void vCreateNotification(String sNotificationTitle, String sDataToBeShown, int nID, int Icon) {
        // A progress of -1 means no progress bar, so the five-argument overload shows a timestamp
        // instead.
        vCreateNotification(sNotificationTitle, sDataToBeShown, nID, -1, Icon);
    }

    /**
     * This method create Notification for the given Parameters
     */
    private void vCreateNotification(String sNotificationTitle, String sDataToBeShown, int nID, int Progress, int Icon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(sNotificationTitle).setContentText(sDataToBeShown)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(oPendingIntent)
                .setAutoCancel(false).setSmallIcon(Icon);

        // Values from 0 to 100 draw a determinate bar out of 100; anything above 100, such as 150,
        // shows an indeterminate bar.
        if (Progress >= 0) {
            boolean lockIndeterminate = false;
            if (Progress > 100) lockIndeterminate = true;
            builder.setProgress(100, Progress, lockIndeterminate);
        } else {
            builder.setWhen(System.currentTimeMillis());
        }
        oNotification = builder.build();
        // Assigning flags replaces the ones the builder set, so FLAG_AUTO_CANCEL here takes effect
        // despite setAutoCancel(false) above.
        if (bRemoveable) {
            oNotification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            oNotification.flags = Notification.FLAG_NO_CLEAR;
        }
        // FLAG_ONLY_ALERT_ONCE keeps repeated updates under the same id from sounding or vibrating
        // again.
        oNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        oNotificationManager.notify(nID, oNotification);
    }

    public enum NotificationMediaTypes {
        PhotosDcim,
        PhotosOthers,
        VideoDcim,
        VideoOthers
    }
}
