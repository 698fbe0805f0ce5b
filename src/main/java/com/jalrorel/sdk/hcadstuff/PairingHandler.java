package com.jalrorel.sdk.hcadstuff;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Takes the values that the server paired with this device into the account.
 */
final class PairingHandler implements ResultSink {
	private final AccountSession account;

	PairingHandler(AccountSession account) {
		this.account = account;
	}

	@Override
	public final void complete(Object result) {
		Hashtable values = (Hashtable) result;
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			account.putValue(key, (String) values.get(key));
		}
		account.notifyChanged();
	}
}
