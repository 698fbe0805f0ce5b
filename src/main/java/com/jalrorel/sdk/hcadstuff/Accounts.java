package com.jalrorel.sdk.hcadstuff;

/**
 * Creates the SDK's account and gives the active one.
 */
final class Accounts extends SessionHolder {
	static final AccountSession create() {
		return new ScoreAccount();
	}

	static final AccountSession getActive() {
		return currentSession();
	}
}
