/*
 * Implements PurchaseHandler on top of the IabHelper wrapper for Google Play billing. When setup
 * is needed, CheckPurchaseAvailability starts it and blocks the calling thread, polling the
 * SubscriptionChecked preference that the setup callback sets. It then asks the helper whether
 * subscriptions are supported. QueryPurchases and PurchaseItem start asynchronous helper calls
 * whose callbacks pass the results to a new PurchaseManager and poll its SendingTransactions flag
 * with a capped wait. A finished purchase query is recorded in the done_checking preference, and
 * the outcome of a launched purchase flow goes out through G9Utility.SendPurchaseIntent.
 */
package com.obrono.gallery.subscribtion;

import android.content.Context;

import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchaseHandler extends PurchaseHandler {

    /**
     * Request code handed to launchPurchaseFlow with every purchase.
     */
    public static final int RC_REQUEST = 4791;

    public GooglePurchaseHandler(Context context, IabHelper mHelper, boolean isAmazon) throws Exception {
        mContext = context;
        oG9Log = new G9Log(this.getClass());
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);
        this.mHelper = mHelper;
        mIsAmazon = isAmazon;
    }

    private final String Payload = "";

    // Check if Google Play API supports subscriptions
    @Override
    public boolean CheckPurchaseAvailability() {
        boolean BillingSupported = false;
        // Setup Billing Helper if it was not set up
        if (mHelper == null || !mHelper.mSetupDone) {
            oG9SharedPreferences.setBooleanPreferences("SubscriptionChecked", false);
            try {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            oG9Log.i("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, " + result);
                        } else if (mHelper == null) {
                            oG9Log.i("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, mHelper = null, subscriptionsSupported = false");
                        } else
                            oG9Log.i("GooglePurchaseHandler :: PurchaseCheck :: Setup Finished successfully, subscriptionsSupported = " + String.valueOf(mHelper.subscriptionsSupported()));
                        // Set after every branch, success or failure, so the wait loop ends as
                        // soon as setup reports anything.
                        oG9SharedPreferences.setBooleanPreferences("SubscriptionChecked", true);
                    }
                });
            } catch (IllegalStateException e) {
                // When startSetup throws, no callback sets the flag, so the loop below runs until
                // its cap.
                oG9Log.i("GooglePurchaseHandler :: PurchaseCheck :: Setup Failed, Exception =" + e.getMessage());
            }

            // Wait for the billing setup to finish
            int CheckIterations = 0;
            // The pre-increment ends the loop when CheckIterations reaches 50. That gives at most
            // 49 one-second sleeps, about 49 s, before support is reported anyway. Interrupts are
            // ignored.
            while ((!oG9SharedPreferences.GetBooleanPreferences("SubscriptionChecked", false)) && (++CheckIterations < 50)) {
                oG9Log.i("GooglePurchaseHandler :: PurchaseCheck :: CheckBillingSupported, CheckIterations =" + String.valueOf(CheckIterations));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // silenced
                }
            }
        }
        // Returns false when there is no helper. Otherwise the helper's own subscription check
        // decides, even if setup failed or timed out.
        if (mHelper != null) {
            BillingSupported = mHelper.subscriptionsSupported();
        }

        return BillingSupported;
    }

    @Override
    public void QueryPurchases() {
        try {
            oG9Log.i("GooglePurchaseHandler ::QueryPurchases:: Get Purchased Items");
            // The listener runs later; this method returns as soon as the query has started.
            mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(com.obrono.gallery.subscribtion.IabResult result, com.obrono.gallery.subscribtion.Inventory inv) {
                    oG9Log.i("PurchaseCheck :: onQueryInventoryFinished ::mHelper = "+ mHelper +", Result ="+result.getMessage());
                    // On failure done_checking is still set so the check counts as finished, but
                    // PurchaseManager is never called.
                    if (mHelper == null || result.isFailure()) {
                        oG9SharedPreferences.setBooleanPreferences("done_checking", true);
                        return;
                    }

                    PurchaseManager pManager = new PurchaseManager(mContext);
                    pManager.ManagePurchases(mHelper, inv);

                    // Wait to complete managing purchase on server
                    int CheckIterations = 0;
                    oG9Log.i("PurchaseCheck ::onQueryInventoryFinished:: Waiting to finish Sending Transactions");
                    // Waits up to 100 passes of 100 ms (99 sleeps, about 9.9 s) for
                    // PurchaseManager to finish sending, logging interrupts and carrying on past
                    // them.
                    while (pManager.SendingTransactions)
                    {
                        CheckIterations++;
                        oG9Log.i("PurchaseCheck ::Sending Transactions "+String.valueOf(CheckIterations));
                        if (CheckIterations >= 100)
                            break;
                        try
                        {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            StackTraceElement[] ele = e.getStackTrace();
                            oG9Log.i("PurchaseCheck ::onQueryInventoryFinished:: Exception error:" + ele[0].toString());
                            oG9Log.i("PurchaseCheck ::onQueryInventoryFinished:: Exception error:"+e);
                        }
                    }
                    // Set whether sending finished or the cap was reached.
                    oG9SharedPreferences.setBooleanPreferences("done_checking",true);
                }
            });
        } catch (IllegalStateException e) {
            oG9Log.i("PurchaseCheck :: QueryPurchases Failed, IllegalStateException =" + e.getMessage());
        } catch (Exception e) {
            oG9Log.i("PurchaseCheck :: QueryPurchases Failed, Exception =" + e.getMessage());
        }
    }

    // function to launch the purchase order
    @Override
    public void PurchaseItem(android.app.Activity activity, String Sku, String Type) {

        try {
            // Sku and Type go straight to the helper, and the outcome arrives in the listener
            // below.
            mHelper.launchPurchaseFlow(activity, Sku, Type, RC_REQUEST,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(com.obrono.gallery.subscribtion.IabResult result, com.obrono.gallery.subscribtion.Purchase purchase) {
                            oG9Log.i("PurchaseCheck :: purchaseItem:: onIabPurchaseFinished :: mHelper = "+ mHelper.toString() +", Result ="+result.getMessage());
                            // A failed purchase passes the helper's own result through with
                            // capacity 0 and no added space.
                            if (mHelper == null || result.isFailure()) {
                                oUtility.SendPurchaseIntent(result,0,false);
                                return;
                            }

                            PurchaseManager pManager = new PurchaseManager(mContext);
                            List<Purchase> PurchaseList = new ArrayList<>();
                            // The single purchased item is wrapped in a list because
                            // ManagePurchases is called with a list here.
                            PurchaseList.add(purchase);
                            pManager.ManagePurchases(mHelper, PurchaseList);

                            // Wait to complete managing purchase on server
                            int CheckIterations = 0;
                            oG9Log.i("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished :: Waiting to finish Sending Transactions");
                            while (pManager.SendingTransactions)
                            {
                                CheckIterations++;
                                oG9Log.i("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: CheckIterations = "+ String.valueOf(CheckIterations));
                                // Shorter cap than the query path: 40 passes, 39 sleeps, about 3.9
                                // s.
                                if (CheckIterations >= 40 )
                                    break;
                                try
                                {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    StackTraceElement[] ele = e.getStackTrace();
                                    oG9Log.i("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + ele[0].toString());
                                    oG9Log.i("PurchaseCheck ::purchaseItem:: onIabPurchaseFinished:: Exception error:" + e);
                                }
                            }
                            boolean AddSpace = false;
                            // AddSpace is true only when PurchaseManager still holds pending
                            // transactions after the wait.
                            if (pManager.PendingTransactions ) {
                                AddSpace = true;
                            }
                            // The helper's successful result is forwarded together with the
                            // capacity looked up from the purchased SKU.
                            oUtility.SendPurchaseIntent(result, oUtility.GetPurchaseCapacity(purchase.getSku()), AddSpace);
                        }
                    }, Payload);
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught here, and in that case no purchase intent is
            // sent.
            oG9Log.i("PurchaseCheck :: purchaseItem, Exception =" + e.getMessage());
        }
    }
}
