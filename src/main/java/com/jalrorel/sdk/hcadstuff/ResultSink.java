package com.jalrorel.sdk.hcadstuff;

/**
 * Receives the result of an asynchronous task.
 */
interface ResultSink {
	void complete(Object result);
}
