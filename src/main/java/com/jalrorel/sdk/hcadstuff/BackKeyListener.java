/*
 * Consumes Back key events in a dialog by returning true for them. Every other key returns false
 * and gets the dialog's normal handling.
 */
package com.jalrorel.sdk.hcadstuff;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
