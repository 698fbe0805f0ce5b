/*
 * Stand-in for Amazon's In-App Purchasing v1 manager (com.amazon.inapp.purchasing). It keeps the
 * registered observer; there is no Amazon store behind it, so nothing is ever bought or restored.
 */
package com.amazon.inapp.purchasing;

public final class PurchasingManager {

	private static BasePurchasingObserver observer = null;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}
}
