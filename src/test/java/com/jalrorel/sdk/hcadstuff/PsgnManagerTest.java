package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PsgnManagerTest {

	@Test
	public void initStartsTheNetworkOnlyWithASecretKey() throws Exception {
		Activity activity = Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
		String name = (String) OpenIabManagerTest.field(PsgnManager.class, null, "lock");
		String key = TextDecoder.decode(name);
		boolean configured = key != null && key.length() > 0;
		PsgnManager m = PsgnManager.getInstance();
		assertEquals(configured, m.init(activity));
		assertEquals(configured, OpenIabManagerTest.field(PsgnManager.class, m, "initialized"));
		assertEquals(configured, OpenIabManagerTest.field(PsgnManager.class, m, "activityCounted"));

		TextDecoder.putValue(name, "secret");
		assertEquals(true, m.init(activity));
		assertEquals(true, OpenIabManagerTest.field(PsgnManager.class, m, "initialized"));
		assertEquals(true, OpenIabManagerTest.field(PsgnManager.class, m, "activityCounted"));
	}
}
