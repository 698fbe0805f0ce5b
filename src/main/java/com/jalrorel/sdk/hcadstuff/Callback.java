package com.jalrorel.sdk.hcadstuff;

/**
 * Told about an event, with its payload.
 */
public interface Callback {
	void onEvent(Object payload);
}
