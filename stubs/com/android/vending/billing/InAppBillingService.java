/*
 * Stand-in for the Google Play in-app billing service that PurchaseManager.billingService is bound to.
 * No store runs behind it: it sells nothing by itself and answers every purchase unpaid. Its catalogue
 * (prices) and the store's purchase list (purchases) are empty until a test fills them; only a test
 * may set paying.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class InAppBillingService {
	/** sku -> price of the products the store sells. */
	public static final Map<String, String> prices = new HashMap<String, String>();
	/** sku -> purchase token of the items the store says are bought. */
	public static final Map<String, String> purchases = new LinkedHashMap<String, String>();
	/** Whether a purchase is paid; false, except where a test sets it. */
	public static boolean paying = false;
	private static int tokens = 0;

	public static InAppBillingService bind(Context context) {
		return context != null ? new InAppBillingService() : null;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle query) throws Exception {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : query.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				details.add(new JSONObject().put("productId", sku).put("price", prices.get(sku)).toString());
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, Bundle query, String continuation) throws Exception {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		for (Map.Entry<String, String> p : purchases.entrySet()) {
			skus.add(p.getKey());
			data.add(new JSONObject().put("productId", p.getKey()).put("purchaseToken", p.getValue()).toString());
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return b;
	}

	/** Buys a product: answers 1 (not paid) unless paying is set, else 7 if it is owned already. */
	public Bundle buy(int apiVersion, String packageName, String sku, String type) throws Exception {
		Bundle b = new Bundle();
		int code = !paying || !prices.containsKey(sku) ? 1 : purchases.containsKey(sku) ? 7 : 0;
		if (code == 0) {
			String token = "t" + (++tokens);
			purchases.put(sku, token);
			b.putString("INAPP_PURCHASE_DATA", new JSONObject().put("productId", sku).put("purchaseToken", token).toString());
		}
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String token) {
		return purchases.values().remove(token) ? 0 : 8;
	}
}
