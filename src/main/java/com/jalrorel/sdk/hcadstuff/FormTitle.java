package com.jalrorel.sdk.hcadstuff;

/**
 * The title text of a form.
 */
final class FormTitle {
	final String text;

	FormTitle(String text) {
		this.text = text;
	}
}
