package com.jalrorel.sdk.hcadstuff;

import java.util.Vector;

/**
 * An event queued for the QueueWorker, which hands its payload to the sink once.
 */
final class EventTask {
	/** The events waiting, oldest first. */
	static final Vector queue = new Vector();
	/** Held by the running worker. */
	static final Object workerLock = new Object();
	/** The worker draining the queue, or null. */
	static QueueWorker worker = null;

	final Object payload;
	private final ResultSink sink;
	int retries = 0;
	private volatile boolean cancelled = false;
	private volatile boolean done = false;

	EventTask(Object payload, ResultSink sink) {
		this.payload = payload;
		this.sink = sink;
	}

	/** Queues an event and starts a worker unless one is draining the queue. */
	static void post(EventTask event) {
		synchronized (queue) {
			queue.addElement(event);
			if (worker == null) {
				worker = new QueueWorker();
				worker.start();
			}
		}
	}

	/** Called by the worker that leaves the queue empty (queue lock held). */
	static void clearWorker() {
		worker = null;
	}

	/** 2 while the payload is a result still pending, else 0. */
	static int statusOf(Object payload) {
		return payload instanceof DeferredResult && !((DeferredResult) payload).isDone() ? 2 : 0;
	}

	/** Queues the event again at the end; the worker then removes its head entry. */
	static void retry(EventTask event) {
		synchronized (queue) {
			queue.addElement(event);
		}
	}

	static void send(EventTask event) {
		event.done = true;
		if (event.sink != null) {
			event.sink.complete(event.payload);
		}
	}

	void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	boolean isDone() {
		return done;
	}
}
