package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
	private final List<String> alerts = new ArrayList<>();
	private final Set<Dialog> seen = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup().get();
		new ClearTask();
		Network.start(0, 400, "1", false, 1, 0, 0, AccountSessionTest.class);
		server = new GameServer();
		configure(true);
	}

	@After
	public void tearDown() {
		server.stop();
		AccountSession.resetAll();
		Network.setProperty("", null);
	}

	// The server's address and the switches the account reads, set through the config table; the
	// switch that turns the account on is read under the code's hidden key, which is empty.
	private void configure(boolean enabled) {
		TextDecoder.putValue("ONLINE", "1");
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

	private static int codeOf(Exception e) {
		assertTrue("not a ServerException: " + e, e instanceof ServerException);
		return ((ServerException) e).getCode();
	}

	// Online, the config's preset login shares the switch's hidden key, so the login form is shown
	// with its values; the server refuses the login and its code comes back with the alert.
	@Test(timeout = 30000)
	public void loginReportsServerErrorOrCancel() throws Exception {
		answers.add(new String[] {"player1", "wrong"});
		try {
			call(Accounts.create(), "logIn");
			fail();
		} catch (Exception e) {
			assertEquals(GameServer.WRONG_PASSWORD, codeOf(e));
		}
		assertTrue(alerts.contains(AccountSession.errorMessage(GameServer.WRONG_PASSWORD)));

		answers.add(null);
		try {
			call(Accounts.create(), "logIn");
			fail();
		} catch (Exception e) {
			assertEquals(1001, codeOf(e));
		}
	}

	@Test(timeout = 30000)
	public void failsWhenServerDownOrFeatureOff() throws Exception {
		server.stop();
		try {
			call(Accounts.create(), "loadDataSlot", 1);
			fail();
		} catch (Exception e) {
			assertEquals(-1, codeOf(e));
		}
		// A price asked for while the server is down comes back as no result.
		assertNull(call(Accounts.create(), "execute", 7, 1, null));

		configure(false);
		for (Object[] c : new Object[][] {{"fetchData", 1}, {"submitRecord", "t1"}}) {
			try {
				call(Accounts.create(), (String) c[0], c[1]);
				fail();
			} catch (Exception e) {
				assertEquals(1002, codeOf(e));
			}
		}
	}

	// The store's first 9 characters of a key are its (hidden) prefix, which the export drops.
	@Test
	public void storeGivesDefaultsAndExportsLocalValues() throws Exception {
		AccountSession account = Accounts.create();
		assertTrue(account.getBool("missing", true));
		account.putString("prefix---level", "x7", true);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		account.writeTo(new DataWriter(buffer), true);
		DataStream in = new DataStream(new ByteArrayInputStream(buffer.toByteArray()));
		assertEquals(1, in.readInt());
		assertEquals("level", in.readString());
		assertEquals("x7", in.readString());
	}
}
