package com.jalrorel.sdk.bazaar;

import android.app.Activity;
import android.os.Bundle;

import com.bazaar.iab.BazaarHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * In-app billing through the Bazaar store: product prices, purchases, and the owned skus kept in
 * step with the store's purchase list.
 */
public final class BazaarIAP {

    private static final String PREFS_KEY = "_BZR_owned";

    /**
     * Receives the results of the billing calls.
     */
    public interface Listener {
        void onInitResult(boolean ok);

        void onProductsLoaded(Hashtable<String, String> prices);

        void onItemAdded(String sku);

        void onItemRemoved(String sku);

        void onPurchaseFailed(String sku, int response);
    }

    /** The store's helper; null until set up and after dispose. */
    BazaarHelper helper = null;
    boolean debugLog = false;
    /** Whether the first inventory (with the prices) has been handled. */
    boolean initialized = false;
    private Activity activity = null;
    /** Product skus, mapped to whether each is consumable. */
    private Hashtable<String, Boolean> products = null;
    private Listener listener = null;
    private final Vector<String> owned = new Vector<String>();

    /**
     * Sets up the store's helper, reports whether billing is available, then the products' prices
     * and the owned skus.
     */
    public synchronized void init(Activity act, String publicKey, Hashtable<String, Boolean> skus, Listener l) {
        if (activity != null) {
            throw new IllegalStateException("_BZR_ inited");
        }
        if (act == null || l == null) {
            throw new NullPointerException("_BZR_ null arg");
        }
        if (skus == null || skus.isEmpty()) {
            throw new IllegalArgumentException("_BZR_ no skus");
        }
        activity = act;
        products = skus;
        listener = l;
        synchronized (owned) {
            owned.addAll(act.getSharedPreferences(PREFS_KEY, 0).getStringSet(PREFS_KEY, new HashSet<String>()));
        }
        BazaarHelper h = new BazaarHelper();
        boolean ok = h.startSetup(publicKey) == 0;
        if (ok) {
            helper = h;
        }
        listener.onInitResult(ok);
        if (ok) {
            restorePurchases();
        }
    }

    /**
     * Asks the store for its inventory and handles it on a RestoreThread.
     */
    public void restorePurchases() {
        try {
            BazaarHelper h = helper;
            if (h != null) {
                new RestoreThread(this, new RestoreTask(h.queryInventory(new ArrayList<String>(products.keySet())))).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Buys a product; the store's answer is handled on a PurchaseThread.
     */
    public void purchase(String sku) {
        BazaarResult result = new BazaarResult(3, "not set up");
        PurchaseListener bought = null;
        try {
            BazaarHelper h = helper;
            if (h != null) {
                Bundle answer = h.launchPurchaseFlow(activity, sku);
                result = new BazaarResult(answer.getInt("response", 6), null);
                if (result.isSuccess()) {
                    bought = new PurchaseListener(answer.getString("purchase"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new BazaarResult(6, e.toString());
        }
        new PurchaseThread(this, result, bought, sku).start();
    }

    public void dispose() {
        if (helper != null) {
            helper.dispose();
        }
        helper = null;
    }

    private boolean isConsumable(String sku) {
        Boolean consumable = products.get(sku);
        return consumable != null && consumable.booleanValue();
    }

    /** A consumable is consumed, any other purchase is added to the owned skus; then reported. */
    private boolean process(PurchaseListener p) {
        if (isConsumable(p.sku)) {
            BazaarHelper h = helper;
            if (h == null || h.consume(p.token) != 0) {
                return false;
            }
        } else {
            synchronized (owned) {
                if (owned.contains(p.sku)) {
                    return true;
                }
                owned.add(p.sku);
                saveOwned();
            }
        }
        listener.onItemAdded(p.sku);
        return true;
    }

    private void saveOwned() {
        activity.getSharedPreferences(PREFS_KEY, 0).edit().putStringSet(PREFS_KEY, new HashSet<String>(owned)).commit();
    }

    /** First inventory: reports the products' prices. */
    static void reportPrices(BazaarIAP iap, RestoreTask inventory) {
        iap.listener.onProductsLoaded(inventory.prices);
    }

    /** Owned skus from the inventory: new ones added, revoked ones removed, consumables processed. */
    static void updateOwned(BazaarIAP iap, RestoreTask inventory) {
        Vector<String> listed = new Vector<String>();
        for (PurchaseListener p : inventory.purchases) {
            if (iap.isConsumable(p.sku)) {
                iap.process(p);
            } else if (iap.products.containsKey(p.sku)) {
                listed.add(p.sku);
            }
        }
        synchronized (iap.owned) {
            boolean dirty = false;
            for (String sku : listed) {
                if (!iap.owned.contains(sku)) {
                    iap.owned.add(sku);
                    dirty = true;
                    iap.listener.onItemAdded(sku);
                }
            }
            Iterator<String> i = iap.owned.iterator();
            while (i.hasNext()) {
                String sku = i.next();
                if (!listed.contains(sku)) {
                    i.remove();
                    dirty = true;
                    iap.listener.onItemRemoved(sku);
                }
            }
            if (dirty) {
                iap.saveOwned();
            }
        }
    }

    /** Whether a paid purchase is one of the products and has been handed on. */
    static boolean handlePurchase(BazaarIAP iap, PurchaseListener purchase) {
        return purchase != null && iap.products.containsKey(purchase.sku) && iap.process(purchase);
    }

    /** Reports a purchase that went through. */
    static void reportPurchased(BazaarIAP iap, PurchaseListener purchase) {
        if (iap.debugLog) {
            System.out.println("_BZR_ purchased: " + purchase.sku);
        }
    }

    /** Reports a purchase that did not go through. */
    static void reportFailed(BazaarIAP iap, BazaarResult result, PurchaseListener purchase, String sku) {
        iap.listener.onPurchaseFailed(sku, result.getResponse());
    }
}
