/*
 * Sends Google Analytics screen views and events through the Tracker taken from the application
 * object. Each method builds and sends one hit, and does nothing when no tracker was obtained.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GaTracker {

    Tracker mTracker;

    /**
     * The application context must be a MyApplication or the cast throws ClassCastException;
     * getTracker may return null, which every sender checks.
     */
    public GaTracker(Context context) {

        MyApplication application = (MyApplication) context.getApplicationContext();
        mTracker = application.getTracker();

    }

    /**
     * setScreenName stays on the tracker, so later event hits from it also carry this screen name.
     */
    public void StartScreen(String Name) {
        // GA
        if (mTracker != null) {
            mTracker.setScreenName(Name);
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Button events use the fixed action "button_press" and value 0, with the button name as
     * label.
     */
    public void ButtonPressed(String Category, String BtnName) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(Category)
                    .setAction("button_press")
                    .setLabel(BtnName)
                    .setValue(0)
                    .build());
        }

    }

    /**
     * Category and label come from the caller; the action text is fixed.
     */
    public void opAction(String HideCateg, String isAuto) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(HideCateg)
                    .setAction("Hide Unhide operations")
                    .setLabel(isAuto)
                    .setValue(0)
                    .build());
        }

    }

    public void SettingsChecked(String Category, String SettingName, Long Value) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(Category)
                    .setAction("Setting_Checked")

                    .setLabel(SettingName)
                    .setValue(Value)
                    .build());
        }

    }

    /**
     * Maps true to 1 and false to 0 so boolean settings go through the Long overload.
     */
    public void SettingsChecked(String Category, String SettingName, boolean Value) {
        SettingsChecked(Category, SettingName, Long.valueOf(Value ? 1 : 0));
    }
}
