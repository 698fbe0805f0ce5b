package com.jalrorel.sdk.hcadstuff;

/**
 * Logs the account's state when the config asks for it.
 */
final class Diagnostics {
	private Diagnostics() {
	}

	static final void report(byte kind, Object data) {
		AccountSession active = Accounts.getActive();
		CryptoUtil.logEvent("account " + kind + (AccountSession.isConfigured() ? " online" : " offline")
				+ (active != null && active.isSessionActive() ? " " + active.getLogin() : "") + (data == null ? "" : " " + data));
	}
}
