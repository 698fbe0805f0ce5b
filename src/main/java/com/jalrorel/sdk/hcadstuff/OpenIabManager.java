/*
 * Singleton that sets up OpenIAB in-app billing for one store. init validates the config and
 * registers each local sku with SkuManager under the store id. It then restores the cached
 * owned-sku list from private shared preferences, builds an OpenIabHelper and starts setup with
 * this object as the setup listener. The helper field marks the manager as initialized: init
 * refuses to run while it is set, and dispose clears it.
 */
package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.util.Logger;

public final class OpenIabManager implements
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener {

	/**
	 * Built from a byte array. It prefixes every log line and exception message in this class.
	 */
	private static final String logTag = new String(new byte[] { 79, 95, 73, 66 });
	/**
	 * Joined with storeId in getPrefsKey, so each store id gets its own preferences file and entry
	 * key.
	 */
	private static final String prefsKeyPrefix = new String(new byte[] { 48, 79, 80, 78, 73, 65,
			66, 95, 70, 70, 48, 120, 65, 70, 50, 48, 49, 52 });

	/**
	 * Singleton instance of OpenIabManager.
	 */
	private static volatile OpenIabManager instance = null;

	private String storeId = null;

	private Activity activity = null;

	/**
	 * Cached owned skus. Code that changes it synchronizes on the vector itself, including the
	 * reconciliation thread's owner.
	 */
	private final Vector<String> ownedSkus = new Vector<String>();

	private Hashtable<String, Boolean> skuMap = null;

	private OpenIabHelper helper = null;

	private boolean debug = false;

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private OpenIabManager() {
	}

	/**
	 * Get the instance.
	 *
	 * @return The singleton instance of OpenIabManager
	 */
	public static synchronized OpenIabManager getInstance() {
		if (OpenIabManager.instance == null) {
			OpenIabManager.instance = new OpenIabManager();
		}
		return OpenIabManager.instance;
	}

	/**
	 * Map local skus to market identifiers.
	 *
	 * @param map Hashtable with list of skus.
	 */
	private void mapSkus(Hashtable<String, Boolean> map) {
		if (this.debug) {
			System.out.println(logTag + " sSM(" + map + ")");
		}
		if (null != map) {
			try {
				SkuManager skuManager = SkuManager.getInstance();
				Enumeration<String> skuIter = map.keys();
				while (skuIter.hasMoreElements()) {
					String sku = skuIter.nextElement();
					// Each local sku is registered under storeId with the same name, so local and
					// store identifiers are equal.
					skuManager.mapSku(sku, this.storeId, sku);
				}
			} catch (Exception e) {
				System.out.println(logTag + " ... sSM exc: " + e);
				e.printStackTrace();
			}
		}
	}

	private String getPrefsKey() {
		return prefsKeyPrefix + this.storeId;
	}

	/**
	 * lpp Tries to load a list of owned product ID's from application preferences.
	 */
	private final void loadOwnedSkus() {
		// Locks the list so a concurrent reader or updater never sees it half-rebuilt.
		synchronized (this.ownedSkus) {
			try {
				// Cleared first, so on a read failure the list holds only the entries decoded
				// before the error.
				this.ownedSkus.clear();
				SharedPreferences pp = this.activity.getSharedPreferences(this.getPrefsKey(),
						Context.MODE_PRIVATE);
				String enc = pp.getString(this.getPrefsKey(), null);
				if (enc != null) {
					// Stored layout: an int count followed by that many strings read with readUTF.
					// For example, a count of 2 followed by two strings yields two entries.
					final byte[] raw = Codec.decode(enc);
					// A decoded empty payload is treated as no owned items.
					if (raw.length > 0) {
						ByteArrayInputStream bis = new ByteArrayInputStream(raw);
						DataInputStream dis = new DataInputStream(bis);
						int itemAmount = dis.readInt();
						for (int i = 0; i < itemAmount; ++i) {
							this.ownedSkus.addElement(dis.readUTF());
						}
					}
				}
			} catch (Exception e) {
				if (this.debug) {
					System.out.println(logTag + " lpp err");
				}
			}
		}
	}

	/**
	 * Init.
	 *
	 * @param activity The Android activity we are using.
	 * @param config Configuration params for in-app store.
	 */
	public final synchronized void init(Activity activity, StoreConfig config, boolean debug) {
		// A second init throws until dispose has cleared the helper.
		if (this.helper != null) {
			throw new IllegalStateException(logTag + " inited");
		}
		if (null == activity) {
			throw new NullPointerException(logTag + " null cntxt");
		}
		// config itself must be non-null, since its fields are read directly. A storeId that is
		// empty after trimming is rejected the same way as null.
		if (null == config.storeId || config.storeId.trim().length() == 0) {
			throw new NullPointerException(logTag + " null storeId");
		}
		if (null == config.storeKey) {
			throw new NullPointerException(logTag + " null 64");
		}
		if (null == config.callback) {
			throw new NullPointerException(logTag + " null lst");
		}

		this.activity = activity;

		// debug output stays off
		this.debug = false;

		this.storeId = config.storeId;
		this.skuMap = config.skuMap;

		// Library logging follows this.debug, which is false at this point.
		Logger.setLoggable(this.debug);

		// map local skus to real ones
		this.mapSkus(this.skuMap);

		// Must run after activity and storeId are set, because the preferences file and key are
		// derived from storeId.
		this.loadOwnedSkus();

		OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder();
		builder.addPreferredStoreName(this.storeId);
		builder.addStoreKey(this.storeId, config.storeKey);
		builder.setCheckInventory(false);
		builder.setVerifyMode(0);
		OpenIabHelper.Options iapOptions = builder.build();

		this.helper = new OpenIabHelper(this.activity, iapOptions);
		// The setup result arrives later through this object's setup listener. Because helper is
		// already non-null, another init throws even before setup finishes.
		this.helper.startSetup(this);
	}

	/**
	 * Dispose.
	 */
	public final synchronized void dispose() {
		// Clearing helper is what allows init to be called again.
		if (null != this.helper) {
			this.helper.dispose();
			this.helper = null;
		}
	}

	/**
	 * Configuration holder for in-app plugin init.
	 */
	public static final class StoreConfig {

		/**
		 * Store identifier.
		 */
		public String storeId = null;

		/**
		 * Map of product id's.
		 */
		public Hashtable<String, Boolean> skuMap = null;

		/**
		 * Application public key for store IAB verification.
		 */
		public String storeKey = null;

		/**
		 * Purchase result handler.
		 */
		public AppHost.ActivityListener callback = null;
	}
}
