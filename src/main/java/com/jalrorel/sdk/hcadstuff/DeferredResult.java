package com.jalrorel.sdk.hcadstuff;

final class DeferredResult implements ResultSink, Runnable {

	private int mode = 0;

	private boolean active = false;

	private volatile boolean done = false;

	private volatile Object result = null;

	/**
	 * Constructor.
	 */
	public DeferredResult() {
		super();
		this.mode = 0;
	}

	/**
	 * Constructor.
	 */
	public DeferredResult(int nothing) {
		super();
		this.mode = 2;
		this.active = false;
	}

	/**
	 * Await results.
	 *
	 * @return Result or null in case of timeout.
	 */
	public final Object await(final long timeOut) {
		long startTime = -1;
		if (timeOut != -1) {
			startTime = System.currentTimeMillis();
		}

		boolean done = this.done;
		boolean timedOut = timeOut != -1
				&& Math.abs(System.currentTimeMillis() - startTime) >= timeOut;
		while (!done && !timedOut) {
			CryptoUtil.sleep(10);
			done = this.done;
			timedOut = timeOut != -1
					&& Math.abs(System.currentTimeMillis() - startTime) >= timeOut;
		}

		return this.result;
	}

	/**
	 * Mark as done.
	 */
	@Override
	public final void complete(Object result) {
		this.result = result;
		if (this.mode != 0) {
			this.run();
		}
		this.done = true;
	}

	/**
	 * Check task state. Can be used in polling-style to check if task is done.
	 *
	 * @return True if task finished.
	 */
	public final boolean isDone() {
		return this.done;
	}

	/**
	 * Get current task result. This value may be null even if isDone() returns true.
	 *
	 * @return Current result.
	 */
	public final Object getResult() {
		return this.result;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 1:
				if (null != this.result) {
					try {
						CryptoUtil.sleep(((Integer) this.result).intValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if (this.result != null) {
					AccountSession s = (AccountSession) this.result;
					synchronized (SessionHolder.lock) {
						if (s == SessionHolder.currentSession()) {
							// touch the current session
							s.markTouched();
						}
					}
				}
				break;
		}
	}
}
