package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import gameserver.GameServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {
	private GameServer server;
	private final LinkedList<String[]> answers = new LinkedList<>();
	private final LinkedList<Integer> choices = new LinkedList<>();
	private final List<String> alerts = new ArrayList<>();
	private final Set<Dialog> seen = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
		server = new GameServer();
		configure(true);
	}

	@After
	public void tearDown() {
		server.stop();
		AccountSession.resetAll();
	}

	// The server's address and the switches the account reads, set through the config table.
	private void configure(boolean enabled) {
		TextDecoder.putValue("url_sess", server.base() + "/sess");
		TextDecoder.putValue("url_users", server.base() + "/users");
		TextDecoder.putValue("", enabled ? "1" : "0");
		AccountSession.applyConfig(4, 1);
	}

	/**
	 * Runs a method of the account on a worker thread as the game does, answering each form with
	 * the next queued answer (null cancels) and each alert with OK.
	 */
	private Object call(final AccountSession account, String name, final Object... args) throws Exception {
		Method method = null;
		for (Method m : AccountSession.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				method = m;
			}
		}
		method.setAccessible(true);
		final Method target = method;
		final Object[] result = new Object[2];
		Thread worker = new Thread(() -> {
			try {
				result[0] = target.invoke(account, args);
			} catch (InvocationTargetException e) {
				result[1] = e.getCause();
			} catch (Exception e) {
				result[1] = e;
			}
		});
		worker.start();
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			answerDialog();
			worker.join(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (result[1] != null) {
			throw (Exception) result[1];
		}
		return result[0];
	}

	private void answerDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || seen.contains(dialog)) {
			return;
		}
		List<View> views = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), views);
		List<EditText> inputs = new ArrayList<>();
		List<Button> buttons = new ArrayList<>();
		for (View v : views) {
			if (v instanceof EditText) {
				inputs.add((EditText) v);
			} else if (v instanceof Button) {
				buttons.add((Button) v);
			}
		}
		if (dialog instanceof AlertDialog) {
			seen.add(dialog);
			android.widget.ListView list = ((AlertDialog) dialog).getListView();
			if (list != null && list.getCount() > 0 && !choices.isEmpty()) {
				shadowOf(list).performItemClick(choices.poll());
				return;
			}
			CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
			alerts.add(message == null ? "" : message.toString());
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else if (!inputs.isEmpty() && buttons.size() >= 2) {
			seen.add(dialog);
			String[] answer = answers.poll();
			if (answer == null) {
				buttons.get(buttons.size() - 1).performClick();
				return;
			}
			for (int i = 0; i < answer.length && i < inputs.size(); i++) {
				inputs.get(i).setText(answer[i]);
			}
			buttons.get(buttons.size() - 2).performClick();
		}
	}

	private static void collect(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private AccountSession register(String login, String password) throws Exception {
		AccountSession account = Accounts.create();
		choices.add(1);
		answers.add(new String[] {login, password, password, "", ""});
		call(account, "sendHeartbeat");
		return account;
	}

	private static int codeOf(Exception e) {
		assertTrue("not a ServerException: " + e, e instanceof ServerException);
		return ((ServerException) e).getCode();
	}

	@Test(timeout = 30000)
	public void registersAndLogsIn() throws Exception {
		AccountSession account = register("player1", "secret1");
		assertTrue(account.isSessionActive());
		assertEquals("player1", account.getLogin());
		assertNotNull(server.account("player1"));

		AccountSession other = Accounts.create();
		choices.add(0);
		answers.add(new String[] {"player1", "wrong"});
		try {
			call(other, "sendHeartbeat");
			fail();
		} catch (Exception e) {
			assertEquals(GameServer.WRONG_PASSWORD, codeOf(e));
		}
		assertTrue(alerts.contains(AccountSession.levelTitle(GameServer.WRONG_PASSWORD)));
		assertFalse(other.isSessionActive());

		choices.add(0);
		answers.add(null);
		try {
			call(Accounts.create(), "sendHeartbeat");
			fail();
		} catch (Exception e) {
			assertEquals(1001, codeOf(e));
		}
	}

	@Test(timeout = 30000)
	public void submitsRecordAndFetchesTable() throws Exception {
		AccountSession account = register("scorer", "secret2");
		account.putString(Analytics.SCORE_PREFIX + "t1", "1200", false);
		int[] values = (int[]) call(account, "fetchRecord", "t1");
		assertEquals(4, values.length);
		assertTrue(values[0] > 0);
		assertEquals(values[0], account.getInt("t1", 0));
		assertEquals(1, values[1]);
		assertEquals(1200, values[3]);

		String[][] rows = (String[][]) call(account, "fetchTable", "t1", 0, 10, 0, 0);
		assertEquals(1, rows.length);
		assertArrayEquals(new String[] {"1", "scorer", "1200", "" + values[0]}, rows[0]);
	}

	@Test(timeout = 30000)
	public void keepsDataSlotsAndAchievements() throws Exception {
		AccountSession account = register("keeper", "secret3");
		byte[] data = {0, 7, -1, 42, 3};
		call(account, "uploadAchievementData", data, 3);
		assertArrayEquals(data, (byte[]) call(account, "loadDataSlot", 3));

		account.mergeBits(new byte[] {1, 0, 1, 0});
		call(account, "fetchAchievements");
		AccountSession again = Accounts.create();
		choices.add(0);
		answers.add(new String[] {"keeper", "secret3"});
		call(again, "sendHeartbeat");
		assertArrayEquals(new byte[] {1, 0, 1, 0}, again.snapshotBits());
	}

	@Test(timeout = 30000)
	public void failsWhenServerDownOrFeatureOff() throws Exception {
		AccountSession account = register("offline", "secret4");
		server.stop();
		account.clearSession();
		try {
			call(account, "loadDataSlot", 1);
			fail();
		} catch (Exception e) {
			assertEquals(-1, codeOf(e));
		}

		configure(false);
		try {
			call(account, "fetchData", 1);
			fail();
		} catch (Exception e) {
			assertEquals(1002, codeOf(e));
		}
	}
}
