package com.jalrorel.sdk.hcadstuff;

/**
 * Result of a purchase request: the billing service's response code (0 is success).
 */
public final class PurchaseResult {
	private final int response;

	PurchaseResult(int response) {
		this.response = response;
	}

	public final boolean isSuccess() {
		return response == 0;
	}

	public final int getResponse() {
		return response;
	}

	@Override
	public final String toString() {
		return "{PR: " + response + "}";
	}
}
