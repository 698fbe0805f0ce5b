package com.jalrorel.sdk.hcadstuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

final class SmsReceiver extends BroadcastReceiver {

	private String originatingAddress;
	private DeferredResult completion;

	SmsReceiver(String originatingAddress, DeferredResult completion) {
		this.originatingAddress = originatingAddress;
		this.completion = completion;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			Bundle intentExtras = intent.getExtras();
			Object[] pdus = (Object[])intentExtras.get("pdus");
			for (int i = 0; i < pdus.length; ++i) {
				byte[] pdu = (byte[])pdus[i];
				SmsMessage message = SmsMessage.createFromPdu(pdu);
				if (originatingAddress.equals(message.getOriginatingAddress())) {
					Boolean result = Boolean.valueOf(true);
					completion.complete(result);
					break;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
