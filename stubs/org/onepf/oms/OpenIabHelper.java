/*
 * Stand-in for OpenIAB's store helper (org.onepf.oms.OpenIabHelper), which no registry serves.
 * This device has none of the stores it could pick, so setup connects to nothing and nothing is ever bought.
 */
package org.onepf.oms;

import android.content.Context;

import java.util.Hashtable;
import java.util.Vector;

import org.onepf.oms.appstore.googleUtils.IabHelper;

public class OpenIabHelper {

	/** Which stores to prefer, their keys and how to check purchases. */
	public static class Options {
		final Vector<String> preferredStores = new Vector<String>();
		final Hashtable<String, String> storeKeys = new Hashtable<String, String>();
		boolean checkInventory = true;
		int verifyMode = 0;

		public static class Builder {
			private final Options options = new Options();

			public void addPreferredStoreName(String name) {
				options.preferredStores.add(name);
			}

			public void addStoreKey(String name, String key) {
				options.storeKeys.put(name, key);
			}

			public void setCheckInventory(boolean check) {
				options.checkInventory = check;
			}

			public void setVerifyMode(int mode) {
				options.verifyMode = mode;
			}

			public Options build() {
				return options;
			}
		}
	}

	private final Context context;
	private final Options options;
	private IabHelper.OnIabSetupFinishedListener listener = null;

	public OpenIabHelper(Context context, Options options) {
		this.context = context;
		this.options = options;
	}

	/** Looks for a store to connect to; none is installed here, so the helper stays unconnected. */
	public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
		this.listener = listener;
	}

	public void dispose() {
		listener = null;
	}
}
