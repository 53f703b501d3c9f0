/*
 * Holds one name and value pair, set in the constructor and exposed only through getters.
 */
package com.obrono.gallery.Entity;

public class DetailsItemModel 
{
	private String itemName = "";
	private String itemValue = "";	
	
	public DetailsItemModel(String oItemName, String oItemValue)
	{
		this.itemName = oItemName;
		this.itemValue = oItemValue;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemValue() {
		return itemValue;
	}
	
}
