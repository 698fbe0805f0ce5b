package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.icerage.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	@Before
	public void start() {
		Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void amazonInitListsConfiguredProductsWithoutDetails() {
		TextDecoder.putObject("AMAZONPRDCTS", "a1,,a3");
		AmazonStore store = new AmazonStore();
		store.init();
		assertTrue(store.hasItems());
		assertTrue(store.hasItem(2));
		assertFalse(store.hasItem(1));
		assertFalse(store.hasItem(9999));
		// the stand-in has no store: no details, nothing bought
		assertNull(store.getItem(0));

		TextDecoder.putObject("AMAZONPRDCTS", "");
		AmazonStore empty = new AmazonStore();
		empty.init();
		assertFalse(empty.hasItems());
	}

	@Test
	public void fakeStoreListsProductsAndDemoLabel() {
		TextDecoder.putObject("FAKPRDCTS", "f1,f2");
		TextDecoder.putObject("FAKPRDCTS_DMO", "demo");
		FakeStore store = new FakeStore();
		store.init();
		assertTrue(store.hasItem(1));
		assertTrue(store.hasItem(9999));
		assertFalse(store.hasItem(2));
		assertNull(store.getItem(0));
	}

	@Test
	public void smsAndServerStoresListNothingBeforeTheSdkIsActive() {
		// the licence check keeps the SDK inactive here, so the configured lists stay unread
		TextDecoder.putObject("SMSPRDCTS", "1");
		TextDecoder.putObject("", "3");
		SmsCatalog sms = new SmsCatalog();
		sms.init();
		assertFalse(sms.hasItems());
		assertNull(sms.getText(0));
		StoreContext server = new StoreContext();
		server.init();
		assertFalse(server.hasItems());
	}

	@Test
	public void serverStoreKeepsOnlyNumericIds() {
		StoreContext store = new StoreContext();
		TextDecoder.putObject("", "4,x,-2,7");
		assertTrue(store.loadItems(""));
		assertTrue(store.hasItem(0));
		assertFalse(store.hasItem(1));
		assertFalse(store.hasItem(2));
		assertTrue(store.hasItem(3));
		// no price list was fetched from the server
		assertNull(store.getText(0));
		TextDecoder.putObject("", "x");
		assertFalse(store.loadItems(""));
		assertFalse(store.hasItems());
		assertFalse(store.setLabel(""));
	}
}
