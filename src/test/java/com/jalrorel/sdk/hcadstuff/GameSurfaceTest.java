package com.jalrorel.sdk.hcadstuff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameSurfaceTest {
	private GameSurface surface;
	private Input input;

	/** The game's handler: the surface hands its events to the shared rules; it records its sizes. */
	static final class Input extends InputHandler {
		final List<String> seen = new ArrayList<String>();

		@Override
		public void onResize(int w, int h) {
			seen.add("size " + w + "x" + h);
		}

		@Override
		public void onFocusChanged(boolean hasFocus) {
		}
	}

	@Before
	public void start() {
		Robolectric.buildActivity(com.jalrorel.game.icerage.Main.class).setup();
		surface = new GameSurface() {
			public void surfaceChanged(SurfaceHolder h, int f, int w, int ht) { }
		};
		Registry.surface = surface;
		Registry.inputHandler = input = new Input();
	}

	@After
	public void stop() {
		Registry.inputHandler = null;
		Registry.surface = null;
		RenderSettings.scale = 1.0f;
	}

	@Test
	public void keyCodesMap() {
		int[][] map = {
			{ KeyEvent.KEYCODE_0, '0' }, { KeyEvent.KEYCODE_9, '9' }, { KeyEvent.KEYCODE_STAR, '*' },
			{ KeyEvent.KEYCODE_POUND, '#' }, { KeyEvent.KEYCODE_DPAD_LEFT, 21 }, { KeyEvent.KEYCODE_DPAD_CENTER, 23 },
			{ KeyEvent.KEYCODE_BACK, 1048560 }, { KeyEvent.KEYCODE_Y, 1048565 }, { KeyEvent.KEYCODE_Q, 0 },
		};
		for (int[] m : map)
			assertEquals("key " + m[0], m[1], GameSurface.mapKeyCode(m[0]));
	}

	@Test
	public void sizeIsScaledAndHandedToTheInputHandler() {
		RenderSettings.scale = 1.5f;
		surface.updateSize(480, 320);
		assertArrayEquals(new int[] { 720, 480 }, surface.getSize());
		assertEquals(720, input.width);
		assertEquals(480, input.height);
		assertEquals("size 720x480", input.seen.get(input.seen.size() - 1));
	}

	@Test
	public void readyOnlyWhileTheSurfaceExistsAndHasFocus() {
		SurfaceHolder holder = surface.getHolder();
		surface.onWindowFocusChanged(true);
		assertFalse(surface.isReady());
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(holder);
		assertTrue(surface.isReady());
		surface.onWindowFocusChanged(false);
		assertFalse(surface.isReady());
		surface.onWindowFocusChanged(true);
		surface.surfaceDestroyed(holder);
		assertFalse(surface.isReady());
	}

	@Test
	public void keysReachTheHandlerWhichSkipsVolumeAndRepeats() {
		assertTrue(surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)));
		assertFalse(surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
		assertFalse(surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		KeyEvent repeat = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q, 2);
		assertTrue(surface.dispatchKeyEvent(repeat));
	}

	@Test
	public void touchesReachTheHandlerWhichTracksDownMoveUp() {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int a : actions)
			assertTrue(surface.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 10 + a, 20, 0)));
		assertFalse(surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0)));
		assertEquals(12 - GameSurface.offsetX, (int) ReflectionHelpers.getField(input, "curX"));
	}
}
