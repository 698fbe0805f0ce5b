/*
 * Stand-in for the PlayPhone game network library (com.playphone.psgn.PSGN), which no registry serves.
 * It keeps the properties it is given and counts activity starts; it talks to no server.
 */
package com.playphone.psgn;

import android.app.Activity;

import java.util.Hashtable;

public final class PSGN {

	private static final Hashtable<String, String> properties = new Hashtable<String, String>();
	private static PSGNHandler handler = null;
	private static int activityCount = 0;

	private PSGN() {
	}

	public static void setProperty(String name, String value, Activity activity) {
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}

	/** Starts the library; it needs the secret key set first. */
	public static void init(Activity activity, PSGNHandler h) {
		if (activity == null || h == null || properties.get(PSGNConst.PROPERTY_SECRET_KEY) == null)
			throw new IllegalStateException("PSGN");
		handler = h;
	}

	public static void incrementActivity(Activity activity) {
		if (handler != null)
			++activityCount;
	}
}
