/*
 * Stand-in for the Samsung in-app purchase helper (com.sec.android.iap.lib.helper.SamsungIapHelper),
 * which no registry serves. It stands for a device with the Samsung store on which nothing has been
 * bought: getInstance gives a helper, and an inbox query is taken and lists no items.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;

public class SamsungIapHelper {

	/** The group of the inbox query taken last, until the helper is disposed. */
	private String inboxGroupId = null;

	private SamsungIapHelper() {
	}

	/** @return the helper bound to the Samsung store */
	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	/** Takes the query; nothing was bought, so the inbox holds no items for the listener. */
	public void getItemInboxList(String groupId, int start, int end, String startDate, String endDate,
			OnGetInboxListener listener) {
		inboxGroupId = groupId;
	}

	public void dispose() {
		inboxGroupId = null;
	}
}
