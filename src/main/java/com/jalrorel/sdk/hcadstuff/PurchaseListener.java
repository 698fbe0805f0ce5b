/*
 * Callback that receives the data of a purchase.
 */
package com.jalrorel.sdk.hcadstuff;

public interface PurchaseListener {

	public void onPurchase(final PurchaseData purchase);

}
