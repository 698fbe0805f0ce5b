package source.android;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * The gamepad's state as its events carry it: the buttons held down and the joystick's axis values.
 */
public final class GamepadInfo {

	private static final Set<Integer> pressed = new HashSet<Integer>();
	private static final float[] axes = new float[MotionEvent.AXIS_GENERIC_16 + 1];

	private GamepadInfo() {
	}

	public static synchronized void onGenericMotionEvent(MotionEvent event) {
		if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK) || event.getActionMasked() != MotionEvent.ACTION_MOVE)
			return;
		for (int axis = 0; axis < axes.length; axis++)
			axes[axis] = event.getAxisValue(axis);
	}

	public static synchronized void onKeyDown(int keyCode, KeyEvent event) {
		if (isGamepad(keyCode, event))
			pressed.add(keyCode);
	}

	public static synchronized void onKeyUp(int keyCode, KeyEvent event) {
		pressed.remove(keyCode);
	}

	public static synchronized boolean isPressed(int keyCode) {
		return pressed.contains(keyCode);
	}

	public static synchronized float getAxis(int axis) {
		return axes[axis];
	}

	private static boolean isGamepad(int keyCode, KeyEvent event) {
		return KeyEvent.isGamepadButton(keyCode) || event.isFromSource(InputDevice.SOURCE_GAMEPAD);
	}
}
