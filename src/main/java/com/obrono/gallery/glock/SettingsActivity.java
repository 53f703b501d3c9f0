/*
 * Builds the app settings screen on top of MaterialSettings, adding one item per option in
 * onCreate. The items cover pattern change, security-question change (mode 2 of
 * SecurityQuestionActivity), lock timeout, cloud-upload options, advanced logging, cache clearing
 * and the about screen. Choices are written to G9SharedPreferences, and checkbox items go through
 * the PreferencesStorageInterface returned by initStorageInterface. While this screen is in front,
 * its own LockTimerManager timer runs and restarts on every user interaction. onPause cancels that
 * timer and starts BaseActivity.externalLockTimerManager. onResume reverses this and, if
 * BaseActivity.shouldActivateLockPattern is set, asks for the pattern.
 */
package com.obrono.gallery.glock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.obrono.gallery.CustomView.MaterialSettings.MaterialSettings;
import com.obrono.gallery.CustomView.MaterialSettings.items.CheckboxItem;
import com.obrono.gallery.CustomView.MaterialSettings.items.HeaderItem;
import com.obrono.gallery.CustomView.MaterialSettings.items.TextItem;
import com.obrono.gallery.CustomView.MaterialSettings.storage.PreferencesStorageInterface;
import com.obrono.gallery.CustomView.MaterialSettings.storage.StorageInterface;
import com.obrono.gallery.LockPattern.CreatePatternActivity;
import com.obrono.gallery.LockPattern.utils.PatternLockUtils;
import com.obrono.gallery.Managers.LockTimerManager;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.LockUtil;
import com.obrono.glock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.listeners.onDialogListener;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

public class SettingsActivity extends MaterialSettings {

    private static final int REQ_CREATE_PATTERN = 1;
    public static final int REQ_CHANGE_SECURITY_QUESTION = 2;
    public static boolean ActivateForgotPattern = false;
    private final String PrefLockPattern = "prefLockPattern";
    private final String PrefCloudUpload = "prefCloudUpload";
    public String SECURITY_QUESTION_SCREEN_MODE;
    private Activity mContext = this;
    private G9SharedPreferences mSharedPreferences;
    private Preference mLockPreference;
    private Preference mCloudUploadPreference;
    private char[] mPattern;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext already holds this from its field initializer, so the timer call works before
        // the assignment below.
        LockTimerManager.getInstance(mContext).startTimer();
        mContext = this;
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        LockTimerManager.getInstance(mContext).resetTimer();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        addItem(new HeaderItem(mContext).setTitle(R.string.pref_header_general));
        addItem(new TextItem(mContext, mContext.getString(R.string.settings_lock_pattern)).setTitle(R.string.settings_lock_pattern).setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem item) {
                Intent goNext = new Intent(mContext, CreatePatternActivity.class);
                // Clears the forgot-pattern flag so CreatePatternActivity runs as a change,
                // signalled by "isChangePattern", rather than a recovery.
                BaseActivity.isForgotPatternMode = false;
                goNext.putExtra("isChangePattern", true);
                startActivity(goNext);
            }
        }));

        addItem(new TextItem(mContext, mContext.getString(R.string.change_security_question_screen_title)).setTitle(R.string.change_security_question_screen_title).setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem item) {
                // The intent action is the static EXTRA_CHANGE_MODE string, and MODE 2 selects the
                // change-question flow in SecurityQuestionActivity.
                Intent goNext = new Intent(SecurityQuestionActivity.EXTRA_CHANGE_MODE, null, mContext, SecurityQuestionActivity.class);
                goNext.putExtra("MODE", 2);
                startActivity(goNext);
            }
        }));

        addItem(new TextItem(mContext, getString(R.string.settings_lock_timout)).setTitle(R.string.settings_lock_timout).setOnclick(new TextItem.OnClickListener() {
            // Unit labels are read once, when the listener is created. The same strings are used
            // to build the dialog items and to strip units from the chosen item, so the two uses
            // always agree.
            String minutes = getString(R.string.general_minutes);
            String minute = getString(R.string.general_OneMinute);
            String seconds = getString(R.string.general_seconds);
            String disabled = getString(R.string.general_disabled);

            @Override
            public void onClick(TextItem item) {

                // Stored in milliseconds; -1, also the default when unset, means the timeout is
                // disabled.
                long currentTimeout = mSharedPreferences.GetLongPreferences("LockTimeout", -1);
                int v = 0;
                // Negative values pass through unchanged; others are reduced to whole minutes. For
                // example, 30 seconds is stored as 30000, and 30000 / 1000 / 60 = 0.
                long timeout = currentTimeout < 0 ? currentTimeout : (currentTimeout / 1000) / 60;
                Dialog.Builder builder = null;

                // Maps stored minutes to an item index: "0" (the 30-second entry) gives 1, 1 to 5
                // minutes give 2 to 6, 10 gives 7 and 15 gives 8. A stored -1, or any unlisted
                // value, leaves v at 0, the disabled item.
                switch (String.valueOf(timeout)) {
                    case "0":
                        v = 1;
                        break;
                    case "1":
                        v = 2;
                        break;
                    case "2":
                        v = 3;
                        break;
                    case "3":
                        v = 4;
                        break;
                    case "4":
                        v = 5;
                        break;
                    case "5":
                        v = 6;
                        break;
                    case "10":
                        v = 7;
                        break;
                    case "15":
                        v = 8;
                }
                builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        // Removes the unit suffix to get the number back, so "10 minutes" becomes
                        // "10". The disabled label has no suffix and is matched whole below.
                        String selected = getSelectedValue().toString();
                        selected = selected.replace(" " + seconds, "");
                        selected = selected.replace(" " + minutes, "");
                        selected = selected.replace(" " + minute, "");
                        long selecteTime;
                        if (selected.equals(disabled)) selecteTime = -1;
                        else selecteTime = Long.valueOf(selected);

                        // 30 is the only number read as seconds (30 → 30000 ms); every other
                        // number is read as minutes, so 10 → 10 × 60 × 1000 = 600000 ms.
                        if (selecteTime == -1)
                            mSharedPreferences.SetLongPreferences("LockTimeout", -1);
                        else if (selecteTime==30) {
                            mSharedPreferences.SetLongPreferences("LockTimeout", selecteTime * 1000);
                            }
                            else  {
                            mSharedPreferences.SetLongPreferences("LockTimeout", (selecteTime * 60) * 1000);
                        }

                        // Restarts the running timer so the new timeout takes effect.
                        LockTimerManager.getInstance(mContext).resetTimer();

                        super.onPositiveActionClicked(fragment);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                ((SimpleDialog.Builder) builder).items(new String[]{disabled,"30 " + seconds, "1 " + minutes, "2 " + minutes, "3 " + minutes, "4 " + minutes, "5 " + minutes, "10 " + minutes, "15 " + minutes}, v)
                        .title(getString(R.string.settings_set_timeout_dialog_title))
                        .positiveAction(getString(R.string.general_OK))
                        .negativeAction(getString(R.string.general_Cancel));
                DialogFragment fragment = DialogFragment.newInstance(builder);
                fragment.show(getSupportFragmentManager(), null);

            }
        }));
        addItem(new TextItem(mContext, mContext.getString(R.string.settings_cloud_upload)).setTitle(R.string.settings_cloud_upload).setOnclick(new TextItem.OnClickListener() {
            @Override
            public void onClick(TextItem item) {
                new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                    @Override
                    protected Dialog onBuild(Context context, int styleId) {
                        Dialog dialog = super.onBuild(context, styleId);
                        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.dlguploadsettings, null);
                        dialog.contentView(view);
                        final RadioButton rbWifi, rbWifiAndDatap;
                        rbWifi = (RadioButton) view.findViewById(R.id.rbWifi);
                        rbWifiAndDatap = (RadioButton) view.findViewById(R.id.rbWifiAndData);
                        final Switch switchONOFF = (Switch) view.findViewById(R.id.siwtchONOff);

                        // Both upload flags default to true when never stored. With auto-upload
                        // off, the network choices are shown disabled.
                        if (mSharedPreferences.GetBooleanPreferences("UploadAutoEnabled", true)) {
                            switchONOFF.setChecked(true);
                            rbWifi.setEnabled(true);
                            rbWifiAndDatap.setEnabled(true);
                        } else {
                            rbWifi.setEnabled(false);
                            rbWifiAndDatap.setEnabled(false);
                        }


                        if (mSharedPreferences.GetBooleanPreferences("UploadUsingWIFIOnly", true)) {

                            rbWifi.setChecked(true);
                            rbWifiAndDatap.setChecked(false);
                            // Writes the default back, so the Wi-Fi-only choice is stored
                            // explicitly once the dialog has been opened.
                            mSharedPreferences.setBooleanPreferences("UploadUsingWIFIOnly", true);


                        } else {
                            rbWifi.setChecked(false);
                            rbWifiAndDatap.setChecked(true);
                        }


                        // One listener serves both radio buttons. A check event unchecks the other
                        // button and records the matching Wi-Fi-only value; uncheck events are
                        // ignored.
                        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    rbWifi.setChecked(rbWifi == buttonView);
                                    rbWifiAndDatap.setChecked(rbWifiAndDatap == buttonView);
                                    switch (buttonView.getId()) {
                                        case R.id.rbWifi:
                                            mSharedPreferences.setBooleanPreferences("UploadUsingWIFIOnly", true);
                                            break;
                                        case R.id.rbWifiAndData:
                                            mSharedPreferences.setBooleanPreferences("UploadUsingWIFIOnly", false);
                                            break;
                                    }
                                }
                            }
                        };

                        rbWifi.setOnCheckedChangeListener(onCheckedChangeListener);
                        rbWifiAndDatap.setOnCheckedChangeListener(onCheckedChangeListener);

                        // Toggling the switch stores the auto-upload flag and enables or disables
                        // both network choices.
                        switchONOFF.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(Switch view, boolean checked) {
                                mSharedPreferences.setBooleanPreferences("UploadAutoEnabled", checked);
                                rbWifi.setEnabled(checked);
                                rbWifiAndDatap.setEnabled(checked);
                            }
                        });

                        return dialog;
                    }
                }.title(mContext.getString(R.string.settings_cloud_upload))
                        .build(mContext).show();
            }
        }));
        addItem(new CheckboxItem(mContext, "enable_advance_log").setTitle(R.string.pref_title_enable_advance_logging)
                .setSubtitle(R.string.pref_description_enable_advance_logging)
                .setOnCheckedChangeListener(new CheckboxItem.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(CheckboxItem cbi, boolean isChecked) {
                        // Only sets the static logging flag for the running process; this listener
                        // stores nothing itself.
                        G9Log.IS_ENABLE = isChecked;
                    }
                }));
        addItem(new TextItem(mContext, mContext.getString(R.string.clear_cache_title)).setTitle(R.string.clear_cache_title).setOnclick(new TextItem.OnClickListener() {
                                                                                                                                          @Override
                                                                                                                                          public void onClick(TextItem item) {

                                                                                                                                              showClearCacheConfirmationDialog();
                                                                                                                                          }
                                                                                                                                      }
        ));
        addItem(new TextItem(mContext, mContext.getString(R.string.about_title)).setTitle(R.string.about_title).setOnclick(new TextItem.OnClickListener() {

            @Override
            public void onClick(TextItem item) {
                BaseActivity.shouldActivateLockPattern = false;
                Intent goNext = new Intent(mContext, AboutActivity.class);
                startActivity(goNext);
            }
        }));
    }
    /**
     * Clears the image loader's disk and memory caches. Any exception is swallowed, so a failed
     * clear shows nothing to the user.
     */
    private void handleClearCache() {
        try {
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {

        }
    }

    private void showClearCacheConfirmationDialog() {

        // The caches are cleared only from the positive button, after the dialog is dismissed;
        // cancel just dismisses.
        AppUtil.ShowDialog(getSupportFragmentManager(), mContext.getString(R.string.clear_cache_title), mContext.getString(R.string.Clear_cache_confirmation_msg), getString(R.string.clear_cache_title), getString(R.string.general_Cancel), null, new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment Dialog) {
                super.onPositiveClickListener(Dialog);
                Dialog.dismiss();
                handleClearCache();
            }

            @Override
            public void onNegativeClickListener(DialogFragment Dialog) {
                super.onNegativeClickListener(Dialog);
                Dialog.dismiss();
            }
        }, true, -1000, null);


    }

    @Override
    public void onUserInteraction() {
        // Any touch or key event on this screen restarts the lock countdown.
        LockTimerManager.getInstance(mContext).resetTimer();
    }


    @Override
    public void onPause() {
        // Hands lock timing back to the shared BaseActivity timer while this screen is not in
        // front.
        LockTimerManager.getInstance(mContext).cancelTimer();
        BaseActivity.externalLockTimerManager.startTimer();
        super.onPause();
    }


    @Override
    public StorageInterface initStorageInterface() {
        return new PreferencesStorageInterface(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request 981 goes to LockUtil. A security-question result saves user data and shows
            // success on RESULT_OK, or shows failure otherwise.
            case 981:
                LockUtil.onActivityResult(mContext, resultCode, data);
                break;
            case REQ_CHANGE_SECURITY_QUESTION:
                if (resultCode == RESULT_OK) {
                    G9Utility.getInstance(mContext).SaveUserData(false);
                    Toast.makeText(mContext, getString(R.string.security_question_change_Sucess), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(mContext, getString(R.string.security_question_change_failed), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        LockTimerManager.getInstance(mContext).resetTimer();
        BaseActivity.externalLockTimerManager.cancelTimer();
        // The timer is reset again after the pattern request, so the countdown starts from the
        // time of that request.
        if (BaseActivity.shouldActivateLockPattern) {
            PatternLockUtils.confirmPattern(mContext);
            LockTimerManager.getInstance(mContext).resetTimer();
        }
        super.onResume();

    }


}
