package source.android;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Reports input devices being added, changed or removed, handing on to Android's InputManager.
 */
public final class InputManagerCompat {

	/** Told when an input device is added, changed or removed. */
	public interface InputDeviceListener extends InputManager.InputDeviceListener {
	}

	public static final class Factory {
		public static InputManagerCompat getInputManager(Context context) {
			return new InputManagerCompat((InputManager) context.getSystemService(Context.INPUT_SERVICE));
		}
	}

	private final InputManager mInputManager;

	private InputManagerCompat(InputManager inputManager) {
		mInputManager = inputManager;
	}

	/** The listener is called on the handler's thread, or on this thread's looper when the handler is null. */
	public void registerInputDeviceListener(InputDeviceListener listener, Handler handler) {
		mInputManager.registerInputDeviceListener(listener, handler);
	}

	public void unregisterInputDeviceListener(InputDeviceListener listener) {
		mInputManager.unregisterInputDeviceListener(listener);
	}

	/** InputManager itself reports device changes, so an event needs no polling here. */
	public void onGenericMotionEvent(MotionEvent event) {
	}
}
