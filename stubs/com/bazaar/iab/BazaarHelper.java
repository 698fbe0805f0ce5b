/*
 * Stand-in for the Bazaar store's in-app billing helper that BazaarIAP.helper holds.
 * No store app runs behind it: it sells nothing by itself and answers every purchase unpaid.
 * Its catalogue (prices) and the store's purchase list (purchases) are empty until a test fills
 * them; only a test may set paying.
 */
package com.bazaar.iab;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BazaarHelper {
	/** sku -> price of the products the store sells. */
	public static final Map<String, String> prices = new HashMap<String, String>();
	/** sku -> purchase token of the items the store says are bought. */
	public static final Map<String, String> purchases = new LinkedHashMap<String, String>();
	/** Whether a purchase is paid; false, except where a test sets it. */
	public static boolean paying = false;
	private static int tokens = 0;
	private boolean setUp = false;

	/** 0 when billing is set up, 5 (developer error) without a public key. */
	public int startSetup(String publicKey) {
		setUp = publicKey != null && publicKey.length() > 0;
		return setUp ? 0 : 5;
	}

	/** The prices of the known skus ("prices", a Bundle) and the purchases as JSON ("purchases"). */
	public Bundle queryInventory(List<String> skus) throws Exception {
		Bundle found = new Bundle();
		for (String sku : skus) {
			if (prices.containsKey(sku))
				found.putString(sku, prices.get(sku));
		}
		ArrayList<String> owned = new ArrayList<String>();
		for (Map.Entry<String, String> p : purchases.entrySet())
			owned.add(json(p.getKey(), p.getValue()));
		Bundle b = new Bundle();
		b.putBundle("prices", found);
		b.putStringArrayList("purchases", owned);
		return b;
	}

	/** Answers 1 (not paid) unless paying is set, 7 if owned already; "purchase" holds a paid one. */
	public Bundle launchPurchaseFlow(Activity activity, String sku) throws Exception {
		Bundle b = new Bundle();
		int code = !setUp ? 6 : !paying || !prices.containsKey(sku) ? 1 : purchases.containsKey(sku) ? 7 : 0;
		if (code == 0) {
			String token = "b" + (++tokens);
			purchases.put(sku, token);
			b.putString("purchase", json(sku, token));
		}
		b.putInt("response", code);
		return b;
	}

	public int consume(String token) {
		return setUp && purchases.values().remove(token) ? 0 : 8;
	}

	public void dispose() {
		setUp = false;
	}

	private static String json(String sku, String token) throws Exception {
		return new JSONObject().put("productId", sku).put("purchaseToken", token).toString();
	}
}
