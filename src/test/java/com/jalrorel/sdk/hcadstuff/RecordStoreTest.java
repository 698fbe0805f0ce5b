package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	@Before
	public void start() {
		Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup();
	}

	@Test
	public void dataSurvivesCloseAndReopenAndDeleteRemovesTheStore() throws Exception {
		RecordStore store = RecordStore.openRecordStore("save", true);
		assertEquals(0, store.getNumRecords());
		assertEquals(1, store.addRecord(new byte[] {1, 2, 3}, 0, 3));
		assertEquals(2, store.addRecord(new byte[] {0, 4, 5}, 1, 2));
		store.setRecord(1, new byte[] {9, 8, 7, 6}, 1, 2);
		store.closeRecordStore();

		store = RecordStore.openRecordStore("save", false);
		assertEquals(2, store.getNumRecords());
		assertArrayEquals(new byte[] {8, 7}, store.getRecord(1));
		assertArrayEquals(new byte[] {4, 5}, store.getRecord(2));
		store.closeRecordStore();

		RecordStore.deleteRecordStore("save");
		try {
			RecordStore.openRecordStore("save", false);
			fail();
		} catch (RecordStoreNotFoundException expected) {
		}
	}

	@Test
	public void closedEmptyAndBadlyNamedStoresAreRefused() throws Exception {
		RecordStore store = RecordStore.openRecordStore("empty", true);
		try {
			store.getRecord(1);
			fail();
		} catch (InvalidRecordIdException expected) {
		}
		store.closeRecordStore();
		try {
			store.getNumRecords();
			fail();
		} catch (RecordStoreNotOpenException expected) {
		}
		for (String name : new String[] {"", "123456789012345678901234567890123"}) {
			try {
				RecordStore.openRecordStore(name, true);
				fail(name);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
