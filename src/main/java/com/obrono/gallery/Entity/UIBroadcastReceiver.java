/*
 * Single local-broadcast receiver that passes UI events from background work to the one
 * BaseActivity linked to it. withActivity links an activity and registers with
 * LocalBroadcastManager, and removeLinkWithThisActivity clears the link and unregisters. A static
 * flag tracks whether it is registered. onReceive dispatches on the "HIDEUNHIDE_BROADCAST_TYPE"
 * extra to share-progress, per-file hide/unhide, or progress and finish calls on that activity.
 */
package com.obrono.gallery.Entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obrono.gallery.glock.BaseActivity;

public class UIBroadcastReceiver extends BroadcastReceiver {
    public static final String UI_BROADCAST_ACTION_INTENT_FILTER = "UI_BROADCAST_ACTION_INTENT_FILTER";
    /**
     * Static, so it mirrors the registration state of the single instance.
     */
    private static boolean sIsReceiverRunning = false;
    private static UIBroadcastReceiver instance = null;
    BaseActivity receiverActivity;
    private Context mContext;

    private UIBroadcastReceiver(Context pContext) {
        mContext = pContext;
    }

    public static synchronized UIBroadcastReceiver getInstance(Context pContext) {
        // The context passed by the first call is kept; later calls return that instance and
        // ignore their argument.
        if (instance == null)
            instance = new UIBroadcastReceiver(pContext);

        return instance;
    }

    public void withActivity(BaseActivity receiverActivity) {
        try {
            // Registers when a different activity is linked or when it is not currently
            // registered.
            if (receiverActivity != this.receiverActivity || !sIsReceiverRunning) {
                this.receiverActivity = receiverActivity;
                sIsReceiverRunning = true;
                LocalBroadcastManager.getInstance(mContext).registerReceiver(this,
                        new IntentFilter(UI_BROADCAST_ACTION_INTENT_FILTER));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeLinkWithThisActivity() {
        try {
            // Cleared first, so onReceive drops broadcasts even if unregistering throws.
            this.receiverActivity = null;
            if (sIsReceiverRunning) {
                sIsReceiverRunning = false;
                LocalBroadcastManager.getInstance(mContext)
                        .unregisterReceiver(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive with no linked activity are dropped.
        if (receiverActivity != null) {
            String mBroadcastType = intent.getStringExtra("HIDEUNHIDE_BROADCAST_TYPE");
            switch (mBroadcastType) {
                case "BROADCAST_show_share_progress_dialog":
                    receiverActivity.showShareProgressDialog();
                    break;

                case "BROADCAST_hide_share_progress_dialog":
                    receiverActivity.hideShareProgressDialog();
                    break;

                case "FILE_HIDE_UNHIDE":
                    // true sends the path to onItemHidden, false or missing sends it to
                    // onItemUnhidden.
                    boolean fileGotHidden = intent.getBooleanExtra("is_hidding_operation", false);
                    String filePath = intent.getStringExtra("INTENT_FILE_PATH");
                    if (fileGotHidden) {
                        receiverActivity.onItemHidden(filePath);
                    } else {
                        receiverActivity.onItemUnhidden(filePath);
                    }
                    break;

                case "BROADCAST_HIDE_UNHIDE_PROGRESS": {
                    // Each missing count defaults to 0.
                    long mSuccessFilesCount = Long.parseLong(String.valueOf(intent.getLongExtra("mProcessedFilesCount", 0)));
                    long mFailedFilesCount = Long.parseLong(String.valueOf(intent.getLongExtra("mProcessedFilesError", 0)));
                    long mTotalFilesCount = Long.parseLong(String.valueOf(intent.getLongExtra("mTotalFilesInOperation", 0)));
                    long mTotalBytesProcessed = Long.parseLong(String.valueOf(intent.getLongExtra("mTotalBytesProcessed", 0)));
                    long mTotalFilesSize = Long.parseLong(String.valueOf(intent.getLongExtra("mTotalFilesBytes", 0)));
                    boolean isFinished = intent.getBooleanExtra("isFinished", false);

                    Log.i("BroadCast - YYY - Rec", mSuccessFilesCount + "  " + mFailedFilesCount + "  " + mTotalFilesCount + "  " + mTotalBytesProcessed + "  " + mTotalFilesSize);

                    // Broadcasts flagged as autolock notifications skip the progress update, but a
                    // finished flag still reaches onHideUnhideFinished.
                    if (!intent.getBooleanExtra("glock.broadcast.autolock.notification", false))
                        receiverActivity.updateHideUnhideProgrss(intent);

                    if (isFinished)
                        receiverActivity.onHideUnhideFinished(intent);
                    break;
                }
            }
        }
    }
}
