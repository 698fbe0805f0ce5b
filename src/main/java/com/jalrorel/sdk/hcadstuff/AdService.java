package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;

/**
 * Starts the SDK for a project: attaches its host and starts Network, then on the activity's UI thread
 * it logs the start, asks the engine for its message and reports that it started. No ad network is
 * behind it, so it serves no ads.
 */
public final class AdService {

	private static ResultCallback logger = null;

	private AdService() {
	}

	/** Where the service logs to; nothing is logged until one is set. */
	public static void setLogger(ResultCallback log) {
		logger = log;
	}

	public static void init(Activity activity, final int projectId, final ResultCallback showMessage, final ResultCallback start) {
		new ClearTask();
		Network.start(0, 0, activity.getPackageName(), false, projectId, 0, 0, activity.getClass());
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				log("AdService started for project " + projectId);
				showMessage.onResult(null);
				start.onResult(Boolean.TRUE);
			}
		});
	}

	private static void log(String text) {
		if (logger != null)
			logger.onResult(text);
	}
}
