/*
 * Stand-in for OpenIAB's listener types (org.onepf.oms.appstore.googleUtils.IabHelper), which no registry serves.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
	}

	public interface OnIabSetupFinishedListener {
	}

	public interface QueryInventoryFinishedListener {
	}
}
