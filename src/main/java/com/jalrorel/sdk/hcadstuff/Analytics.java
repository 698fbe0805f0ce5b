package com.jalrorel.sdk.hcadstuff;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base of the server account: the property store with its locks and change notice, and the
 * event reports the stores send.
 */
abstract class Analytics extends PropertyStore {
	static final Object dataLock = PropertyStore.lock;
	static final Object uiLock = new Object();
	static final String SCORE_PREFIX = "score.";

	static final void track(ProductDetails[] items, int mode) {
		report(1, items == null ? 0 : items.length, -1, -1, mode, -1);
	}

	static final void track(int kind, int item, int a, int b, int source, int code) {
		report(kind, item, a, b, source, code);
	}

	static final void logEvent(int kind, int item, int a, int b, int source, int code) {
		report(kind, item, a, b, source, code);
	}

	static final void report(int kind, int item, int a, int b, int source, int code) {
		CryptoUtil.trackEvent("store", kind + "," + item + "," + a + "," + b + "," + source + "," + code);
	}

	// The SDK's account exists once the server configuration is read.
	static final void onConfigured() {
		AccountSession active;
		synchronized (SessionHolder.lock) {
			if (SessionHolder.active == null) {
				SessionHolder.active = Accounts.create();
			}
			active = SessionHolder.active;
		}
		new ReadyListener(active).onEvent(null);
	}

	static final void onReset() {
		synchronized (SessionHolder.lock) {
			SessionHolder.active = null;
		}
	}

	// A value that the account reads back with getValue.
	final void putValue(String key, String value) {
		putString(key, value, false);
	}

	final void notifyChanged() {
		save();
	}

	// Names of the score tables that hold a local score.
	final String[] getTableNames() {
		Vector names = new Vector();
		Enumeration keys = getStore().keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith(SCORE_PREFIX)) {
				names.addElement(key.substring(SCORE_PREFIX.length()));
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	// Name sent for a player without an account: the device.
	final String getDeviceId() {
		return CryptoUtil.getDeviceId();
	}
}
