package com.jalrorel.sdk.hcadstuff;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input handler for touch and key events.
 * Translates Android MotionEvent and KeyEvent data into internal state.
 */
public abstract class InputHandler extends BaseView {
    /** Property key for the MIDlet name */
    public static Object midletNameKey = "MIDlet-Name";

    /** Compares property keys for AppProperties; set when AppProperties loads */
    public static AppProperties matcher = null;

    /** Pointer action of the current event */
    private int action = 0;

    /** Whether the last pointer event was handled */
    private boolean handled = false;

    /** Current pointer position */
    private int curX = 0, curY = 0;

    /** Current key code from event */
    private int keyCode = 0;

    /** Key action/press state */
    private int keyAction = 0;

    /** Mapped game key constant */
    private int mappedKey = 0;

    /** Last recorded pointer position */
    private int startX;
    private int startY;

    /**
     * Resets the surface size and takes the view dimensions from it.
     */
    protected InputHandler() {
        Registry.surface.updateSize(-1, -1);
        final int[] fullSize = Registry.surface.getSize();
        this.width = fullSize[0];
        this.height = fullSize[1];
    }

    /** Told the surface's new size */
    public abstract void onResize(int width, int height);

    /** Told when the surface's window gains or loses focus */
    public abstract void onFocusChanged(boolean hasFocus);

    /**
     * Handle Android Key event and translate to game key.
     * Filters volume keys and repeated events.
     *
     * @param event Android KeyEvent from system.
     * @return true if key event was processed and consumed, false to pass through.
     */
    final boolean handleKey(final KeyEvent event) {
        boolean result = true;

        keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            /* do not consume */
            result = false;
        } else if (event.getRepeatCount() <= 0) {
            keyAction = event.getAction();

            if ((keyAction == KeyEvent.ACTION_DOWN
                    || keyAction == KeyEvent.ACTION_UP)
                    && (mappedKey = GameSurface.mapKeyCode(keyCode)) != 0) {
                SystemClock.sleep(10);
            } else {
                SystemClock.sleep(10);
                result = false;
            }
        }

        return result;
    }

    /**
     * Handles a pointer event, tracking the pointer position relative to
     * the surface offset.
     *
     * @param pointerEvent PointerEvent dispatched by OS.
     * @return true if pointer event has been processed, false otherwise.
     */
    final boolean handlePointer(final PointerEvent pointerEvent) {
        action = pointerEvent.getAction();
        handled = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) pointerEvent.getX() - GameSurface.offsetX;
                startY = (int) pointerEvent.getY() - GameSurface.offsetY;

                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                startX = 0;
                startY = 0;
                pointerEvent.getX();

                pointerEvent.getY();

                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                curX = (int) pointerEvent.getX() - GameSurface.offsetX;
                curY = (int) pointerEvent.getY() - GameSurface.offsetY;
                if (Math.abs(curX - startX) > 0
                        || Math.abs(curY - startY) > 0) {
                    startX = curX;
                    startY = curY;
                }
                handled = true;

                SystemClock.sleep(10);
                break;
        }

        SystemClock.sleep(10);
        return handled;
    }

    /**
     * Wraps a MotionEvent.
     */
    static final class PointerEvent {
        private MotionEvent pointerEvent;

        public void setEvent(final MotionEvent pointerEvent) {
            this.pointerEvent = pointerEvent;
        }

        public float getX() {
            return pointerEvent.getX();
        }

        public float getY() {
            return pointerEvent.getY();
        }

        public int getAction() {
            return pointerEvent.getAction();
        }
    }
}
