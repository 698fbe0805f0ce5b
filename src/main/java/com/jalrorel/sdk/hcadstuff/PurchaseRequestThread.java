/*
 * Background thread that asks the billing service for in-app purchases of the owner's known
 * product ids and reconciles them with the owner's stored owned-sku list. Each returned purchase
 * JSON is parsed into PurchaseData. Non-consumable skus form the new owned set, and consumables
 * are collected. Under the owner's ownedSkus lock it adds newcomers and removes skus that were not
 * returned, notifying the listener of each change and saving once if anything changed. Consumables
 * are then passed to processPurchase.
 */
package com.jalrorel.sdk.hcadstuff;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

final class PurchaseRequestThread extends Thread {
    private PurchaseManager owner;

    /**
     * Constructor
     */
    PurchaseRequestThread(PurchaseManager hoster) {
	super();
	owner = hoster;
    }

    @Override
    /**
     * Thread run method.
     * Sends a request for already purchased or not consumed in-app products
     * and updates the stored inApp item history from the response.
     */
    public final void run() {
	try {
	    if (owner.debug) {
		System.out.println("N_B requestPurchases()...");
	    }
	    // The product ids are the keys of the owner's skuMap. If skuMap is null, the exception
	    // ends the run through the outer catch.
	    ArrayList<String> productIdArray = new ArrayList<String>(owner.skuMap.keySet());
	    if (owner.debug) {
		System.out.println("N_B ...requestPurchases() productIdArray=" + productIdArray);
	    }

	    Bundle b = new Bundle();
	    b.putStringArrayList("ITEM_ID_LIST", productIdArray);
	    Bundle ownedItems = owner.billingService.getPurchases(3, owner.context.getPackageName(),
		    "inapp", b, null);
	    // RESPONSE_CODE falls back to -1 when absent, which takes the error branch below.
	    int responseCode = ownedItems.getInt("RESPONSE_CODE", -1);
	    if (owner.debug) {
		System.out.println("N_B ...requestPurchases() responseCode=" + responseCode);
	    }

	    if (responseCode == 0) {
		ArrayList<String> ownedProducts =
			ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> responseList =
			ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		if (owner.debug) {
		    System.out.println("N_B ...requestPurchases() ownedProducts=" + ownedProducts);
		    System.out.println("N_B ...requestPurchases() responseList=" + responseList);
		}

		// A null or empty list skips reconciliation, so skus already stored are neither revoked
		// nor saved.
		if (responseList != null && responseList.size() > 0) {
		    if (owner.debug) {
			System.out.println("N_B ...requestPurchases() responseList.size()="
				+ responseList.size());
		    }

		    Vector<String> ownedSkus = new Vector<String>();
		    Vector<PurchaseData> newOnes = new Vector<PurchaseData>();
		    // A bad entry is logged and skipped without stopping the rest.
		    for (String json : responseList) {
			try {
			    if (json == null || json.length() <= 0) {
				System.out.println("...N_B rP() bogus json:" + json);
				continue;
			    }

			    PurchaseData purch = new PurchaseData(json);
			    if (owner.debug) {
				System.out.println("N_B .....requestPurchases()" + " got purchase: '" + purch + "'");
			    }

			    String sku = purch.getSku();
			    if (sku == null || sku.length() <= 0) {
				System.out.println("...N_B rP() bogus sku:" + sku);
				continue;
			    }

			    if (owner.debug) {
				System.out.println("N_B .......requestPurchases() got"
					+ " sku: '" + sku + "' (" + owner.isConsumable(sku) + ")");
			    }

			    // consumable purchases are handled below, the others are kept as owned skus
			    if (owner.isConsumable(sku)) {
				newOnes.add(purch);
			    } else {
				ownedSkus.add(sku);
			    }
			} catch (Exception eJson) {
			    System.out.println("N_B rP() json exc (" + json + "): " + eJson);
			    continue;
			}
		    }

		    // update the locally stored owned skus
		    synchronized (owner.ownedSkus) {
			// Tracks whether the stored list changed, so it is saved once at the end rather than
			// on each edit.
			boolean dirty = false;
			try {
			    // first, add newcomer skus
			    Iterator<String> i = ownedSkus.iterator();
			    while (i.hasNext()) {
				String s = i.next();
				// Example: stored {a, b}, returned {b, c}. c is added and itemPurchased(c) fires,
				// then a is removed and itemRevoked(a) fires, followed by one save.
				if (!owner.ownedSkus.contains(s)) {
				    owner.ownedSkus.add(s);
				    dirty = true;
				    owner.listener.itemPurchased(s);
				}
			    }

			    // next, remove items that are no longer owned
			    i = owner.ownedSkus.iterator();
			    while (i.hasNext()) {
				String s = i.next();
				if (!ownedSkus.contains(s)) {
				    // Removes through the iterator so the loop over the same vector can continue.
				    i.remove();
				    dirty = true;
				    owner.listener.itemRevoked(s);
				}
			    }
			} catch (Exception eNC) {
			    if (owner.debug) {
				System.out.println("...N_B rP() NC exc: " + eNC);
			    }
			    eNC.printStackTrace();
			} finally {
			    // Runs in finally, so changes made before a listener threw are still saved.
			    if (dirty) {
				owner.saveOwnedSkus();
			    }
			}
		    }

		    // handle the remaining purchases
		    for (PurchaseData pd : newOnes) {
			// Runs after the lock is released. Each collected consumable is handed to the owner
			// with false as the second argument.
			owner.processPurchase(pd, false);
		    }
		}
	    } else {
		// A non-zero response leaves the stored skus untouched.
		System.out.println("N_B rNCP err " + responseCode);
	    }
	} catch (Exception e) {
	    System.out.println("N_BrP() exc: " + e);
	    e.printStackTrace();
	}
    }
}
