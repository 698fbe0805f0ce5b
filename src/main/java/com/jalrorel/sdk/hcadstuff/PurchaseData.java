package com.jalrorel.sdk.hcadstuff;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its JSON purchase data).
 */
public final class PurchaseData {
	private final String json;
	private final String sku;
	private final String token;

	PurchaseData(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.json = json;
		sku = o.optString("productId", null);
		token = o.optString("purchaseToken", null);
	}

	public final String getSku() {
		return sku;
	}

	final String getToken() {
		return token;
	}

	@Override
	public final String toString() {
		return json;
	}
}
