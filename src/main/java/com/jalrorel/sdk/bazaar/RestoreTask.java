package com.jalrorel.sdk.bazaar;

import android.os.Bundle;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The store's inventory that RestoreThread works on: the products' prices and the purchases it lists.
 */
final class RestoreTask {

    final Hashtable<String, String> prices = new Hashtable<String, String>();
    final Vector<PurchaseListener> purchases = new Vector<PurchaseListener>();

    RestoreTask(Bundle inventory) {
        Bundle found = inventory.getBundle("prices");
        for (String sku : found.keySet()) {
            prices.put(sku, found.getString(sku));
        }
        for (String json : inventory.getStringArrayList("purchases")) {
            try {
                purchases.add(new PurchaseListener(json));
            } catch (Exception e) {
                System.out.println("_BZR_ bogus purchase: " + json);
            }
        }
    }
}
