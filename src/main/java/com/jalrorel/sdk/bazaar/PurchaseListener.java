package com.jalrorel.sdk.bazaar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store hands on when its purchase flow or its purchase list answers (its JSON).
 */
final class PurchaseListener {

    final String sku;
    final String token;
    private final String json;

    PurchaseListener(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
    }

    public String toString() {
        return json;
    }
}
