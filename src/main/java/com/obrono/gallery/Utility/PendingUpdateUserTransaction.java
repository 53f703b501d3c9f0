/*
 * Holds one purchase update as a Serializable record, so that it can be stored and replayed later.
 * The constructor sets every field, and the getters only read them back. PendingTransactions
 * passes these values to UserManager.UpgradeUserAccount.
 */
package com.obrono.gallery.Utility;

import com.obrono.gallery.subscribtion.IabHelper;

import java.io.Serializable;

public class PendingUpdateUserTransaction implements Serializable {

	/**
	 * Fixed to 1L, so stored instances stay readable by Java serialization while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String OrderID;
	private String ProductID;
	private long PurchaseDateTime;
	private IabHelper.PurchaseState EnumPurchaseState;
	private String AccountEmail;
	private String PurchaseToken;
	/**
	 * Defaults to false, but the constructor sets it to true, so every instance built through the
	 * constructor reports true.
	 */
	private boolean Encrypted = false;
	private boolean isAmazon = false;
 	/**
 	 * This field is package-private, unlike the others. The NotSet ordinal is only a default and
 	 * is overwritten by the constructor argument.
 	 */
 	int	requestProductType = Enumeration.RequestProductType.NotSet.ordinal();
	
	
	public PendingUpdateUserTransaction(String OrderID, String ProductID, long PurchaseDateTime,
			IabHelper.PurchaseState EnumPurchaseState, String AccountEmail,String PurchaseToken,int RequestProductType, boolean isAmazon){
		
		this.OrderID = OrderID;
		this.ProductID = ProductID;
		this.PurchaseDateTime = PurchaseDateTime;
		this.EnumPurchaseState = EnumPurchaseState;
		this.AccountEmail = AccountEmail;
		this.PurchaseToken=PurchaseToken;
		this.Encrypted = true;
		this.requestProductType=RequestProductType;
		this.isAmazon=isAmazon;
	}

	public String sGetOrderID() {
		return this.OrderID;
	}
	public String sGetProductID() {
		return this.ProductID;
	}
	public long lGetPurchaseTime() {
		return this.PurchaseDateTime;
	}
	
	public IabHelper.PurchaseState GetPurchaseState() {
		return this.EnumPurchaseState;
	}
	
	public String sGetAccountEmail() {
		return this.AccountEmail;
	}
	public String sGetPurchaseToken() {
		return this.PurchaseToken;
	}
	
	public boolean GetEncrypted() {
		return this.Encrypted;
	}
	public boolean GetIsAmazon() {
		return this.isAmazon;
	}
	
	public int GetRequestProductType() {
		return this.requestProductType;
	}
	
}
