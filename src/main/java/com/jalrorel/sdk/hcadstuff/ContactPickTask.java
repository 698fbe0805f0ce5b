package com.jalrorel.sdk.hcadstuff;

import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Opens the contact picker for a phone-number field's browse button.
 */
final class ContactPickTask {
	private final Object owner;

	ContactPickTask(Object owner) {
		this.owner = owner;
	}

	final void execute(Object args) {
		AppHost.activity.startActivity(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
	}
}
