package com.jalrorel.sdk.hcadstuff;

/**
 * An error code from the game server, or one of the account's own: -1 no answer,
 * 9 unreadable answer, 1001 cancelled by the player, 1002 feature not enabled.
 */
final class ServerException extends Exception {
	private final int code;

	ServerException(int code) {
		super(AccountSession.errorMessage(code));
		this.code = code;
	}

	final int getCode() {
		return code;
	}

	// A feature left off needs no alert.
	final boolean isHandled() {
		return code == 1002;
	}

	final boolean isCancelled() {
		return code == 1001;
	}
}
