package com.jalrorel.sdk.hcadstuff;

/**
 * Lets one server exchange run at a time: acquire() waits until the lock is free.
 */
final class NetworkLock {
	private static final Object monitor = new Object();
	private static NetworkLock holder = null;

	private NetworkLock() {
	}

	static final NetworkLock acquire() {
		synchronized (monitor) {
			while (holder != null) {
				try {
					monitor.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			holder = new NetworkLock();
			return holder;
		}
	}

	final void release() {
		synchronized (monitor) {
			if (holder == this) {
				holder = null;
				monitor.notifyAll();
			}
		}
	}
}
