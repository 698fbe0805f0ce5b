package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import fr.pixtel.pxinapp.PXInapp;
import fr.pixtel.pxinapp.PXInappProduct;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

	private final Vector<String> events = new Vector<String>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
		PXInapp.catalog.clear();
		PXInapp.payments.clear();
		PXInappProduct gold = new PXInappProduct();
		gold.priceString = "EUR 0.99";
		gold.descriptionString = "Gold";
		PXInapp.catalog.put(1, gold);
		fresh();
	}

	/** Drops the singleton, as a new start of the program would. */
	private static void fresh() throws Exception {
		java.lang.reflect.Field f = PaymentManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private PaymentManager.Config config() {
		PaymentManager.Config cfg = new PaymentManager.Config();
		cfg.appKey = "key";
		cfg.skuMap = new Hashtable<String, Boolean>();
		cfg.skuMap.put("1", false);
		cfg.skuMap.put("2", true);
		cfg.listener = new PaymentManager.PaymentListener() {
			public void onInitResult(boolean ok) { events.add("init " + ok); }
			public void onProductsLoaded(PaymentManager.ProductInfo[] p) {
				for (PaymentManager.ProductInfo i : p) events.add("product " + i.sku + " " + i.price + " " + i.description);
			}
			public void onSkuAdded(String sku) { events.add("added " + sku); }
			public void onSkuRemoved(String sku) { events.add("removed " + sku); }
		};
		return cfg;
	}

	/** Inits and waits for the refresh and purchase threads that init starts. */
	private void initAndWait() throws Exception {
		events.clear();
		PaymentManager.getInstance().init(activity, config(), false);
		for (int pass = 0; pass < 2; ++pass)
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof RefreshThread || t instanceof PurchaseProcessor)
					t.join(5000);
	}

	@Test
	public void initReportsProductsAndUnpaidStaysUnpaid() throws Exception {
		initAndWait();
		assertEquals("[init true, product 1 EUR 0.99 Gold]", events.toString());
	}

	@Test
	public void restoreReportsOwnedAndConsumesThenRevokedIsRemovedAfterRestart() throws Exception {
		PXInapp.payments.add(1);
		PXInapp.payments.add(2);
		initAndWait();
		assertTrue(events.toString(), events.contains("added 1") && events.contains("added 2"));
		assertFalse(PXInapp.payments.contains(2));

		// Item 1 is refunded; the next start loads it as owned and then finds it gone
		PXInapp.payments.clear();
		fresh();
		initAndWait();
		assertTrue(events.toString(), events.contains("removed 1"));
		assertFalse(events.toString(), events.contains("removed 2") || events.contains("added 1"));
	}

	@Test
	public void badInitArgumentsThrow() throws Exception {
		PaymentManager.Config noKey = config();
		noKey.appKey = " ";
		PaymentManager.Config noListener = config();
		noListener.listener = null;
		for (Object[] c : new Object[][] { { null, config() }, { activity, noKey }, { activity, noListener } }) {
			try {
				PaymentManager.getInstance().init((Activity) c[0], (PaymentManager.Config) c[1], false);
				fail();
			} catch (NullPointerException expected) {
			}
		}
		initAndWait();
		try {
			PaymentManager.getInstance().init(activity, config(), false);
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
