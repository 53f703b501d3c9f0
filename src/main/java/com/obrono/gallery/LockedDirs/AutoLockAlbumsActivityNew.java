/*
 * Hosts the album list screen for auto-locked folders, with a tutorial card layered over it that
 * appears automatically the first time and later from the menu. onCreate puts a
 * GlockAlbumsFragment into the list frame and adds an AutoLockTutorialFragment to the tutorial
 * frame, and showTutorial then picks which frame is visible from a stored flag. While resumed, the
 * activity listens for an SD card permission broadcast and answers it with one of two dialogs,
 * both kept in the inherited mSDPermissionDialog field. Leaving the tutorial by button, close link
 * or back key only swaps visibility back to the list.
 */
package com.obrono.gallery.LockedDirs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gallery.Entity.MyApplication;
import com.obrono.gallery.Utility.PermissionUtil;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.glock.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

public class AutoLockAlbumsActivityNew extends BaseActivity implements View.OnClickListener {
    private AutoLockTutorialFragment tutorialFragment;
    private LinearLayout closeTutorial;

    private FrameLayout dirListFrameLayout;
    private FrameLayout tutorialCardView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autolock_main);
        // The inherited flag is cleared here and again when back closes the screen.
        shouldActivateLockPattern = false;
        addToolbar(R.id.toolbar, getString(R.string.app_name));
        setTitle(R.string.glock_albums);

        dirListFrameLayout = (FrameLayout) findViewById(R.id.autoLockDirListFrameLayout);
        tutorialCardView = (FrameLayout) findViewById(R.id.autolockTutorialCardView);
        tutorialCardView.setClickable(false);
        closeTutorial = (LinearLayout) findViewById(R.id.closeTutorial);
        closeTutorial.setOnClickListener(this);

        // setAutoLockDirView hides the tutorial card, so showTutorial must run after it to set the
        // final visibility of both frames.
        setAutoLockDirView();
        // The tutorial fragment is added even when its card stays hidden, so the menu item can
        // show it later without building it.
        viewAutoLockTutorial();
        showTutorial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so the receiver is only active while
        // the screen is in front.
        registerBrodcastReceivers();
        // Without storage permission the screen hands over to MainGalleryActivity with
        // ActivatePattern set and finishes itself.
        if (!mPermissions.storagePermissionGranted()) {
            Intent intent = new Intent(mContext, MainGalleryActivity.class);
            intent.putExtra("ActivatePattern", true);
            startActivity(intent);
            finish();
        }
    }

    public void registerBrodcastReceivers() {
        IntentFilter sdCardIntentFilter = new IntentFilter("glock.broadcast.sdcard.permission");
        mContext.registerReceiver(mSDCardPermissionDialogReceiver, sdCardIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // here it is only printed.
            mContext.unregisterReceiver(mSDCardPermissionDialogReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BroadcastReceiver mSDCardPermissionDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isKitKat chooses the dialog: true shows the access-denied dialog, false the dialog
            // that asks for SD card access.
            final boolean isKitKat = intent.getBooleanExtra("isKitKat", false);
            DialogFragment hideUnhideDialog = (DialogFragment) mContext.getSupportFragmentManager().findFragmentByTag("HideUnHideDialog");
            // A hide/unhide dialog that is up is dismissed first so the permission dialog is not
            // stacked on it.
            if (hideUnhideDialog != null && hideUnhideDialog.getDialog() != null) {
                hideUnhideDialog.getDialog().dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSDPermissionDialog != null) {
                        // A stored fragment with no Dialog yet is built again from scratch; one
                        // whose dialog exists but is hidden is re-added, unless the activity is
                        // finishing.
                        if (mSDPermissionDialog.getDialog() == null) {
                            if (!isKitKat)
                                showDialogAccessSdCard();
                            else
                                showSDCardAccessDeniedDialog();
                        } else {
                            if (!mSDPermissionDialog.getDialog().isShowing() && !mContext.isFinishing()) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.add(mSDPermissionDialog, null);
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // activity state has been saved.
                                ft.commitAllowingStateLoss();
                            }
                        }
                    } else if (!isKitKat)
                        showDialogAccessSdCard();
                    else
                        showSDCardAccessDeniedDialog();
                }
            });
        }
    };

    /**
     * Builds a non-cancellable, full-width dialog from sd_access_denied_dlg with a single proceed
     * action, stores it in mSDPermissionDialog and shows it.
     */
    private void showSDCardAccessDeniedDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected Dialog onBuild(Context context, int theme) {
                Dialog dialog = super.onBuild(context, theme);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = li.inflate(R.layout.sd_access_denied_dlg, null);
                dialog.contentView(view);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
        };
        builder
                .positiveAction(mContext.getString(R.string.proceed_button));
        mSDPermissionDialog = DialogFragment.newInstance(builder);

        // The fragment is only added while the activity is not finishing.
        if (!mContext.isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mSDPermissionDialog, null);
            ft.commitAllowingStateLoss();
        }
    }

    private void showDialogAccessSdCard() {
        // Set both when this dialog is built and again on Yes before the picker opens.
        MyApplication.DoNotShowLockPatternOnReturn = true;
        SimpleDialog.Builder builderCreateNewDir = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected Dialog onBuild(Context context, int theme) {
                Dialog dialog = super.onBuild(context, theme);
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                // On tablets the dialog takes half the screen width, for example 1600 px gives 800
                // px; otherwise it fills the width.
                if (mUtility.bIsTablet()) {
                    dialogWidth = (int) (metrics.widthPixels * 0.50);
                }
                dialog.layoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                final LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = li.inflate(R.layout.dialog_access_sdcard_lolipop, null);
                TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
                // The message is formatted with the inherited mSdCardPath.
                tvMessage.setText(mContext.getString(R.string.dialog_message_access_sd_card,mSdCardPath));

                dialog.contentView(view);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                MyApplication.DoNotShowLockPatternOnReturn = true;
                // Both listener callbacks are empty here; onActivityResult forwards request code
                // 685 to the same documentPikerUtil.
                documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                });
            }
        };
        builderCreateNewDir
                .title(mContext.getString(R.string.unhide_with_cloud_enabled_dialog_title))
                .positiveAction(mContext.getString(R.string.yes_button))
                .negativeAction(mContext.getString(R.string.no_button));
        // Kept in the field so a later broadcast can re-show this same fragment instead of
        // building a new one.
        mSDPermissionDialog = DialogFragment.newInstance(builderCreateNewDir);

        if (!mContext.isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mSDPermissionDialog, null);
            ft.commitAllowingStateLoss();
        }
    }

    private void setAutoLockDirView() {
        tutorialCardView.setVisibility(View.GONE);
        GlockAlbumsFragment newAutoLockFragment = new GlockAlbumsFragment();
        // replace rather than add keeps a single album fragment in the list frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.autoLockDirListFrameLayout, newAutoLockFragment).commit();
    }


    private void viewAutoLockTutorial() {
        tutorialFragment = new AutoLockTutorialFragment();
        // The fragment needs this activity to call closeAutoLockTutorialView from its Got it
        // button.
        tutorialFragment.setContext(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.autolockTutorialFrameLayout, tutorialFragment).commit();
        // The tracker event is logged whenever the tutorial fragment is created, even when its
        // card stays hidden.
        mContext.mTracker.ButtonPressed(getString(R.string.autolockOp), getString(R.string.openedAutolockTutorialEvent));
    }

    protected void closeAutoLockTutorialView() {
        dirListFrameLayout.setVisibility(View.VISIBLE);
        tutorialCardView.setVisibility(View.GONE);
        // Resetting the pager makes the next opening start on the first slide.
        if (tutorialFragment != null)
            tutorialFragment.resetPager();
    }

    private void showTutorial() {
        // The flag is written as soon as the tutorial is shown, so it appears automatically only
        // once, whether or not the user reads to the end.
        if (!mContext.mSharedPreferences.GetBooleanPreferences("autoLock_tutorial_shown", false)) {
            // Show the tutorial
            tutorialCardView.setVisibility(View.VISIBLE);
            dirListFrameLayout.setVisibility(View.GONE);
            mContext.mSharedPreferences.setBooleanPreferences("autoLock_tutorial_shown", true);
        } else {
            // This is not the first time so we don't need to show the tutorial
            dirListFrameLayout.setVisibility(View.VISIBLE);
            tutorialCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hidden_dirs_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.startTutorialAutolock:
                // Only acts while the card is hidden, so taps while it is showing neither reset
                // the pager nor log an event.
                if (tutorialCardView != null && tutorialCardView.getVisibility() == View.GONE) {
                    tutorialCardView.setVisibility(View.VISIBLE);
                    dirListFrameLayout.setVisibility(View.GONE);
                    if (tutorialFragment != null)
                        tutorialFragment.resetPager();
                    mContext.mTracker.ButtonPressed(getString(R.string.autolockOp), getString(R.string.openedAutolockTutorialEvent));
                }
                break;
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeTutorial:
                closeAutoLockTutorialView();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes the tutorial; only a press with the list visible ends the activity.
        if (tutorialCardView.getVisibility() == View.VISIBLE) {
            closeAutoLockTutorialView();
        } else {
            Intent intent = new Intent();
            // The result carries Should_Refresh_Adapters set to false.
            intent.putExtra("Should_Refresh_Adapters", false);
            setResult(RESULT_OK, intent);
            shouldActivateLockPattern = false;
           finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Only 685 is handled, by documentPikerUtil; other request codes are ignored and super
            // is not called.
            case 685:
                documentPikerUtil.onActivityResult(mContext,resultCode,data);
                break;
        }
    }
}
