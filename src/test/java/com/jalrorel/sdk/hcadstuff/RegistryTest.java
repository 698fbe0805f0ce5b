package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
	}

	private static Object field(String name) throws Exception {
		Field f = Registry.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Runs showConfirmDialog off the UI thread, drives the main looper and clicks the button. */
	private boolean confirm(int button) throws Exception {
		final boolean[] result = new boolean[1];
		Thread t = new Thread(() -> result[0] = Registry.showConfirmDialog("Title", "<b>Sure?</b>", "Yes", "No"));
		t.start();
		AlertDialog dialog = null;
		for (int i = 0; i < 1000 && (dialog == null || !dialog.isShowing()); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		t.join(5000);
		assertFalse(t.isAlive());
		return result[0];
	}

	@Test
	public void confirmDialogAnswersWithTheButtonPressed() throws Exception {
		assertTrue(confirm(DialogInterface.BUTTON_POSITIVE));
		assertFalse(confirm(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void toastIsShown() {
		Registry.showToast("Saved", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeKeepsValuesAndDropsRemovedOnes() {
		Hashtable<String, String> updates = new Hashtable<String, String>();
		updates.put("level", "7");
		updates.put("gone", Registry.removedValueMarker);
		Registry.syncStore(0, updates);
		Hashtable<String, String> read = Registry.syncStore(0, null);
		assertEquals("7", read.get("level"));
		assertFalse(read.containsKey("gone"));
	}

	@Test
	public void deviceIdFallsBackToAndroidId() throws Exception {
		Field cached = Registry.class.getDeclaredField("deviceId");
		cached.setAccessible(true);
		cached.set(null, null);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals("a1b2c3d4", Registry.getDeviceId());
	}

	@Test
	public void assetsOpenWithOrWithoutSlashAndMissingOnesGiveNull() throws Exception {
		for (String path : new String[] { "sample.txt", "/sample.txt" }) {
			BufferedReader r = new BufferedReader(new InputStreamReader(Registry.openAsset(path)));
			assertEquals("hello asset", r.readLine());
			r.close();
		}
		assertNull(Registry.openAsset("/missing.txt"));
	}

	@Test
	public void transformMatrixMirrorsAndRotates() {
		float[][] expected = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { -1, 0 } };
		int[] codes = { 0, 2, 5, 6, 3 };
		for (int i = 0; i < codes.length; i++) {
			Matrix m = Registry.createTransformMatrix(codes[i], 0, 0);
			float[] p = { 1, 0 };
			m.mapPoints(p);
			assertEquals("code " + codes[i], expected[i][0], p[0], 1e-4f);
			assertEquals("code " + codes[i], expected[i][1], p[1], 1e-4f);
		}
	}

	@Test
	public void permissionsFollowTheManifest() {
		assertTrue(Registry.hasPermission("android.permission.INTERNET"));
		assertFalse(Registry.hasPermission("android.permission.CAMERA"));
	}

	@Test
	public void listenersAreAddedAndRemoved() throws Exception {
		AppHost.ActivityListener l = new AppHost.ActivityListener() { };
		Vector<?> listeners = (Vector<?>) field("listeners");
		Registry.register(l);
		assertTrue(listeners.contains(l));
		Registry.unregister(l);
		assertFalse(listeners.contains(l));
	}
}
