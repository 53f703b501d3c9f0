/*
 * Base class for store billing handlers, whose default methods report no billing and do nothing;
 * InitPurchaseHandler picks the Amazon or Google subclass and is the only path that can construct
 * one.
 */
package com.obrono.gallery.subscribtion;

import android.app.Activity;
import android.content.Context;

import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;

public class PurchaseHandler {
	public static boolean isInitialized = false;
	public IabHelper mHelper;
	public Context mContext;
	public G9Utility oUtility;
	public boolean mIsAmazon;
	public G9Log oG9Log;
	public G9SharedPreferences oG9SharedPreferences;

	public enum SdkType {
		GooglePlay, Amazon
	};

	/**
	 * A subclass constructor reaches this through super(). It throws unless InitPurchaseHandler
	 * has just set isInitialized, then clears the flag so a later direct new fails.
	 */
	public PurchaseHandler() throws Exception {
		if (!isInitialized) {
			throw new Exception("Instantiating class is not allowed, use InitPurchaseHandler instead.");
		}
		isInitialized = false;
	}

	/**
	 * Returns null if the chosen subclass constructor throws.
	 */
	public static PurchaseHandler InitPurchaseHandler(Context context, IabHelper mHelper, boolean isAmazon) {
		isInitialized = true;
		PurchaseHandler oPurchaseHandler = null;
		try {
			if (isAmazon)
				oPurchaseHandler = new AmazonPurchaseHandler(context, isAmazon);
			else
				oPurchaseHandler = new GooglePurchaseHandler(context, mHelper, isAmazon);
		} catch (Exception ex) {
		}
		return oPurchaseHandler;
	}

	public boolean CheckPurchaseAvailability() {
		return false;

	}

	public void QueryPurchases() {

	}

	public void PurchaseItem(Activity activity, String Sku, String Type) {

	}

}
