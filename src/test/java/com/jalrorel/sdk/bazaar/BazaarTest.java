package com.jalrorel.sdk.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.bazaar.iab.BazaarHelper;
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
public class BazaarTest {
    private Activity activity;
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final Hashtable<String, Boolean> skus = new Hashtable<String, Boolean>();
    private final BazaarIAP.Listener listener = new BazaarIAP.Listener() {
        public void onInitResult(boolean ok) { events.add("init " + ok); }
        public void onProductsLoaded(Hashtable<String, String> prices) { events.add("prices " + prices); }
        public void onItemAdded(String sku) { events.add("added " + sku); }
        public void onItemRemoved(String sku) { events.add("removed " + sku); }
        public void onPurchaseFailed(String sku, int response) { events.add("failed " + sku + " " + response); }
    };

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Main.class).setup().get();
        skus.put("gold", Boolean.TRUE);
        skus.put("sword", Boolean.FALSE);
    }

    @After
    public void clear() {
        BazaarHelper.prices.clear();
        BazaarHelper.purchases.clear();
        BazaarHelper.paying = false;
    }

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void initReportsPricesUnpaidStaysUnpaidRestoreAddsAndRemoves() throws Exception {
        BazaarHelper.prices.put("gold", "1000 IRR");
        BazaarHelper.purchases.put("sword", "tk");
        BazaarIAP iap = new BazaarIAP();
        iap.init(activity, "key", skus, listener);
        assertEquals("init true", next());
        assertEquals("prices {gold=1000 IRR}", next());
        assertEquals("added sword", next());

        iap.purchase("gold");
        assertEquals("failed gold 1", next());

        BazaarHelper.purchases.clear();
        iap.restorePurchases();
        assertEquals("removed sword", next());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void paidConsumableIsConsumedOnceAndOwnedIsRestoredWithoutPrices() throws Exception {
        BazaarHelper.prices.put("gold", "1000 IRR");
        BazaarIAP iap = new BazaarIAP();
        iap.init(activity, "key", skus, listener);
        assertEquals("init true", next());
        assertEquals("prices {gold=1000 IRR}", next());
        // the test alone sets the stand-in to paid
        BazaarHelper.paying = true;
        iap.purchase("gold");
        assertEquals("added gold", next());
        assertEquals(0, BazaarHelper.purchases.size());

        BazaarHelper.purchases.put("sword", "tk");
        iap.restorePurchases();
        assertEquals("added sword", next());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void noKeyReportsUnavailableAndBadArgumentsThrow() throws Exception {
        BazaarIAP iap = new BazaarIAP();
        iap.init(activity, "", skus, listener);
        assertEquals("init false", next());
        iap.purchase("gold");
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        try {
            new BazaarIAP().init(activity, "key", new Hashtable<String, Boolean>(), listener);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new BazaarIAP().init(null, "key", skus, listener);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
