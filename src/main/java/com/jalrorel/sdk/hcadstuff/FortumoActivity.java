package com.jalrorel.sdk.hcadstuff;

import mp.PaymentActivity;

/**
 * Alias activity for FortumoSDK integration
 */
public final class FortumoActivity extends PaymentActivity {

	/** Empty Ctor by design */
	public FortumoActivity() {
		// Adds no behaviour; everything comes from PaymentActivity.
		super();
	}

}
