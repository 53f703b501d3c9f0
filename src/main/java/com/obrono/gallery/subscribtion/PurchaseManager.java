/*
 * Turns a store's owned purchases into at most one account upgrade. ManagePurchases classifies
 * each non-cancelled purchase by its SKU and keeps the plan with the highest capacity. It compares
 * that plan with the stored capacity, token and expiry state, and if an upgrade is warranted it
 * sends it on a background thread. That thread records a pending transaction, calls
 * UpgradeUserAccount and, on success, updates subscription preferences and starts UploadService.
 */
package com.obrono.gallery.subscribtion;

import android.content.Context;
import android.content.Intent;

import com.obrono.gallery.GService.UploadService;
import com.obrono.gallery.Managers.UserManager;
import com.obrono.gallery.Utility.CustomExceptions;
import com.obrono.gallery.Utility.DataStorage;
import com.obrono.gallery.Utility.Enumeration;
import com.obrono.gallery.Utility.G9Constant;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.Utility.PendingUpdateUserTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseManager {

	private Context mContext;
	private G9Utility oUtility;
	private String RemoveAds = "removeads";
	private String ProtectDevices = "protectdevices";
	private G9SharedPreferences oG9SharedPreferences;
	private boolean IsAmazon1;
	public boolean SendingTransactions = false;
	public boolean PendingTransactions = false;
	private G9Log oG9Log = new G9Log(getClass());

	public PurchaseManager(Context context) {
		mContext = context;
		oUtility = G9Utility.getInstance(context);
		oG9SharedPreferences = G9SharedPreferences.getInstance(context);

	}

	public void ManagePurchases(IabHelper mHelper, Inventory inv) {
		ManagePurchases(mHelper, inv.getAllPurchases());
	}

	public void ManagePurchases(IabHelper mHelper, final List<Purchase> Purchases) {
		oG9Log.i("PurchaseManager::ManagePurchases:: Start Managing Purchases");
		long capacity = 0;
		long Flag = 0;
		Purchase vp = null;
		ArrayList<PurchaseRequest> PurchasesList = new ArrayList<PurchaseRequest>();
		Random rand = new Random();

		// Only cancelled purchases are skipped here, since verifyDeveloperPayload accepts every
		// purchase.
		for (Purchase purchase : Purchases) {
			// if item is purchased
			IabHelper.PurchaseState state = purchase.getPurchaseState();
			if (state == IabHelper.PurchaseState.CANCELED) {
				continue;
			}

			if (verifyDeveloperPayload(purchase)) {
				Flag = GetPurchaseFlags(purchase.getSku());
				oG9Log.i("PurchaseManager :: ManagePurchases:: Test Flag::Flag = " + Flag);

				capacity = oUtility.GetPurchaseCapacity(purchase.getSku());
				oG9Log.i("PurchaseManager::ManagePurchases:: INFO , " + GSUtilities.setParameters(mContext, "Flag= " + String.valueOf(Flag) + " , capacity = "
						+ String.valueOf(capacity)));

				// Keeps the plan with the larger capacity, and a capacity of -1 also replaces the
				// current pick. Example: capacities 2 then 5 leave vp at the 5 plan, and 5 then 2
				// also leave the 5 plan.
				if (Flag == G9Constant.STORE_PLAN) {
					if (vp == null) {
						vp = purchase;
					} else {
						if (capacity > oUtility.GetPurchaseCapacity(vp.getSku()) || capacity == -1L) {
							vp = purchase; 
						}
					}
					oG9SharedPreferences.setBooleanPreferences("ARE_ADS_REMOVED", false);

				} else if (Flag == G9Constant.STORE_REMOVE_ADS)
					oG9SharedPreferences.setBooleanPreferences("ARE_ADS_REMOVED", false);
			}

		}

		if (vp != null) {
			capacity = oUtility.GetPurchaseCapacity(vp.getSku());
			// The stored Capacity string, or the shown default, is parsed with Long.valueOf; a
			// non-numeric value throws NumberFormatException.
			long UserCapacity = Long.valueOf(oG9SharedPreferences.GetStringPreferences("Capacity", "1073741824"));
			String Token = oG9SharedPreferences.GetStringPreferences("PurchaseToken", "");
			boolean isExpired = oG9SharedPreferences.GetBooleanPreferences("isExpired", false);
			oG9Log.i("PurchaseManager::ManagePurchases:: purchase capacity = " + String.valueOf(capacity) 
					+ " , User capacity = " + String.valueOf(UserCapacity) 
					+ " , isExpired = " + isExpired);

			// An upgrade is queued when any of these holds: no token is stored, the plan capacity
			// is -1, the account is expired and the plan is at least the stored capacity, or the
			// plan exceeds a nonzero stored capacity. Example: stored 10, plan 20, not expired
			// gives 20 > 10, so it qualifies; a plan of 10 would not.
			if (GSUtilities.isNullOrEmpty(Token) 
					|| capacity == -1L
					|| (isExpired && (capacity >= UserCapacity)) 
					|| ((UserCapacity != 0) && (capacity > UserCapacity))) {
				// Skips the request when the stored token already equals this purchase's token, so
				// the same purchase is not sent again.
				if(!oG9SharedPreferences.GetStringPreferences("PurchaseToken", "").equals(vp.getToken()))
				    PurchasesList.add(new PurchaseRequest(G9Constant.STORE_PLAN, capacity, Enumeration.PurchaseRequestStatus.Equal.ordinal(), vp));
			}

		}

		final UserManager oUserManager = new UserManager(mContext);

		if (PurchasesList.size() != 0) {
			oG9Log.i("PurchaseManager::ManagePurchases:: List Size = " + String.valueOf(PurchasesList.size()));
			// The thread works on a copy of the list, and SendingTransactions stays true until the
			// thread finishes.
			final ArrayList<PurchaseRequest> Requests = (ArrayList<PurchaseRequest>) PurchasesList.clone();
			SendingTransactions = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String Email = oUtility.GetAccountEmail();
					try {
						oUtility.requestGuid();
					} catch (CustomExceptions customExceptions) {
						customExceptions.printStackTrace();
					}
					for (final PurchaseRequest PurchaseReqItem : Requests) {
						if (PurchaseReqItem.Flag == G9Constant.STORE_PLAN) {
							Purchase p = PurchaseReqItem.purchase;

							int productType = Enumeration.RequestProductType.Subscription.ordinal();

							// Subscription is the default product type; items of type inapp are
							// sent as managed products.
							if (p.getItemType().equals("inapp"))
								productType = Enumeration.RequestProductType.Managed.ordinal();

							DataStorage oDataStorage = DataStorage.getInstance(mContext);
							HashMap<String, Object> PendingRequests = oDataStorage.sReadPendingRequestsHash();
							PendingUpdateUserTransaction PendingRequest = new PendingUpdateUserTransaction(p.getOrderId(), p.getSku(), p.getPurchaseTime(),
									p.getPurchaseState(), Email, p.getToken(), productType, p.getIsAmazon());
							// The pending transaction is written before UpgradeUserAccount runs
							// and under one fixed key, so each new plan request replaces any
							// earlier pending one.
							PendingRequests.put("vUpdateUserTransactionStatus", PendingRequest);
							oDataStorage.vWritePendingRequestsHash(PendingRequests);
							oG9Log.i("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Added:");
							oUserManager.UpgradeUserAccount(p.getOrderId(), p.getSku(), p.getPurchaseTime(),
									p.getPurchaseState(), oUtility.GetAccountEmail(), p.getToken(), productType,
									p.getIsAmazon());
							// Only a Success result clears the trial and expired flags, stores the
							// SKU as the subscription product and starts UploadService through the
							// application context.
							if (oUserManager.eAuthenticateMessage.equals(Enumeration.AuthenticateMessage.Success)) {
								oG9SharedPreferences.setBooleanPreferences("isTrail", false);
								oG9SharedPreferences.setBooleanPreferences("isExpired", false);
								oG9Log.i("PurchaseManager::ManagePurchases:: UPLOAD_ENABLED = " + String.valueOf(oG9SharedPreferences.GetBooleanPreferences("isTrail", true)));
								oG9SharedPreferences.SetStringPreferences("SubscriptionProductID", p.getSku());
								mContext.getApplicationContext().startService(new Intent(mContext.getApplicationContext(), UploadService.class));
							}
						}
					}
					SendingTransactions = false;
				}
			
			}).start();
		}

	}

	private class PurchaseRequest {
		long Capacity;
		long Flag;
		Purchase purchase;
		int Status;

		PurchaseRequest(long flag, long capacity, int status, Purchase purchase) {
			Capacity = capacity;
			Flag = flag;
			this.purchase = purchase;
			Status = status;
		}
	}

	/**
	 * Returns true for every purchase, so this check excludes nothing.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}

	/**
	 * Splits the SKU into six dot-separated parts. Because the first group is greedy, group 5 is
	 * the second-to-last part. The result is Other only when that part is others, and SKUs with
	 * fewer than five dots do not match and count as Plan. Example: a.b.c.d.others.x gives Other,
	 * while a.b gives Plan.
	 */
	private int iPlanType(String productId) {
		Pattern PlanPattern = Pattern.compile("(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)");
		Matcher pm = PlanPattern.matcher(productId);
		int type = Enumeration.PurchaseType.Plan.ordinal();
		if (pm.matches()) {
			if (pm.group(5).equals("others")) {
				type = Enumeration.PurchaseType.Other.ordinal();
			}
		}
		return type;
	}

	/**
	 * Plan SKUs map to STORE_PLAN. Other SKUs map to STORE_REMOVE_ADS when their lowercase form
	 * contains removeads, and to STORE_NOTVALID otherwise. Example: a.b.c.d.others.RemoveAds_1
	 * gives STORE_REMOVE_ADS.
	 */
	public long GetPurchaseFlags(String Sku) {
		long longValue = G9Constant.STORE_NOTVALID;
		int Type = iPlanType(Sku);
		if (Type == Enumeration.PurchaseType.Plan.ordinal()) {
			longValue = G9Constant.STORE_PLAN;
		} else if (Type == Enumeration.PurchaseType.Other.ordinal()) {
			longValue = G9Constant.STORE_NOTVALID;
			if (Sku.toLowerCase().contains(RemoveAds))
				longValue = G9Constant.STORE_REMOVE_ADS;

		}
		return longValue;
	}

}
