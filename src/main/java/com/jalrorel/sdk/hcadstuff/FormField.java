package com.jalrorel.sdk.hcadstuff;

/**
 * One input of a form: label, value (the player's answer once the form is accepted),
 * whether it can be edited, whether it is a password, and its validator and length.
 */
final class FormField {
	final String label;
	final boolean editable;
	final boolean password;
	final String hint;
	final Validator validator;
	final int maxLength;
	String value;

	FormField(String label, String value, boolean editable, boolean password, String hint, Validator validator, int maxLength) {
		this.label = label;
		this.value = value;
		this.editable = editable;
		this.password = password;
		this.hint = hint;
		this.validator = validator;
		this.maxLength = maxLength;
	}
}
