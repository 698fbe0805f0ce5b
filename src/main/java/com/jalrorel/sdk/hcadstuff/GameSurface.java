package com.jalrorel.sdk.hcadstuff;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameSurface extends SurfaceView implements SurfaceHolder.Callback {
	static public int offsetX = 0;
	static public int offsetY = 0;
	private static int frameCount = 0;
	private static int eventCount = 0;
	// Android key code -> internal key code
	private static final int[][] keyTable = {
		{KeyEvent.KEYCODE_0,
				48},
		{KeyEvent.KEYCODE_1,
				49},
		{KeyEvent.KEYCODE_2,
				50},
		{KeyEvent.KEYCODE_3,
				51},
		{KeyEvent.KEYCODE_4,
				52},
		{KeyEvent.KEYCODE_5,
				53},
		{KeyEvent.KEYCODE_6,
				54},
		{KeyEvent.KEYCODE_7,
				55},
		{KeyEvent.KEYCODE_8,
				56},
		{KeyEvent.KEYCODE_9,
				57},
		{KeyEvent.KEYCODE_STAR,
				42},
		{KeyEvent.KEYCODE_POUND,
				35},
		{KeyEvent.KEYCODE_DPAD_UP,
				19},
		{KeyEvent.KEYCODE_DPAD_DOWN,
				20},
		{KeyEvent.KEYCODE_DPAD_LEFT,
				21},
		{KeyEvent.KEYCODE_DPAD_RIGHT,
				22},
		{KeyEvent.KEYCODE_DPAD_CENTER,
				23},
		{KeyEvent.KEYCODE_BACK,
				1048560},
		{KeyEvent.KEYCODE_MENU,
				1048561},
		{KeyEvent.KEYCODE_A,
				1048562},
		{KeyEvent.KEYCODE_B,
				1048563},
		{KeyEvent.KEYCODE_X,
				1048564},
		{KeyEvent.KEYCODE_Y,
				1048565}
	};
	//
	private InputHandler.PointerEvent touchWrapper = new InputHandler.PointerEvent();
	private boolean surfaceCreated;
	private boolean hasFocus;
	private Object lock = new Object();
	private int width;
	private int height;
	private InputHandler keyHandler;
	private InputHandler touchHandler;

	private static void syncSurface() {
		try {
			if (Registry.getInputHandler() != null) {
				GameSurface surface = Registry.surface;
			}
		} catch (Exception e) { }
	}

	/**
	 * Linear search of keyTable; unknown codes map to 0. Digits, star and pound map to their ASCII
	 * character codes.
	 */
	public static final int mapKeyCode(int kcode) {
		int mapped = 0;

		for (int i = 0; i < keyTable.length; i++) {
			if (keyTable[i][0] == kcode) {
				mapped = keyTable[i][1];
				break;
			}
		}
		return mapped;
	}

	/**
	 * A negative w or h falls back to the current view size. Both are multiplied by
	 * RenderSettings.scale and truncated to int, e.g. 480 * 1.5 = 720.
	 */
	public final void updateSize(int w, int h) {
		synchronized (lock) {
			width = w < 0 ? getWidth() : w;
			height = h < 0 ? getHeight() : h;
			width *= RenderSettings.scale;
			height *= RenderSettings.scale;
		}
		// The handler is notified outside the lock, using the values just stored.
		InputHandler handler = Registry.getInputHandler();

		if (handler != null) {
			handler.width = width;
			handler.height = height;
			handler.onResize(width, height);
		}
		syncSurface();
	}

	/**
	 * True only once the surface exists and the window has focus.
	 */
	public final boolean isReady() {
		return surfaceCreated && hasFocus;
	}

	public final int[] getSize() {
		// Both values are read under one lock, so they come from the same update.
		synchronized (lock) {
			return new int[] {
				width, height
			};
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false;

		keyHandler = Registry.getInputHandler();
		if (keyHandler != null) {
			consumed = keyHandler.handleKey(event);
			// The field holds the handler only for the duration of one dispatch.
			keyHandler = null;
		} else {
			SystemClock.sleep(10);
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		boolean consumed = false;

		touchHandler = Registry.getInputHandler();
		if (touchHandler != null) {
			// One wrapper is reused for every event, so handlers must not keep it after the call
			// returns.
			touchWrapper.setEvent(event);
			consumed = touchHandler.handlePointer(touchWrapper);
			touchHandler = null;
		} else {
			SystemClock.sleep(10);
			consumed = super.dispatchTouchEvent(event);
		}
		return consumed;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		updateSize(w, h);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
		InputHandler handler = Registry.getInputHandler();
		if (handler != null)
			handler.onFocusChanged(hasFocus);
		syncSurface();
	}

	/** Subclasses that override this call super, so that isReady sees the surface. */
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceCreated = false;
	}

	protected GameSurface() {
		super(AppHost.activity);
		getHolder().addCallback(this);
	}
}
