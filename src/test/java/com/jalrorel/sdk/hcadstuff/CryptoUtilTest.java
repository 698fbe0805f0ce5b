package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
	@Test
	public void textAndNumberRules() {
		assertArrayEquals(new String[] {"a", "", "b", ""}, CryptoUtil.split("a,,b,", ','));
		assertEquals("abc", CryptoUtil.replace("abc", "", "x"));
		assertEquals("axc", CryptoUtil.replace("abc", "b", "x"));
		assertEquals(42, CryptoUtil.parseInt(" 42 ", -1));
		assertEquals(-1, CryptoUtil.parseInt("4x", -1));
		assertEquals(-1, CryptoUtil.parseInt(null, -1));
		assertEquals(7L, CryptoUtil.parseLong("x", 7L));
	}

	@Test
	public void recordsAreWrittenReadAndDeleted() throws Exception {
		Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup();
		CryptoUtil.writeRecord("r/1", new byte[] {5, 6});
		DataStream in = CryptoUtil.openRecord("r/1");
		assertArrayEquals(new byte[] {5, 6}, in.readAll());
		CryptoUtil.close(in);
		CryptoUtil.deleteRecord("r/1");
		try {
			CryptoUtil.openRecord("r/1");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
