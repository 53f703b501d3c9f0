/*
 * Holds one store purchase as immutable values set in the constructor, including the raw JSON it
 * came from. Every field is a string, a long, an enum or a boolean, so the object can be
 * serialized as it is.
 */
package com.obrono.gallery.subscribtion;

import java.io.Serializable;

/**
 * One purchase of the store. Serializable, because PendingTransactions keeps pending ones in a file.
 */
public class Purchase implements Serializable {

    private final String mItemType, mOrderId, mSku, mDeveloperPayload, mToken, mOriginalJson;
    private final long mPurchaseTime;
    /**
     * Enum constants are serialized by name, so reordering PurchaseState keeps stored values
     * readable; renaming a constant doesn't.
     */
    private final IabHelper.PurchaseState mPurchaseState;
    private final boolean mIsAmazon;

    public Purchase(String itemType, String orderId, String packageName, String sku, long purchaseTime,
                    IabHelper.PurchaseState purchaseState, String developerPayload, String token, String originalJson,
                    String signature, boolean isAmazon) {
        mItemType = itemType;
        mOrderId = orderId;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
        mToken = token;
        mOriginalJson = originalJson;
        mIsAmazon = isAmazon;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public IabHelper.PurchaseState getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public boolean getIsAmazon() {
        return mIsAmazon;
    }

    @Override
    public String toString() {
        // Shows the item type and the raw JSON rather than the parsed fields.
        return "PurchaseInfo(type:" + mItemType + "): " + mOriginalJson;
    }
}
