package com.jalrorel.sdk.hcadstuff;

import java.util.List;

final class PurchaseProcessor extends Thread {

	private PaymentManager owner;
	private List skus;

	PurchaseProcessor(PaymentManager owner, List skuList) {
		this.owner = owner;
		skus = skuList;
	}

	@Override
	public final void run() {
		owner.processPurchases(skus);
	}
}
