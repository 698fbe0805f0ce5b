package com.jalrorel.sdk.hcadstuff;

import android.app.Activity;

/**
 * The one holder of the running activity. The engine's activity sets it when it is created.
 */
public final class AppHost {

	/** The running activity, used as the SDK's context and UI thread. */
	public static Activity activity = null;

	/** The game's main loop, stopped on shut-down; null until the engine hands one on. */
	public static Thread host = null;

	/** Told about the running activity; registered through Registry.addListener. */
	public interface ActivityListener {
	}

	private AppHost() {
	}
}
