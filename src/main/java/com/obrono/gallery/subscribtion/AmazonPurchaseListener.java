/*
 * Turns Amazon purchasing responses into the app's Purchase records and hands them to
 * PurchaseManager. A purchase-updates response builds an Inventory from its receipts, passes it
 * on, and waits with a capped poll on PurchaseManager.SendingTransactions. It then sets the
 * done_checking preference and asks for the next page if there is one. A purchase response does
 * the same for its single receipt and then reports the outcome through
 * G9Utility.SendPurchaseIntent. User-data and product-data responses are only logged, and every
 * wait blocks the callback thread with Thread.sleep.
 */
package com.obrono.gallery.subscribtion;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The purchasing observer.  This object listens to responses from {@link PurchasingService}
 * and decides what actions to take.
 */
public class AmazonPurchaseListener implements PurchasingListener {
    private G9Log oG9Log;
    private G9SharedPreferences oG9SharedPreferences;
    private G9Utility oUtility;
    private Context mContext;
    /**
     * Used only for the Log.d output of the user-data and product-data callbacks; the other
     * callbacks log through G9Log.
     */
    private static final String TAG = "SampleIAPConsumablesApp";

    public AmazonPurchaseListener(Context context) {

        mContext = context;
        oG9Log = new G9Log(this.getClass());
        oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        oUtility = G9Utility.getInstance(mContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        // Neither outcome changes any state: the user id and marketplace are only logged.
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {

        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // The unavailable SKUs are counted for the log and otherwise ignored.
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                break;
            case FAILED:
                // fall through
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        oG9Log.i("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Status = "+ status);
        switch (status) {
            case SUCCESSFUL:
            {
                // Collect the receipts into an inventory, skipping canceled subscriptions
                Inventory inv = new Inventory();
                // Each receipt becomes one Purchase, with the receipt id passed in two argument
                // positions and the purchase date given as epoch milliseconds.
                for (final Receipt receipt : response.getReceipts()) {
                    oG9Log.i("AmazonPurchaseListener :: onPurchaseUpdatesResponse:: Purchased items = "+ GSUtilities.setParameters(mContext,String.valueOf(receipt)));
                    Purchase p;

                    switch (receipt.getProductType()) {
                        case SUBSCRIPTION:
                                // A canceled subscription reaches continue, so it skips
                                // addPurchase and never enters the inventory.
                                if (!receipt.isCanceled())
                                    p = new Purchase("subs", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
                            else
                                continue;
                            break;
                        default:
                            // Every product type other than a subscription is recorded as "inapp",
                            // whether canceled or not.
                            p = new Purchase("inapp", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(), IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
                            break;
                    }
                    inv.addPurchase(p);
                }

                oG9Log.i("IabHelper :: queryPurchases:: Purchased items count= "+ String.valueOf(inv.getAllPurchases().size()));

                PurchaseManager pManager = new PurchaseManager(mContext);
                // The Amazon path has no IabHelper, so null is passed in its place.
                pManager.ManagePurchases(null, inv);

                // Wait to complete managing purchase on server
                int CheckIterations = 0;
                oG9Log.i("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Waiting to finish Sending Transactions");
                // Polls every 100 ms while PurchaseManager reports that it is still sending. The
                // cap check comes before the sleep, so the 100th pass breaks without sleeping: at
                // most 99 sleeps, about 9.9 s. An interrupt is logged and the loop goes on.
                while (pManager.SendingTransactions)
                {
                    CheckIterations++;
                    oG9Log.i("AmazonPurchaseListener :: onPurchaseUpdatesResponse ::Sending Transactions "+String.valueOf(CheckIterations));
                    if (CheckIterations >= 100)
                        break;
                    try
                    {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        StackTraceElement[] ele = e.getStackTrace();
                        oG9Log.i("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:" + ele[0].toString());
                        oG9Log.i("AmazonPurchaseListener ::onPurchaseUpdatesResponse:: Exception error:" + e);
                    }
                }
                // Set whether the loop ended because sending finished or because the cap was
                // reached.
                oG9SharedPreferences.setBooleanPreferences("done_checking",true);

                // Further pages come back through this same method, requested with reset false.
                // done_checking is already true after the first page.
                if (response.hasMore()){
                    PurchasingService.getPurchaseUpdates(false);
                }

                break;
            }
            case FAILED:
                // fall through
            case NOT_SUPPORTED:
                oG9Log.i("AmazonPurchaseListener :: onPurchaseUpdatesResponse : Unable to get purchase updates");
                // Also set on failure, so the check is marked finished even though no receipts
                // were processed.
                oG9SharedPreferences.setBooleanPreferences("done_checking",true);

                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        // Stays null for any status not matched below, and is then passed to SendPurchaseIntent as
        // null.
        IabResult result = null;

        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        oG9Log.i("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: status ="+status);
        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL)
        {
            final Receipt receipt = response.getReceipt();

            PurchaseManager pManager = new PurchaseManager(mContext);
            List<Purchase> PurchaseList = new ArrayList<>();
            Purchase p = null;
            // For a canceled subscription p stays null, so ManagePurchases receives an empty list.
            switch (receipt.getProductType()) {
                case SUBSCRIPTION:
                    // Canceled subscriptions are not recorded
                    if (!receipt.isCanceled())
                    p = new Purchase("subs", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(),IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
                    break;
                default:
                    p = new Purchase("inapp", receipt.getReceiptId(), mContext.getPackageName(), receipt.getSku(), receipt.getPurchaseDate().getTime(),IabHelper.PurchaseState.PURCHASED, "", receipt.getReceiptId(), "", "", false);
                    break;
            }
            if (p != null)
                PurchaseList.add(p);

            pManager.ManagePurchases(null, PurchaseList);

            // Wait to complete managing purchase on server
            int CheckIterations = 0;
            oG9Log.i("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Waiting to finish Sending Transactions");
            // Same polling as the purchase-updates path but capped at 40 passes: 39 sleeps of 100
            // ms, about 3.9 s.
            while (pManager.SendingTransactions)
            {
                CheckIterations++;
                oG9Log.i("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: CheckIterations = "+ String.valueOf(CheckIterations));
                if (CheckIterations >= 40 )
                    break;
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    StackTraceElement[] ele = e.getStackTrace();
                    oG9Log.i("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:" + ele[0].toString());
                    oG9Log.i("PurchaseCheck :: AmazonPurchaseListener:: onPurchaseResponse :: Exception error:"+e);
                }
            }
            boolean AddSpace = false;
            // AddSpace records whether PurchaseManager still holds pending transactions after the
            // wait, including when the cap cut the wait short.
            if (pManager.PendingTransactions ) {
                AddSpace = true;
            }
            // The success result is built here with code 0, because the Amazon response carries no
            // IabResult.
            result = new IabResult(0,null);
            // Capacity is looked up from the receipt's SKU even for a canceled subscription where
            // nothing was recorded.
            oUtility.SendPurchaseIntent(result, oUtility.GetPurchaseCapacity(receipt.getSku()), AddSpace);
            return;
        }

        // Each remaining Amazon status maps to its own IabResult code. The report for these cases
        // always uses capacity 0 and no added space.
        if (status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            result = new IabResult(7, null);
        }
        else if(status == PurchaseResponse.RequestStatus.FAILED)
        {
            result = new IabResult(6,null);
        }
        else if(status == PurchaseResponse.RequestStatus.INVALID_SKU)
        {
            result = new IabResult(4,null);
        }
        oUtility.SendPurchaseIntent(result,0,false);
    }

}
