package com.obrono.gallery.subscribtion;

import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** For tests alone: a store where the user has paid for one subscription, at the given time. */
public class PaidStore extends UnpaidBillingService {

    private final String mSku;
    private final long mPurchaseTime;

    private PaidStore(String sku, long purchaseTime) {
        mSku = sku;
        mPurchaseTime = purchaseTime;
    }

    /** From now on, the app's store is one where this subscription was bought at this time. */
    public static void paid(String sku, long purchaseTime) {
        IabHelper.sBillingService = new PaidStore(sku, purchaseTime);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
        if (IabHelper.ITEM_TYPE_SUBS.equals(type)) {
            try {
                owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(mSku);
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(new JSONObject().put("orderId", "GPA.1234")
                        .put("packageName", packageName).put("productId", mSku).put("purchaseTime", mPurchaseTime)
                        .put("purchaseState", 0).put("purchaseToken", "token-" + mSku + "-" + mPurchaseTime).toString());
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return owned;
    }
}
