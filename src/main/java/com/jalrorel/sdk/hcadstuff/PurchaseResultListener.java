/*
 * Callback that receives a purchase's data together with its result.
 */
package com.jalrorel.sdk.hcadstuff;

public interface PurchaseResultListener {

	public void onResult(final PurchaseData purchase, final PurchaseResult result);

}
