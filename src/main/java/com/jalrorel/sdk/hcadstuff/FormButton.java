package com.jalrorel.sdk.hcadstuff;

/**
 * A button of a form; only its label is used.
 */
final class FormButton {
	final String label;

	FormButton(String label, Object icon, Object command, Object listener) {
		this.label = label;
	}
}
