package com.jalrorel.sdk.hcadstuff;

/**
 * Holds the active account.
 */
class SessionHolder {
	static final Object lock = new Object();
	static AccountSession active = null;

	static final AccountSession currentSession() {
		synchronized (lock) {
			return active;
		}
	}
}
