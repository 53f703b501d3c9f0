/*
 * Reacts to a package broadcast whose data names this app, then replays the stored login on a
 * background thread and refreshes purchases. An "appUpdated" preference gates the work so it
 * succeeds once per install. The receiver fills its helper fields on that thread, and
 * checkUpdatefromVersion1_1_1 needs them to be set first.
 */
package com.obrono.gallery.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.gallery.Managers.UserManager;
import com.obrono.gallery.Utility.CustomExceptions;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.subscribtion.PurchaseCheck;

public class UpdateReciever extends BroadcastReceiver {

    private static final String TAG = "UpdateReciever";
    private G9SharedPreferences oSharedPreferences;
    private UserManager oUserManager;
    private G9Utility oG9Utility;
    private G9Log oG9Log;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The data string holds the package URI carried by the broadcast. contains() matches
            // it against this app's own package name.
            String packageName = intent.getDataString();
            if (packageName.contains(context.getPackageName())) {
                // Kept so that the worker thread, which outlives onReceive, can still reach the
                // context.
                mContext=context;
                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
                        oUserManager = new UserManager(mContext);
                        oG9Utility = G9Utility.getInstance(mContext);
                        oG9Log = new G9Log(UpdateReciever.class);
                        checkUpdatefromVersion1_1_1();
                    }
                });
                thread.start();
            }
        }
    }

    private void checkUpdatefromVersion1_1_1() {
        // The flag defaults to false, so a new install or a first update runs the check.
        boolean app_updated = oSharedPreferences.GetBooleanPreferences("appUpdated", false);
        boolean login_user = oG9Utility.isLoggedInUser();
        // Runs only when a user is logged in and the flag is still false.
        if (app_updated == false && login_user) {
            try {
                // Uses a local UserManager that shadows the field instance created in run().
                UserManager oUserManager = new UserManager(mContext);
                // When nothing is stored, the default login method is the ordinal of
                // Enumeration.LogInUsing.Email, as a string.
                String LoginUserMethod = oSharedPreferences.GetStringPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));
                String email = oSharedPreferences.GetStringPreferences("userName", null);
                String password = oSharedPreferences.GetStringPreferences("password", null);
                String LoginUserID = "";
                // The stored login id is read only for methods other than "0". Otherwise it stays
                // empty.
                if (!LoginUserMethod.equals("0"))
                    LoginUserID = oSharedPreferences.GetStringPreferences("LoginId", "0");
                oUserManager.LoginUserID = LoginUserID;
                oUserManager.LoginUserMethod = LoginUserMethod;
                oUserManager.sEmailAddress = email;
                oUserManager.sPassword = password;
                // Authenticates with the saved credentials. The result appears in nErrorCode
                // rather than as a return value.
                oUserManager.authenticateAccount();
                // The flag is set only on error code 0. After a failure or an exception it stays
                // false, and the next matching broadcast tries again.
                if (oUserManager.nErrorCode == 0) {
                    PurchaseCheck purchaseCheck = new PurchaseCheck(mContext);
                    purchaseCheck.QueryPurchases(false);
                    oSharedPreferences.setBooleanPreferences("appUpdated", true);
                }
            } catch (CustomExceptions ex) {
                oG9Log.i(TAG + ": checkUpdatefromVersion1_1_1: ERROR:" + ex.toString());
            }
        }
    }
}
