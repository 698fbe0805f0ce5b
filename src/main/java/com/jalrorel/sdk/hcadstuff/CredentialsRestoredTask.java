package com.jalrorel.sdk.hcadstuff;

/**
 * Makes the account logged in with the stored credentials the active one.
 */
final class CredentialsRestoredTask implements ResultSink {
	private final String[] credentials;

	CredentialsRestoredTask(String[] credentials) {
		this.credentials = credentials;
	}

	@Override
	public final void complete(Object result) {
		AccountSession account = (AccountSession) result;
		if (account != null && account.isSessionActive() && credentials[0].equals(account.getLogin())) {
			synchronized (SessionHolder.lock) {
				SessionHolder.active = account;
			}
		}
	}
}
