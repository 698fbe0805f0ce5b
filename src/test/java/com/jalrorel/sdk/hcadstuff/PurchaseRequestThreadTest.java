package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;
import com.jalrorel.game.icerage.Main;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRequestThreadTest {
	private Activity activity;
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final Hashtable<String, Boolean> skus = new Hashtable<String, Boolean>();
	private final PurchaseManager.Listener listener = new PurchaseManager.Listener() {
		public void onInitResult(boolean ok) { events.add("init " + ok); }
		public void onProductsLoaded(Hashtable<String, String> prices) { events.add("prices " + prices); }
		public void itemPurchased(String sku) { events.add("added " + sku); }
		public void itemRevoked(String sku) { events.add("removed " + sku); }
	};

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Main.class).setup().get();
		skus.put("gold", Boolean.TRUE);
		skus.put("sword", Boolean.FALSE);
		skus.put("shield", Boolean.FALSE);
	}

	@After
	public void clear() {
		InAppBillingService.prices.clear();
		InAppBillingService.purchases.clear();
		InAppBillingService.paying = false;
	}

	private String next() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void initReportsPricesUnpaidStaysUnpaidRestoreAddsRevokesAndConsumes() throws Exception {
		InAppBillingService.prices.put("sword", "0.99 EUR");
		InAppBillingService.purchases.put("sword", "t-s");
		InAppBillingService.purchases.put("gold", "t-g");
		PurchaseManager manager = new PurchaseManager();
		manager.init(activity, skus, listener);
		assertEquals("init true", next());
		assertEquals("prices {sword=0.99 EUR}", next());
		assertEquals("added sword", next());
		assertEquals("added gold", next());
		// the consumable was consumed: the store no longer lists it
		assertEquals("[sword]", InAppBillingService.purchases.keySet().toString());

		final PurchaseResult[] result = new PurchaseResult[1];
		manager.purchase("sword", new PurchaseResultListener() {
			public void onResult(PurchaseData purchase, PurchaseResult r) {
				assertNull(purchase);
				result[0] = r;
			}
		});
		assertFalse(result[0].isSuccess());

		InAppBillingService.purchases.clear();
		InAppBillingService.purchases.put("shield", "t-h");
		manager.restore();
		assertEquals("added shield", next());
		assertEquals("removed sword", next());
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void badInitArgumentsThrow() {
		try {
			new PurchaseManager().init(activity, new Hashtable<String, Boolean>(), listener);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			new PurchaseManager().init(activity, skus, null);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
