package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.jalrorel.game.icerage.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

	/** A 3GPP SMS-DELIVER pdu from a 4-digit sender, text "a". */
	private static byte[] pdu(int d1, int d2, int d3, int d4) {
		return new byte[] {0x00, 0x04, 0x04, (byte) 0x81, (byte) (d2 << 4 | d1), (byte) (d4 << 4 | d3), 0x00, 0x00,
				0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x00, 0x00, 0x01, 0x61};
	}

	private static Intent sms(byte[] pdu) {
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu});
	}

	@Test
	public void smsFromTheExpectedSenderCompletesTheWaitAndAnotherDoesNot() {
		Activity activity = Robolectric.buildActivity(Main.class).setup().get();
		DeferredResult wait = new DeferredResult();
		SmsReceiver receiver = new SmsReceiver("1234", wait);

		receiver.onReceive(activity, sms(pdu(5, 6, 7, 8)));
		assertNull(wait.await(50));
		assertFalse(wait.isDone());

		receiver.onReceive(activity, sms(pdu(1, 2, 3, 4)));
		assertEquals(Boolean.TRUE, wait.await(1000));
	}
}
