/*
 * Stand-in for OpenIAB's SKU mapping (org.onepf.oms.SkuManager), which no registry serves.
 */
package org.onepf.oms;

import java.util.Hashtable;

public class SkuManager {

	private static SkuManager instance = null;

	/** Store name -> (own SKU -> the store's SKU). */
	private final Hashtable<String, Hashtable<String, String>> maps = new Hashtable<String, Hashtable<String, String>>();

	public static synchronized SkuManager getInstance() {
		if (instance == null)
			instance = new SkuManager();
		return instance;
	}

	public synchronized void mapSku(String sku, String storeName, String storeSku) {
		Hashtable<String, String> map = maps.get(storeName);
		if (map == null)
			maps.put(storeName, map = new Hashtable<String, String>());
		map.put(sku, storeSku);
	}
}
