/*
 * Stand-in for the Samsung in-app purchase helper (com.sec.android.iap.lib.helper.SamsungIapHelper),
 * which no registry serves. There is no Samsung store on this device, so getInstance gives no helper:
 * the store is reported unavailable and nothing can be bought or restored.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;

public class SamsungIapHelper {

	private SamsungIapHelper() {
	}

	/** @return the helper bound to the Samsung store, or null where there is none */
	public static SamsungIapHelper getInstance(Context context, int mode) {
		return null;
	}

	public void getItemInboxList(String groupId, int start, int end, String startDate, String endDate,
			OnGetInboxListener listener) {
	}

	public void dispose() {
	}
}
