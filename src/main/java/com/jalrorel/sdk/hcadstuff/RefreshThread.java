package com.jalrorel.sdk.hcadstuff;

final class RefreshThread extends Thread {

	private InitTask initTask;

	RefreshThread(InitTask initTask) {
		this.initTask = initTask;
	}

	@Override
	public final void run() {
		if (initTask.owner.isReady()) {
			initTask.owner.queryProductDetails();
			initTask.owner.restorePurchases();
		}
	}
}
