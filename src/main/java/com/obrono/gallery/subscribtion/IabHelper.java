/*
 * Wraps the in-app billing service behind a callback API. startSetup must succeed first; it checks
 * version 3 support for one-time items and records whether subscriptions are supported. Every
 * later call checks that flag and throws otherwise. Owned purchases are read page by page into an
 * Inventory, and JSON is turned into Purchase objects. A purchase flow keeps its request code,
 * item type and listener in fields until handleActivityResult takes the matching result, so only
 * one flow can be pending at a time.
 */
package com.obrono.gallery.subscribtion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): setup, owned purchases, product
 * details and the purchase flow. Listeners of the asynchronous queries are called on a worker
 * thread, since the callers wait for them. Purchase signatures are not verified here.
 */
public class IabHelper {

    /**
     * Zero is the store's success code; the negative codes are produced by this class itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The order matters: purchaseFromJson maps the store's numeric purchaseState by ordinal, so 0
     * is PURCHASED, 1 CANCELED and 2 REFUNDED.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryItemsDetailsFinishedListener {
        void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inv);
    }

    /** Play's billing service can't be had here: its stand-in (stubs/) never takes a payment. */
    static IInAppBillingService sBillingService = new UnpaidBillingService();

    public boolean mSetupDone = false;
    private boolean mSubscriptionsSupported = false;
    private final Context mContext;
    /**
     * Null until startSetup runs and again after dispose.
     */
    private IInAppBillingService mService;
    /**
     * These three fields hold the pending purchase flow between launchPurchaseFlow and
     * handleActivityResult.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Runs synchronously, so the listener is called before this method returns. A failed one-time
     * item check leaves mSetupDone false, so setup can be tried again.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        mService = sBillingService;
        String packageName = mContext.getPackageName();
        int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            return;
        }
        // If subscriptions aren't supported, setup still succeeds; that only affects later
        // subscription queries and purchases.
        mSubscriptionsSupported = mService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Clearing the listener makes a late purchase result be ignored, and clearing mSetupDone lets
     * startSetup run again.
     */
    public void dispose() {
        mSetupDone = false;
        mService = null;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        // Checked on the caller's thread, so a missing setup throws there rather than in the
        // worker.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                // Subscriptions are queried only after the one-time items succeeded. A failure at
                // either step still passes along whatever the inventory gathered up to that point.
                if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported)
                    response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                listener.onQueryInventoryFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items)."), inventory);
            }
        }).start();
    }

    /**
     * Returns the first non-OK code it meets, or OK once the last page has been read.
     */
    private int queryPurchases(Inventory inventory, String itemType) {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), itemType, continueToken);
            // A bundle without RESPONSE_CODE counts as success.
            int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Both lists must be present; a missing one fails the whole query.
            if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            try {
                for (int i = 0; i < data.size(); i++)
                    inventory.addPurchase(purchaseFromJson(itemType, data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                return IABHELPER_BAD_RESPONSE;
            }
            // The loop ends when the token is null or empty. Otherwise the token is sent back to
            // fetch the next page.
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void queryItemsDetailsAsync(final List<String> itemSkus, final List<String> subsSkus,
                                       final QueryItemsDetailsFinishedListener listener) {
        checkSetupDone("queryItemsDetails");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Subscription details are asked for only if the one-time item query succeeded.
                int response = querySkuDetails(ITEM_TYPE_INAPP, itemSkus);
                if (response == BILLING_RESPONSE_RESULT_OK)
                    response = querySkuDetails(ITEM_TYPE_SUBS, subsSkus);
                listener.onQueryItemsDetailsFinishedListener(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Details query successful." : "Error querying product details."), new Inventory());
            }
        }).start();
    }

    private int querySkuDetails(String itemType, List<String> skus) {
        // Having no ids of a type counts as success, and the service isn't asked at all.
        if (skus == null || skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        return mService.getSkuDetails(3, mContext.getPackageName(), itemType, query).getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // Subscriptions are refused before the store is contacted when setup found them
        // unsupported.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
        int response = buy.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
        // The flow is recorded before the intent starts, so that handleActivityResult can match
        // the result to this request code.
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later result with the same code isn't taken for this failed flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the store's answer to a purchase flow; false for results of other requests.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other request codes, or arriving when no flow is pending, are left to the
        // caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so each flow reports at most once.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs all three: RESULT_OK, an OK store code (a missing code counts as OK) and
        // purchase data.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                Purchase purchase = purchaseFromJson(mPurchasingItemType, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // A non-OK store code is passed through as it is. If the code was OK but the result
            // wasn't, for example RESULT_OK without purchase data, this reports
            // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
            listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response
                    : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item."), null);
        }
        return true;
    }

    private Purchase purchaseFromJson(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        // A missing field gives its default: an empty string, 0, or the state PURCHASED. The token
        // is read from "token", and from "purchaseToken" when "token" is absent.
        return new Purchase(itemType, o.optString("orderId"), o.optString("packageName"), o.optString("productId"),
                o.optLong("purchaseTime"), PurchaseState.values()[o.optInt("purchaseState")], o.optString("developerPayload"),
                o.optString("token", o.optString("purchaseToken")), json, signature, false);
    }
}
