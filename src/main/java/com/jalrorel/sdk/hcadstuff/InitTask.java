package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;

import fr.pixtel.pxinapp.PXInapp;

final class InitTask implements Runnable {

	final PaymentManager owner;
	private boolean debug;
	private PaymentManager.Config config;
	private Activity activity;

	InitTask(PaymentManager owner, boolean debug, PaymentManager.Config config, Activity activity) {
		this.owner = owner;
		this.debug = debug;
		this.config = config;
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (debug)
			System.out.println(PaymentManager.LOG_TAG + " init.runOnUiThread... k='" + config.appKey + "', t=" + config.debug);

		PXInapp.create(activity, config.appKey, 0, config.debug);
		int result = PXInapp.setPaymentCallback(owner);
		if (result == 1) {
			owner.connected = true;
			if (owner.listener != null)
				owner.listener.onInitResult(true);
			new RefreshThread(this).start();
		} else {
			System.out.println(PaymentManager.LOG_TAG + "  init.runOnUiThread ERROR: " + result);

			if (owner.listener != null)
				owner.listener.onInitResult(false);
		}
	}
}
