package com.jalrorel.sdk.hcadstuff;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes touches on text that is shown but not clickable.
 */
final class TextTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
