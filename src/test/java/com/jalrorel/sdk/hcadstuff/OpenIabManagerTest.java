package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenIabManagerTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
		OpenIabManager.getInstance().dispose();
	}

	static Object field(Class<?> c, Object owner, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Saves owned SKUs where the managers keep them: a count and the names, in the Codec encoding. */
	static void saveOwned(Activity activity, String prefs, String... skus) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(skus.length);
		for (String s : skus)
			out.writeUTF(s);
		activity.getSharedPreferences(prefs, 0).edit().putString(prefs, new String(Codec.encode(bytes.toByteArray()))).commit();
	}

	private static OpenIabManager.StoreConfig config() {
		OpenIabManager.StoreConfig cfg = new OpenIabManager.StoreConfig();
		cfg.storeId = "store";
		cfg.storeKey = "key";
		cfg.skuMap = new Hashtable<String, Boolean>();
		cfg.skuMap.put("gold", false);
		cfg.skuMap.put("silver", false);
		cfg.callback = new AppHost.ActivityListener() {};
		return cfg;
	}

	@Test
	public void initLoadsSavedSkusOnlyAndSetsUpOnceUntilDisposed() throws Exception {
		saveOwned(activity, field(OpenIabManager.class, null, "prefsKeyPrefix") + "store", "gold");
		OpenIabManager m = OpenIabManager.getInstance();
		m.init(activity, config(), false);
		assertEquals("[gold]", field(OpenIabManager.class, m, "ownedSkus").toString());
		try {
			m.init(activity, config(), false);
			fail();
		} catch (IllegalStateException expected) {
		}
		m.dispose();
		m.init(activity, config(), false);
		m.dispose();
	}

	@Test
	public void badInitArgumentsThrow() {
		OpenIabManager.StoreConfig noStore = config(), noKey = config(), noCallback = config();
		noStore.storeId = " ";
		noKey.storeKey = null;
		noCallback.callback = null;
		for (Object[] c : new Object[][] { { null, config() }, { activity, noStore }, { activity, noKey }, { activity, noCallback } }) {
			try {
				OpenIabManager.getInstance().init((Activity) c[0], (OpenIabManager.StoreConfig) c[1], false);
				fail();
			} catch (NullPointerException expected) {
			}
		}
	}
}
