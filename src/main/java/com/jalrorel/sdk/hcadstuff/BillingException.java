/*
 * Checked exception with an optional message. It adds nothing beyond what Exception already does.
 */
package com.jalrorel.sdk.hcadstuff;

final class BillingException extends Exception {
    
    public BillingException() {
	super();
    }
    
    public BillingException(String message) {
	super(message);
    }
}
