package com.jalrorel.sdk.hcadstuff;

final class PaymentException extends Exception {

	public PaymentException() {
	}

	public PaymentException(final String message) {
		super (message);
	}
}
