package com.jalrorel.sdk.hcadstuff;

/** Told the result of a step. */
public interface ResultCallback {
	void onResult(Object result);
}
