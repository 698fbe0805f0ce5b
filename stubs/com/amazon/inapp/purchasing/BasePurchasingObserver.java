/*
 * Stand-in for Amazon's In-App Purchasing v1 observer base (com.amazon.inapp.purchasing).
 * There is no Amazon store here: the observer is never told of a purchase, so all stays unpaid.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	private final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}
}
