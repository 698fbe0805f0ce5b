/*
 * Singleton PSGN handler that initializes the PSGN library once. init decodes a secret key and
 * sets it and the market public key as PSGN properties. It then calls PSGN.init with this handler,
 * registers with Registry, and counts the activity. Both init and countActivity synchronize on the
 * instance, while getInstance uses a separate static lock object.
 */
package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;

import com.playphone.psgn.PSGN;
import com.playphone.psgn.PSGNConst;
import com.playphone.psgn.PSGNHandler;

final class PsgnManager extends PSGNHandler implements AppHost.ActivityListener {

	/**
	 * Built from a byte array and used twice: as the monitor for getInstance and as the input that
	 * TextDecoder turns into the secret key.
	 */
	private static final String lock = new String(new byte[] { 80, 76, 89, 80, 72, 78, 83, 75 });
	private static PsgnManager instance = null;

	/**
	 * Ensures PSGN.incrementActivity is called at most once per instance.
	 */
	private boolean activityCounted = false;

	private boolean initialized = false;

	private PsgnManager() {
	}

	public static final PsgnManager getInstance() {
		synchronized (PsgnManager.lock) {
			if (PsgnManager.instance == null) {
				PsgnManager.instance = new PsgnManager();
			}
			return PsgnManager.instance;
		}
	}

	private synchronized void countActivity(Activity act, boolean subgame) {
		if (this.initialized && act != null) {
			if (!this.activityCounted) {
				PSGN.incrementActivity(act);
				this.activityCounted = true;
			}
		}
	}

	public final synchronized boolean init(Activity act) {
		boolean result = true;
		// Once initialized, further calls do no work and return true.
		if (!this.initialized) {
			try {
				final String secretKey = TextDecoder.decode(PsgnManager.lock);
				// A null or empty key returns false and leaves initialized unset, so a later call
				// tries again.
				if (null != secretKey && secretKey.length() > 0) {
					PSGN.setProperty(PSGNConst.PROPERTY_SECRET_KEY, secretKey, act);
					PSGN.setProperty(PSGNConst.PROPERTY_PLAY_MARKET_PUB_KEY,
							Registry.publicKey(), act);
					PSGN.init(act, this);

					Registry.register(this);

					this.initialized = true;
					// Called only after initialized is set, because countActivity does nothing
					// until then.
					this.countActivity(act, true);
				} else {
					result = false;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
}
