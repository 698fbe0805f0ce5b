package com.jalrorel.sdk.hcadstuff;

import android.content.Context;
import android.os.SystemClock;

/**
 * Restore thread.
 */
final class RestoreThread extends Thread {
	/** Context. */
	private Context context = null;

	/**
	 * Instantiates a new restore thread.
	 * 
	 * @param context
	 *            the context
	 */
	RestoreThread(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void run() {
		// Waits 222 ms. Events stored earlier are delivered before product prices and restored
		// purchases.
		SystemClock.sleep(222);

		// deliver queued events, that have been processed during lifetime
		FortumoBase.dispatchQueue(this.context);

		// deliver processed results
		FortumoBase.processSkusInfo(FortumoBase.products, this.context);
	}
}
