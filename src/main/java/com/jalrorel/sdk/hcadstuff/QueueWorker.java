/*
 * Worker thread that drains EventTask.queue from its head while holding workerLock; each
 * unfinished, uncancelled event with a payload is sent, though a payload whose status is 2 goes to
 * retry the first time and to send after that. Each event is then removed. Once the queue is empty
 * the thread clears itself as worker and exits, and an exception restarts the loop at the current
 * head.
 */
package com.jalrorel.sdk.hcadstuff;

/**
 * Event queue worker
 */
final class QueueWorker extends Thread {
	QueueWorker() {
	}

	@Override
	public final void run() {
		synchronized (EventTask.workerLock) {
			while (true) {
				try {
					while (true) {
						EventTask event;
						synchronized (EventTask.queue) {
							if (EventTask.queue.size() <= 0) {
								if (EventTask.worker == this) {
									EventTask.clearWorker();
								}
								return;
							}
							event = (EventTask) EventTask.queue.elementAt(0);
						}
						CryptoUtil.sleep(5L);
						if (event != null) {
							if (!event.isCancelled()) {
								if (event.payload != null) {
									if (!event.isDone()) {
										if (EventTask.statusOf(event.payload) == 2) {
											event.retries++;
											if (event.retries > 1) {
												EventTask.send(event);
											} else {
												EventTask.retry(event);
											}
										} else {
											EventTask.send(event);
										}
									}
								}
							}
							synchronized (EventTask.queue) {
								EventTask.queue.removeElement(event);
							}
						}
					}
				} catch (Exception e) {
					// keep working; the queue head is picked up again
				}
			}
		}
	}
}
