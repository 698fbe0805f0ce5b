package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Play in-app billing: product prices, purchases, and the owned skus kept in step with the
 * service's purchase list (PurchaseRequestThread).
 */
public final class PurchaseManager {

	private static final String PREFS_KEY = "N_B_owned";

	/**
	 * Receives the results of the billing calls
	 */
	public interface Listener {
		public void onInitResult(boolean ok);
		public void onProductsLoaded(Hashtable<String, String> prices);
		public void itemPurchased(String sku);
		public void itemRevoked(String sku);
	}

	final Vector<String> ownedSkus = new Vector<String>();
	/** Product skus, mapped to whether each is consumable */
	Hashtable<String, Boolean> skuMap = null;
	Listener listener = null;
	Context context = null;
	InAppBillingService billingService = null;
	boolean debug = false;

	/**
	 * Binds the billing service, reports whether it is available and the products' prices,
	 * then restores the owned skus.
	 */
	public synchronized final void init(Activity act, Hashtable<String, Boolean> skus, Listener l) {
		if (context != null)
			throw new IllegalStateException("N_B inited");
		if (act == null)
			throw new NullPointerException("N_B null cntxt");
		if (skus == null || skus.isEmpty())
			throw new IllegalArgumentException("N_B no skus");
		if (l == null)
			throw new NullPointerException("N_B null lst");
		context = act;
		skuMap = skus;
		listener = l;
		loadOwnedSkus();
		billingService = InAppBillingService.bind(act);
		boolean ok = billingService != null && billingService.isBillingSupported(3, act.getPackageName(), "inapp") == 0;
		listener.onInitResult(ok);
		if (ok) {
			queryProducts();
			restore();
		}
	}

	private void queryProducts() {
		Hashtable<String, String> prices = new Hashtable<String, String>();
		try {
			Bundle q = new Bundle();
			q.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuMap.keySet()));
			Bundle details = billingService.getSkuDetails(3, context.getPackageName(), "inapp", q);
			int responseCode = details.getInt("RESPONSE_CODE", -1);
			if (responseCode == 0) {
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					JSONObject o = new JSONObject(json);
					prices.put(o.getString("productId"), o.getString("price"));
				}
			} else {
				System.out.println("N_B qP err " + responseCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener.onProductsLoaded(prices);
	}

	/**
	 * Brings the owned skus in step with the service's purchase list, in the background.
	 */
	public final void restore() {
		if (billingService != null)
			new PurchaseRequestThread(this).start();
	}

	/**
	 * Buys a product; the result goes to l, with the purchase when it is paid.
	 */
	public final void purchase(String sku, PurchaseResultListener l) {
		PurchaseData pd = null;
		int code = 3;
		try {
			if (billingService != null) {
				Bundle b = billingService.buy(3, context.getPackageName(), sku, "inapp");
				code = b.getInt("RESPONSE_CODE", -1);
				if (code == 0) {
					pd = new PurchaseData(b.getString("INAPP_PURCHASE_DATA"));
					if (!processPurchase(pd, true))
						code = 6;
				} else if (code == 7) {
					restore();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 6;
		}
		l.onResult(pd, new PurchaseResult(code));
	}

	final boolean isConsumable(String sku) {
		Boolean consumable = skuMap.get(sku);
		return consumable != null && consumable.booleanValue();
	}

	/**
	 * Hands on a purchase: a consumable is consumed, a non-consumable that was just bought is
	 * added to the owned skus (restored ones are kept by PurchaseRequestThread).
	 */
	final boolean processPurchase(PurchaseData pd, boolean bought) {
		String sku = pd.getSku();
		if (debug)
			System.out.println("N_B pP(" + pd + ", " + bought + ")");
		if (isConsumable(sku)) {
			int r = billingService.consumePurchase(3, context.getPackageName(), pd.getToken());
			if (r != 0) {
				System.out.println("N_B pP cons err " + r);
				return false;
			}
		} else {
			if (!bought)
				return false;
			synchronized (ownedSkus) {
				if (ownedSkus.contains(sku))
					return true;
				ownedSkus.add(sku);
				saveOwnedSkus();
			}
		}
		listener.itemPurchased(sku);
		return true;
	}

	final void saveOwnedSkus() {
		synchronized (ownedSkus) {
			context.getSharedPreferences(PREFS_KEY, 0).edit()
					.putStringSet(PREFS_KEY, new HashSet<String>(ownedSkus)).commit();
		}
	}

	private void loadOwnedSkus() {
		synchronized (ownedSkus) {
			ownedSkus.clear();
			ownedSkus.addAll(context.getSharedPreferences(PREFS_KEY, 0).getStringSet(PREFS_KEY, new HashSet<String>()));
		}
	}
}
