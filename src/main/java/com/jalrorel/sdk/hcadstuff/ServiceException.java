/*
 * Checked exception with an optional message. It adds nothing beyond what Exception already does.
 */
package com.jalrorel.sdk.hcadstuff;

final class ServiceException extends Exception {

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}
}
