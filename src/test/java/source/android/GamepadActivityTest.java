package source.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.jalrorel.game.icerage.Main;
import com.jalrorel.sdk.hcadstuff.AppHost;
import com.jalrorel.sdk.hcadstuff.Network;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamepadActivityTest {

	// the messages InputManager's listener delegate takes: device added, removed, changed
	private static final int ADDED = 1, REMOVED = 2, CHANGED = 3;

	@Before
	public void clearNotifier() {
		ReflectionHelpers.setStaticField(gamepadActivity.class, "mNotif", null);
	}

	@After
	public void stopSdk() {
		Network.setProperty("", null); // the SDK's shut-down, under its hidden (empty) key
	}

	@Test
	public void startsMain() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		int listeners = delegates(main).size();
		System.out.println("Main started: onCreate ran; gamepadActivity.instance is the activity: "
				+ (gamepadActivity.instance == main) + "; engine activity (LoaderActivity.m_Activity, AppHost.activity) set: "
				+ (LoaderActivity.m_Activity == main && AppHost.activity == main)
				+ "; input-device listeners registered with InputManager: " + listeners);
		// the call that the engine makes next, by name as through JNI
		System.clearProperty("engine.calls");
		Class<?> font = Class.forName("HCFont");
		font.getMethod("HCFontActivate", String.class, int.class).invoke(font.newInstance(), "", 1);
		boolean initialized = ReflectionHelpers.callStaticMethod(Network.class, "isInitialized");
		boolean running = ReflectionHelpers.callStaticMethod(Network.class, "isRunning");
		System.out.println("HCFontActivate: SDK initialized: " + initialized + ", running: " + running
				+ "; the native side received:\n" + System.getProperty("engine.calls"));
		assertSame(main, gamepadActivity.instance);
		assertSame(main, LoaderActivity.m_Activity);
		assertSame(main, AppHost.activity);
		assertEquals(1, listeners);
		assertTrue(initialized && running);
	}

	@Test
	public void deviceChangesRestartTheFirstNotifierOnlyUntilDestroyed() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		Handler delegate = delegates(main).get(0);
		final int[] first = new int[1], second = new int[1];
		deliver(delegate, ADDED, 4);
		main.setNatif(new gamepadNotifier() { public void gamepadReStart() { first[0]++; } });
		main.setNatif(new gamepadNotifier() { public void gamepadReStart() { second[0]++; } });
		deliver(delegate, ADDED, 5);
		deliver(delegate, CHANGED, 5);
		deliver(delegate, REMOVED, 5);
		assertEquals(3, first[0]);
		assertEquals(0, second[0]);
		controller.destroy();
		assertEquals(0, delegates(main).size());
	}

	@Test
	public void gamepadEventsSetTheStateAndReachTheActivity() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Activity's own onKeyDown takes Back, so true shows the event was handed on
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_GAMEPAD)));
		assertTrue(GamepadInfo.isPressed(KeyEvent.KEYCODE_BACK));
		main.onKeyUp(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_GAMEPAD));
		assertFalse(GamepadInfo.isPressed(KeyEvent.KEYCODE_BACK));

		main.onGenericMotionEvent(motion(InputDevice.SOURCE_JOYSTICK, 0.5f, -1f));
		assertEquals(0.5f, GamepadInfo.getAxis(MotionEvent.AXIS_X), 0f);
		assertEquals(-1f, GamepadInfo.getAxis(MotionEvent.AXIS_HAT_Y), 0f);
	}

	@Test
	public void otherDevicesLeaveTheStateAloneExceptGamepadButtons() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_Q, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q, InputDevice.SOURCE_KEYBOARD));
		assertFalse(GamepadInfo.isPressed(KeyEvent.KEYCODE_Q));
		main.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_KEYBOARD));
		assertTrue(GamepadInfo.isPressed(KeyEvent.KEYCODE_BUTTON_A));

		main.onGenericMotionEvent(motion(InputDevice.SOURCE_JOYSTICK, 0.25f, 0f));
		main.onGenericMotionEvent(motion(InputDevice.SOURCE_MOUSE, 0.75f, 0f));
		assertEquals(0.25f, GamepadInfo.getAxis(MotionEvent.AXIS_X), 0f);
	}

	private static List<Handler> delegates(Object listener) {
		List<Handler> found = new ArrayList<Handler>();
		for (Object d : (List<?>) ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners"))
			if (ReflectionHelpers.getField(d, "mListener") == listener)
				found.add((Handler) d);
		return found;
	}

	private static void deliver(Handler delegate, int what, int deviceId) {
		delegate.sendMessage(delegate.obtainMessage(what, deviceId, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static KeyEvent key(int action, int code, int source) {
		return new KeyEvent(0, 0, action, code, 0, 0, 1, 0, 0, source);
	}

	private static MotionEvent motion(int source, float x, float hatY) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, x);
		coords[0].setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1f, 1f, 1, 0, source, 0);
	}
}
