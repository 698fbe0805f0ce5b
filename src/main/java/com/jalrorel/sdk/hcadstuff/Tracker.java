package com.jalrorel.sdk.hcadstuff;

/**
 * Shows forms to the player.
 */
interface Tracker {
	/**
	 * Shows the fields with an OK and a Cancel button; answer gets the fields with the player's
	 * values on OK, or null on Cancel.
	 */
	void showForm(FormTitle title, Object icon, FormField[] fields, FormButton ok, FormButton cancel, DeferredResult answer);
}
