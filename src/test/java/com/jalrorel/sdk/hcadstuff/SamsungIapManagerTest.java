package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungIapManagerTest {

	private Activity activity;
	private final Vector<Boolean> results = new Vector<Boolean>();
	private final SamsungIapManager.InitCallback callback = new SamsungIapManager.InitCallback() {
		public void onResult(boolean success) { results.add(success); }
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
	}

	@Test
	public void initLoadsSavedItemsAndQueriesTheStoreInbox() throws Exception {
		OpenIabManagerTest.saveOwned(activity, (String) OpenIabManagerTest.field(SamsungIapManager.class, null, "prefsKey"), "gold", "axe");
		SamsungIapManager m = SamsungIapManager.getInstance();
		m.init("group", activity, callback, 0);
		assertEquals("[true]", results.toString());
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("gold", "axe")),
				OpenIabManagerTest.field(SamsungIapManager.class, m, "ownedItems"));
		Object helper = OpenIabManagerTest.field(SamsungIapManager.class, m, "iapHelper");
		assertEquals("group", OpenIabManagerTest.field(helper.getClass(), helper, "inboxGroupId"));
		m.dispose();
	}

	@Test
	public void badInitArgumentsThrow() {
		for (Object[] c : new Object[][] { { null, activity, callback }, { "group", null, callback }, { "group", activity, null } }) {
			try {
				SamsungIapManager.getInstance().init((String) c[0], (Activity) c[1], (SamsungIapManager.InitCallback) c[2], 0);
				fail();
			} catch (NullPointerException expected) {
			}
		}
		assertEquals(0, results.size());
	}
}
