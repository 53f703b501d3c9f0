/*
 * Replays purchase-related requests that DataStorage keeps as a map from key to object, doing the
 * work on a background CustomAsyncTask. The key decides what happens. Transaction-status entries
 * upgrade the user account through UserManager, gift-plan entries are only logged, and the
 * rooted-flag entry is deleted from storage. Every other value is collected as a Purchase and
 * handed to PurchaseManager, but only when PurchaseCheck reports billing support. The constructor
 * must run first, since it sets up every helper the task uses.
 */
package com.obrono.gallery.Utility;

import android.content.Context;

import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Managers.UserManager;
import com.obrono.gallery.subscribtion.Purchase;
import com.obrono.gallery.subscribtion.PurchaseCheck;
import com.obrono.gallery.subscribtion.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingTransactions {

	private Context mContext;
	private PurchaseCheck check;
	private DataStorage oDataStorage;
	private UserManager oUserManager;
	private G9Utility oUtility;
	private G9SharedPreferences oG9SharedPreferences;
	private G9Log oG9Log;

	public PendingTransactions(Context mContext) {
		// The application context is kept, and every helper below is built from it rather than
		// from the context passed in.
		this.mContext = mContext.getApplicationContext();
		oDataStorage = DataStorage.getInstance(this.mContext);
		oUserManager = new UserManager(this.mContext);
		oUtility = G9Utility.getInstance(this.mContext);
		oG9SharedPreferences = G9SharedPreferences.getInstance(this.mContext);
		oG9Log = new G9Log(getClass());
	}

	public void HandlePendingTransactions() {

		oG9Log.f("PendingTransactions:: HandlePendingTransactions ::Checking for Pending Purchase Requests ");

		// The map is read once, before the task starts. When it is empty no task is started at
		// all.
		final HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
		if (PendingRequests.size() > 0) {
			new CustomAsyncTask() {
				@Override
				protected void doInBackground() {

					List<Purchase> PurchaseList = new ArrayList<Purchase>();
					// The loop walks this snapshot. The removal below reads a fresh copy and
					// writes that back, so the map being iterated is never modified during the
					// loop.
					for (String Key : PendingRequests.keySet()) {
						if (Key.equals("vUpdateUserTransactionStatus")) {
							try {
								PendingUpdateUserTransaction data = (PendingUpdateUserTransaction) PendingRequests.get(Key);

								oG9Log.f("PendingTransactions:: HandlePendingTransactions ::vUpdateUserTransactionStatus:: PurchaseInfo:: purchaseState = "
												+ data.GetPurchaseState()
												+ " productId ="
												+ data.sGetProductID()
												+ " orderId =" + data.sGetOrderID()
												+ " purchaseTime ="
												+ data.lGetPurchaseTime()
												+ " Account Email ="
												+ data.sGetAccountEmail());

								// Every stored field is passed on in the order the stored record's
								// constructor takes them.
								oUserManager.UpgradeUserAccount(
										data.sGetOrderID(),
										data.sGetProductID(),
										data.lGetPurchaseTime(),
										data.GetPurchaseState(),
										data.sGetAccountEmail(),
										data.sGetPurchaseToken(),
										data.GetRequestProductType(),
										data.GetIsAmazon());

							} catch (Exception e) {
								// A value of another type, or any failure inside the upgrade,
								// skips only this entry and leaves the rest of the loop running.
								continue;
							}
						} else if (Key.equals("UpgradeUserAccountGiftPlan")) {

							try {
								PendingUpdateUserTransaction data = (PendingUpdateUserTransaction) PendingRequests.get(Key);
								oG9Log.f("PendingTransactions:: HandlePendingTransactions ::vUpdateUserTransactionStatus:: PurchaseInfo:: purchaseState = "
												+ data.GetPurchaseState()
												+ " productId ="
												+ data.sGetProductID()
												+ " orderId ="
												+ data.sGetOrderID()
												+ " purchaseTime ="
												+ data.lGetPurchaseTime()
												+ " Account Email ="
												+ data.sGetAccountEmail());
							} catch (Exception e) {
								continue;
							}
						} else if (Key.equals("vUpdateUserRootedFlag")
								|| Key.equals(String.valueOf(G9Constant.STORE_APPS_BAKUP))) {

							try {
								// Entries without a boolean value are skipped
								((Boolean) PendingRequests.get(Key)).booleanValue();

								// Only the rooted flag is deleted from storage. A backup-key entry
								// stays in place.
								if (Key.equals("vUpdateUserRootedFlag")) {
									HashMap<String, Object> PendingRequests1 = oDataStorage.sReadPendingRequestsHash();
									PendingRequests1.remove(Key);
									oDataStorage
											.vWritePendingRequestsHash(PendingRequests1);
								}
							} catch (Exception e) {
								continue;
							}

						} else {
							try {
								// Any unrecognised key is treated as a Purchase. A value of
								// another type throws and is skipped, and a null value is silently
								// dropped.
								Purchase data = (Purchase) PendingRequests.get(Key);
								if (data != null)
									PurchaseList.add(data);
							} catch (Exception e) {
								continue;
							}
						}

					}

					if (PurchaseList.size() > 0) {
						check = new PurchaseCheck(mContext);

						// When billing is unsupported the collected purchases are not processed on
						// this run.
						if (check.CheckBillingSupported()) {
							PurchaseManager pManager = new PurchaseManager(mContext);
							pManager.ManagePurchases(check.mHelper,
									PurchaseList);
						}
					}

				}
			}.start();
		}

	}
}
