package com.jalrorel.sdk.hcadstuff;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public abstract class DialogField extends BaseView {
	public static final String[] labels = new String[] {"", "", ""};
	//
	protected volatile Dialog dialog = null;
	protected ScrollView scrollView = null;
	protected LinearLayout contentLayout = null;
	protected LinearLayout buttonBar = null;
	protected LinearLayout textLayout = null;
	protected Handler listener = null;
	protected Drawable icon = null;
	private DialogHandler handler = null;
	private volatile byte command = 0;
	private Object payload = null;

	public DialogField() {
		this(false, false);
	}

	/**
	 * The payload is {withIcon, tall}, read by case 1 of DialogHandler.run.
	 */
	private DialogField(boolean withIcon, boolean tall) {
		handler = new DialogHandler(this);
		sendCommand((byte)1, new Boolean[] {new Boolean(false), new Boolean(false)});
	}

	// runs the command on the UI thread and waits until it is done
	private synchronized void sendCommand(byte code, Object value) {
		// command and payload are single shared slots, so only one command may be in flight at a
		// time; the method's lock serializes all callers.
		command = code;
		payload = value;
		AppHost.activity.runOnUiThread(handler);
		Thread.yield();
		// Polls until run() clears command in its finally block, which also happens when the
		// command throws.
		while (command != 0) {
			SystemClock.sleep(5);
		}
		// Show and hide also wait until isShowing() reports the new state.
		if (code == 2) {
			while (!dialog.isShowing()) {
				SystemClock.sleep(10);
			}
		} else if (code == 3) {
			while (dialog.isShowing()) {
				SystemClock.sleep(10);
			}
		}
	}

	/**
	 * One instance serves as the command Runnable, the listener for every added button, and the
	 * dialog's key listener.
	 */
	final class DialogHandler implements Runnable, android.view.View.OnClickListener, DialogInterface.OnKeyListener {

		private DialogField owner = null;
		private DialogField outer = DialogField.this;

		public DialogHandler(DialogField instance) {
			owner = instance;
		}

		@Override
		public final void onClick(View v) {
			// Only views tagged with a Command, which are the buttons from case 5, reach the
			// command listener.
			if (v == null || owner.commandListener == null)
				return;
			Object value = v.getTag();
			if (value instanceof Command) {
				owner.commandListener.onCommand((Command)value);
			}
		}

		@Override
		public final boolean onKey(DialogInterface dialog, int action, KeyEvent event) {
			// The second argument carries the key code. Only the search key is consumed; other
			// keys fall through to default handling.
			return action == KeyEvent.KEYCODE_SEARCH;
		}

		@Override
		public final void run() {
			try {
				switch (outer.command) {
				case 1: // init
					outer.dialog = new Dialog(AppHost.activity);
					Boolean[] flags = (Boolean[])payload;
					boolean withIcon = flags[0].booleanValue();
					boolean tall = flags[1].booleanValue();
					//
					if (withIcon) {
						try {
							PackageManager pm = AppHost.activity.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(AppHost.activity.getPackageName(), 0);
							outer.icon = pi.applicationInfo.loadIcon(pm);
							// The window feature must be requested before setContentView below. If
							// it is refused, the icon is dropped so show does not try to set it.
							if (outer.icon != null && !outer.dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON)) {
								outer.icon = null;
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					// enable multiline title
					try {
						// The title view may be missing; any failure just leaves the title on a
						// single line.
						TextView titleView = (TextView)outer.dialog.findViewById(android.R.id.title);
						titleView.setSingleLine(false);
					} catch (Exception e) { }
					//
					outer.scrollView = new ScrollView(AppHost.activity);
					outer.scrollView.setPadding(3, 3, 3, 3);
					outer.contentLayout = new LinearLayout(AppHost.activity);
					outer.buttonBar = new LinearLayout(AppHost.activity);
					outer.textLayout = new LinearLayout(AppHost.activity);
					outer.textLayout.setOrientation(LinearLayout.VERTICAL);
					outer.scrollView.addView(outer.textLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					//
					outer.buttonBar.setOrientation(LinearLayout.HORIZONTAL);
					//
					DisplayMetrics dm = new DisplayMetrics();
					AppHost.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Example: a 720x1280 screen gives baseWidth 102. In the non-tall case
					// marginWidth is 102 and marginHeight is 153 (height ≥ 1024), so the minimum
					// content size is 618x1127.
					int baseWidth = dm.widthPixels / 7;
					int marginWidth;
					int marginHeight = baseWidth;
					//
					if (tall) {
						marginWidth = (int)(dm.widthPixels * 0.66);
						marginHeight = dm.heightPixels - 100;
					} else {
						marginWidth = dm.widthPixels >= 1024 ? (int)(baseWidth * 1.5) : baseWidth;
						if (dm.heightPixels >= 1024) marginHeight = (int)(baseWidth * 1.5);
					}
					outer.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					outer.contentLayout.setOrientation(LinearLayout.VERTICAL);
					outer.contentLayout.setMinimumWidth(dm.widthPixels - marginWidth);
					outer.contentLayout.setMinimumHeight(dm.heightPixels - marginHeight);
					//
					outer.contentLayout.setPadding(2, 2, 2, 2);
					// Weight 1 lets the scroll area take the spare height, which keeps the button
					// bar at the bottom.
					outer.contentLayout.addView(outer.scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					outer.contentLayout.addView(outer.buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					//
					outer.dialog.setTitle(outer.title);
					//
					outer.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
						WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					// Not cancelable, so the back key does not close the dialog; only hideDialog
					// dismisses it.
					outer.dialog.setCancelable(false);
					outer.dialog.setOnKeyListener(this);
					outer.dialog.setContentView(outer.contentLayout);
					onDialogReady();
					break;
				case 2: // show
					outer.dialog.show();
					try {
						if (outer.icon != null) {
							outer.dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, outer.icon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3: // hide
					outer.dialog.dismiss();
					break;
				case 4: // set title
					outer.dialog.setTitle((String)payload);
					break;
				case 5: // add button (+position)
					Command item = (Command)payload;
					Button button = new Button(AppHost.activity);
					button.setTag(item);
					button.setText(item.longLabel != null ? item.longLabel : item.label);
					button.setOnClickListener(this);
					int p = item.position;
					// A position from 1 to the current count inserts at that index; 0, negative or
					// too large appends. With 2 buttons, position 1 goes to index 1 and position 5
					// to index 2.
					int offset = p <= 0 || p > outer.buttonBar.getChildCount() ? outer.buttonBar.getChildCount() : p;
					//
					outer.buttonBar.addView(button, offset, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					break;
				case 6: // remove button
					Command removed = (Command)payload;
					for (int j = 0, len = outer.buttonBar.getChildCount(); j < len; j++) {
						// Matches the Command tag by identity and removes only the first match; an
						// unknown command changes nothing.
						if (outer.buttonBar.getChildAt(j).getTag() == removed) {
							outer.buttonBar.removeViewAt(j);
							break;
						}
					}
					break;
				default:
					clearState();
					break;
				}
			} finally {
				// Always cleared so the waiting sendCommand loop ends even if a command throws.
				outer.command = 0;
			}
		}
	}

	@Override
	public void addButton(Command button) {
		// Locking buttonBar serializes button edits; the bar is set during construction, so the
		// lock object is never null afterwards.
		synchronized (buttonBar) {
			super.addButton(button);
			sendCommand((byte)5, button);
		}
	}

	@Override
	public final void setTitle(String title) {
		super.setTitle(title);
		sendCommand((byte)4, title);
	}

	@Override
	public void removeButton(Command button) {
		synchronized (buttonBar) {
			super.removeButton(button);
			sendCommand((byte)6, button);
		}
	}

	@Override
	protected final void showDialog() {
		synchronized (contentLayout) {
			sendCommand((byte)2, null);
		}
	}

	@Override
	protected final void hideDialog() {
		synchronized (contentLayout) {
			sendCommand((byte)3, null);
		}
	}

	protected static void clearState() { }

	protected static void onDialogReady() { }
}
