package com.jalrorel.sdk.hcadstuff;

import android.widget.EditText;

/**
 * Creates the EditText of a TextField; run on the UI thread.
 */
final class EditTextCreator implements Runnable {
	private final TextField field;

	EditTextCreator(TextField field) {
		this.field = field;
	}

	@Override
	public final void run() {
		field.editText = new EditText(AppHost.activity);
	}
}
