/*
 * Adapts Amazon in-app purchasing to the PurchaseHandler contract by filling the inherited fields
 * and issuing PurchasingService requests. Results are not returned here. They arrive
 * asynchronously at the AmazonPurchaseListener that CheckPurchaseAvailability registers, and that
 * method is the only place this class registers one.
 */
package com.obrono.gallery.subscribtion;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;

public class AmazonPurchaseHandler extends PurchaseHandler {

    public AmazonPurchaseHandler(Context context, boolean isAmazon) throws Exception {
        mContext = context;
        oG9Log = new G9Log(this.getClass());
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);

        mIsAmazon = isAmazon;
    }

    @Override
    public boolean CheckPurchaseAvailability() {
        AmazonPurchaseListener purchasingListener = new AmazonPurchaseListener(mContext);
        PurchasingService.registerListener(mContext, purchasingListener);
        oG9SharedPreferences.setBooleanPreferences("SubscriptionChecked", false);
        oG9Log.i("AmazonPurchaseHandler :: PurchaseCheck :: Checked successfully , SDK ="+PurchasingService.SDK_VERSION);
        // Always reports availability, because registering the listener gives back no status to
        // check.
        return true;
    }

    @Override
    public void QueryPurchases() {
        oG9Log.i("AmazonPurchaseHandler ::QueryPurchases:: Get Purchased Items");
        // Passing true asks for the full receipt history rather than only the changes since the
        // last call. The listener asks for later pages with false.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void PurchaseItem(android.app.Activity activity, String Sku, String Type) {
        // Only the SKU is used. The outcome arrives later in
        // AmazonPurchaseListener.onPurchaseResponse, not as a return value.
        PurchasingService.purchase(Sku);
    }

}
