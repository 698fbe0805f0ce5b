package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Parcel;

import com.jalrorel.game.icerage.Main;

import java.util.Arrays;
import java.util.Vector;

import mp.MpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FortumoTest {
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Main.class).setup().get();
	}

	@After
	public void clear() {
		FortumoBase.reset();
		MpUtils.fetchedPrices.clear();
		MpUtils.statuses.clear();
	}

	private static void joinRestoreThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof RestoreThread) {
				t.join(10000);
			}
		}
	}

	@Test
	public void initFetchesPricesRestoresOwnedAndDispatchesThemOnce() throws Exception {
		TextDecoder.putObject("FRTNPRDCTS", "gold,sword,shield");
		TextDecoder.putObject("FRTNPRDCTS_SCRT", "s1,s2,s3");
		TextDecoder.putObject("FRTNPRDCTS_CNSMBL", "1,0,0");
		MpUtils.fetchedPrices.put("gold", Arrays.asList("0.99 EUR"));
		// the test alone sets the stand-in to paid, for the non-consumable "sword"
		MpUtils.statuses.put("sword/sword", 2);

		FortumoBilling billing = new FortumoBilling();
		billing.init();
		joinRestoreThreads();

		assertSame(billing, FortumoBase.listener);
		Vector<FortumoBase.FortumoProduct> products = FortumoBase.products;
		assertEquals(3, products.size());
		assertEquals("0.99 EUR", products.get(0).price);
		assertEquals("0.99 EUR", billing.getItem(0).price);
		assertTrue(products.get(1).isPurchased(activity));
		// unpaid stays unpaid
		assertFalse(products.get(2).isPurchased(activity));
		assertNull(products.get(2).price);
		// the restored event was handed to the billing and taken from the queue
		assertEquals(0, FortumoBase.EventQueue.takeEvents(activity, false).size());

		// a second round finds "sword" already restored and queues nothing new
		FortumoBase.EventQueue.addEvent(new FortumoBase.FortumoEvent("gold", 1, null), activity);
		FortumoBase.reset();
		FortumoBase.dispatchQueue(activity);
		assertEquals(1, FortumoBase.EventQueue.takeEvents(activity, false).size());
		billing.init();
		joinRestoreThreads();
		assertEquals(0, FortumoBase.EventQueue.takeEvents(activity, false).size());
	}

	@Test
	public void initThrowsOnMissingListenerOrContext() {
		Vector<FortumoBase.FortumoProduct> products = new Vector<FortumoBase.FortumoProduct>();
		try {
			FortumoBase.init(products, null, activity, false);
			fail();
		} catch (NullPointerException e) {
			assertEquals("FRT null lst", e.getMessage());
		}
		try {
			FortumoBase.init(products, new FortumoBilling(), null, false);
			fail();
		} catch (NullPointerException e) {
			assertEquals("FRT null cntxt", e.getMessage());
		}
	}

	@Test
	public void productParcelsRoundTrip() {
		FortumoBase.FortumoProduct product = new FortumoBase.FortumoProduct();
		product.id = "sword";
		product.secret = "s2";
		product.price = "1.99 EUR";
		product.consumable = true;

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(product, 0);
		parcel.setDataPosition(0);
		FortumoBase.FortumoProduct back = parcel.readParcelable(FortumoBase.FortumoProduct.class.getClassLoader());
		parcel.recycle();

		assertEquals("sword", back.id);
		assertEquals("s2", back.secret);
		assertNull(back.title);
		assertEquals("1.99 EUR", back.price);
		assertTrue(back.consumable);
	}
}
