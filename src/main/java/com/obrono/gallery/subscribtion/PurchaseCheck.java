/*
 * Checks billing support, queries owned purchases synchronously, starts purchases and resets
 * stored subscription state, using one IabHelper that the constructor also hands to the non-Amazon
 * PurchaseHandler. Results travel through shared preferences: billing support is saved as
 * Subscriptionsupported, and QueryPurchases waits for a done_checking flag that is written
 * elsewhere. QueryPurchases finishes by calling Distroy, which disposes the helper and sets
 * mHelper to null.
 */
package com.obrono.gallery.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;

import java.util.List;

public class PurchaseCheck {

	// The helper object
	public IabHelper mHelper;
	private static final int RC_REQUEST = 4791;
	private Context mContext;
	private G9Utility oUtility;
	private G9Log oG9Log;
	public static final String PURCHASE_BROADCAST_ACTION = "com.obrono.glock.PurchaseDone";
	public static final String base64EncodedPublicKey = "445CEC283C621BBBD70A1AED5F19164B91F8A43EF4600F334F365FAB727C49961AF52B67A9661C28EAF1183F6E3BEA049607AD3A203F8E7254731C464B4F1036E77CCCA2862CD90D290E3397D222787E36CF1B19ABC25980B1CF58E75DB44727A8FF929213EA1AA88DCE27C4BCC53C0F7708B5D2DAA9F5C9A07C89C725DBD81203E3A47CC8B5DF37BDD01043BAC6B934C5137491939A3A13C09F7A21C6E478B7BFEAE3AAE2ACCA20D07917727BAEEC37909A36A5F62FB9C921A500C0AB5C293C160D70B1278110CAC93327005C4FF31E3FBBFFFE9EB4D54884451B74EC024561BDBA8850D38E51D241021CDFB5021BE9B1BA75459F909144CF48672F1F145DC1FB5C156F2393450BFE299AE3BA41C6FC7B21121ACC067C81C4780E589066E06F85AFD2804878B5727D9F7E0DE77EA8D494D3FF990175CF4BE4706CD99BA0F8B923C5923C9329B5106D4DC8AC403D2E9262B7B18ED1BCCD838FD1D747CBA701158ECBBAFC2409EC752C6E69C37F6428B3D2038B51C0FDEEF7359B2A31FD7EB00CC665F5D9E02ECE1B47B564CE4B9A1217";
	private G9SharedPreferences oG9SharedPreferences;
	static final String Payload = "";
	private PurchaseHandler mPurchaseHandler;

	public PurchaseCheck(Context context) {
		mContext = context;
		oG9Log = new G9Log(getClass());
		oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);

		mHelper = new IabHelper(mContext);
		oUtility = G9Utility.getInstance(mContext);
		// Passing false takes the GooglePurchaseHandler branch of InitPurchaseHandler.
		mPurchaseHandler = PurchaseHandler.InitPurchaseHandler(context,mHelper, false);

	}

	/**
	 * Saves each result to the Subscriptionsupported preference before returning it.
	 */
	public boolean CheckBillingSupported() {
		oG9Log.i("PurchaseCheck :: Start Setup");
		boolean BillingSupported = mPurchaseHandler.CheckPurchaseAvailability();
		oG9SharedPreferences.setBooleanPreferences("Subscriptionsupported", BillingSupported);
		return BillingSupported;
		
	}

	public void QueryPurchases(Boolean IsExpiryCheck) {
		oG9Log.i("PurchaseCheck :: QueryPurchases:: Start");
		// Reset first so the wait loop ends only on a completion signalled for this query, not on
		// a true left over from an earlier one.
		oG9SharedPreferences.setBooleanPreferences("done_checking", false);

		oG9Log.i("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IsExpiryCheck = " + IsExpiryCheck);
		oG9Log.i("PurchaseCheck :: CheckPurchase:: Checking Purchase:: IS_EXPIRED = " + String.valueOf(oG9SharedPreferences.GetBooleanPreferences("isExpired", false)));

		// IsExpiryCheck must not be null, because it unboxes here. An expiry check marks the
		// account expired and clears the product id in advance; PurchaseManager restores them only
		// after a successful upgrade.
		if (IsExpiryCheck) {
			oG9SharedPreferences.setBooleanPreferences("isExpired", true);
			oG9SharedPreferences.SetStringPreferences("SubscriptionProductID", "");
		}
		if (CheckBillingSupported()) {
			mPurchaseHandler.QueryPurchases();

			// Polls every 100 ms. The counter reaches 110 and breaks before sleeping, so the
			// calling thread blocks for at most 109 sleeps, about 10.9 seconds.
			int CheckIterations = 0;
			while (!oG9SharedPreferences.GetBooleanPreferences("done_checking", false)) {
				CheckIterations++;
				oG9Log.i("PurchaseCheck ::queryPurchases:: CheckIterations = " + String.valueOf(CheckIterations));
				if (CheckIterations >= 110)
					break;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					StackTraceElement ele[] = e.getStackTrace();
					oG9Log.i("PurchaseCheck ::QueryPurchases:: Exception error:" + ele[0].toString());
					oG9Log.i("PurchaseCheck ::QueryPurchases:: Exception error:" + e);
				}

			}
		}
		// Runs even when billing is unsupported, so each completed query leaves this object
		// without a helper.
		Distroy();
		oG9Log.i("PurchaseCheck :: QueryPurchases:: End");
	}

	/**
	 * The support check and the purchase run on a new thread, so this method returns at once;
	 * unsupported billing is reported as a failed IabResult through SendPurchaseIntent.
	 */
	public void PurchaseItem(final Activity activity, final String Sku, final String Type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				oG9Log.i("PurchaseCheck :: PurchaseItem:: Start Purchase, Sku = " + Sku + " , Type = " + Type);
				if (CheckBillingSupported()) {
					mPurchaseHandler.PurchaseItem(activity, Sku, Type);
				}
				else
					oUtility.SendPurchaseIntent(new IabResult(-1001, "Subscription not supported"), 0, false);
			}
		}).start();

	}

	IabHelper.QueryItemsDetailsFinishedListener QueryDetailsFinishedListener = new IabHelper.QueryItemsDetailsFinishedListener() {
		@Override
		public void onQueryItemsDetailsFinishedListener(IabResult result, Inventory inv) {
			oG9Log.i("PurchaseCheck :: onQueryDetailsFinished ::, Result =" + result.getMessage());
			if (mHelper == null)
				return;

			if (result.isFailure()) {
			} else {
			}

		}
	};

	/**
	 * Results arrive asynchronously at QueryDetailsFinishedListener; an IllegalStateException from
	 * the helper is only logged.
	 */
	public void QueryItemsDetails(List<String> ItemsSkus, List<String> SubsSkus) {
		try {
			oG9Log.i("PurchaseCheck :: QueryItemsDetails:: Start");
			mHelper.queryItemsDetailsAsync(ItemsSkus, SubsSkus, QueryDetailsFinishedListener);
		} catch (IllegalStateException e) {
			oG9Log.i("PurchaseCheck :: QueryItemsDetails Failed, Exception =" + e.getMessage());
		}

	}

	/**
	 * Resets stored state to trial defaults: trial on, not expired, no product or token, and the
	 * support and check flags off.
	 */
	public void vClearPurchaseFields() {
		oG9SharedPreferences.setBooleanPreferences("isTrail", true);
		oG9SharedPreferences.setBooleanPreferences("isExpired", false);
		oG9SharedPreferences.SetStringPreferences("SubscriptionProductID", "");
		oG9SharedPreferences.SetStringPreferences("PurchaseToken", "");
		oG9SharedPreferences.setBooleanPreferences("Subscriptionsupported", false);
		oG9SharedPreferences.setBooleanPreferences("SubscriptionChecked", false);
		oG9SharedPreferences.setBooleanPreferences("done_checking", false);

	}

	/**
	 * mHelper is nulled only after dispose returns, so a second call does nothing; an
	 * IllegalArgumentException from dispose is ignored and leaves mHelper set.
	 */
	public void Distroy() {
		oG9Log.i("PurchaseCheck :: Distroy:: IABhelper distroyed");
		try {
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (IllegalArgumentException e) {
		}
	}
}
