package com.jalrorel.sdk.hcadstuff;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Base handler class for views derived from View;
 * it's intended to be base view wrapper
 */
public abstract class FieldContainer {

	/**
	 * Shared slot written by initCache when a path is given and read back by getCache; neither
	 * access is synchronized.
	 */
	private static Object cache = null;

	public final static SignatureField emptySignature = new SignatureField("", "", 1, 0);
	public final static TextField emptyField = new TextField("1", "", 1, 0);
	protected Handler listener = null;
	protected Command selected = null;
	protected Command item = null;
	protected DialogField dialogField = null;
	private LinearLayout layout = new LinearLayout(AppHost.activity);
	private TextView label = new TextView(AppHost.activity);
	private int flags = 0;
	private int gravity = 0;
	private ClickHandler clickListener = null;

	/**
	 * The layout tags itself with this container, so code holding only the View can reach its
	 * owner.
	 */
	protected FieldContainer() {
		new Vector<Command>();
		clickListener = new ClickHandler();
		layout.setTag(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// flags is still 0 here, so gravity starts as 0 and there are no children to update yet.
		setAlignment(flags);
	}

	public static InputStream wrapStream(InputStream is) throws IOException {
		return is;
	}

	/**
	 * True if any non-null entry from index idx on matches input. A null array, an idx past the
	 * end, or an entry whose match throws counts as no match.
	 */
	protected static boolean matchesAny(int idx, String input, String[] array) {
		boolean matched = false;

		if (array != null) {
			for (int i = idx; i < array.length; i++) {
				try {
					String pattern = array[i];

					if (pattern != null) {
						if (RenderSettings.flipped ? input.matches(pattern) : input.equals(pattern)) {
							// if flag is set, match input string against patterns w/ regex syntax,
							// otherwise exact matching will be performed
							matched = true;
							break;
						}
					}
				} catch (Exception e) { }
			}
		}

		return matched;
	}

	/**
	 * A null regPath returns a fresh empty Properties and leaves the shared cache unchanged;
	 * otherwise ctx becomes the cache.
	 */
	protected static Object initCache(String regPath, Object ctx) {
		return regPath == null ? (Object) new Properties() : (Object) (cache = ctx);
	}

	/**
	 * Throws ClassCastException if the cached object is not a Hashtable.
	 */
	protected static Hashtable getCache(String regPath) {
		return regPath == null ? (Hashtable) new Properties() : (Hashtable) cache;
	}

	protected int decodeByte(byte c, byte d) {
		// Subtraction binds tighter than XOR, so this is (c - d) ^ 0xfa; e.g. c=5, d=2 gives 3 ^
		// 0xfa = 249.
		return c - d ^ 0xfa;
	}

	/**
	 * Bits 1 and 2 together centre horizontally, else bit 1 is left and bit 2 right; likewise 0x30
	 * centres vertically, else 0x10 is top and 0x20 bottom. Only TextView children receive the new
	 * gravity.
	 */
	public void setAlignment(int align) {
		flags = align;
		gravity = 0;
		if ((flags & 3) == 3) gravity |= Gravity.CENTER_HORIZONTAL;
		else if ((flags & 1) != 0) gravity |= Gravity.LEFT;
		else if ((flags & 2) != 0) gravity |= Gravity.RIGHT;
		if ((flags & 0x30) == 0x30) gravity |= Gravity.CENTER_VERTICAL;
		else if ((flags & 0x10) != 0) gravity |= Gravity.TOP;
		else if ((flags & 0x20) != 0) gravity |= Gravity.BOTTOM;
		//
		for (int i = 0, len = layout.getChildCount(); i < len; i++) {
			View child = layout.getChildAt(i);

			if (child == null) continue;
			if (child instanceof TextView) {
				((TextView) child).setGravity(gravity);
			}
		}
	}

	/**
	 * Keeps at most one content view after the optional label at index 0. Passing the view already
	 * shown returns early and does not reattach the click listener.
	 */
	protected final void setContentView(View child) {
		int index = layout.getChildAt(0) == label ? 1 : 0;

		if (layout.getChildCount() == index + 1) {
			if (layout.getChildAt(index) == child) return;
			layout.removeViewAt(index);
		}
		//
		child.setOnClickListener(clickListener);
		layout.addView(child, index);
	}

	/**
	 * The label sits at index 0 only while its text is non-null; null detaches it. Containers
	 * inside a ContainerGroup dialog reject this.
	 */
	public void setText(String str) {
		if (dialogField != null && dialogField instanceof ContainerGroup)
			throw new IllegalStateException();
		label.setText(str);
		if (str == null && layout.getChildAt(0) == label)
			layout.removeViewAt(0);
		else if (str != null && layout.getChildAt(0) != label)
			layout.addView(label, 0);
	}

	/**
	 * A non-null ctx also clears the selected command.
	 */
	public String getValue(Object ctx) {
		if (ctx != null)
			selected = null;
		return getText();
	}

	protected byte[] pickBytes(String t) {
		if (t.equals(label.getText()))
			return new byte[] {
			-123, -93, -1, -111, -127, 5, 85, -6
		};
		return new byte[] {
			21, 19, -97, 97, 81, 21, 37, -69
		};
	}

	protected final View getView() {
		return layout;
	}

	/**
	 * With a non-null ctx, selected must already be set or this throws NullPointerException.
	 */
	protected final Object resolve(Object ctx) {
		return ctx == null ? selected : selected.resolve(ctx);
	}

	protected final Object lookup(String path) {
		return path == null ?
			selected :
			selected.lookup(path);
	}

	/**
	 * Null whenever the label is detached, which setText(null) guarantees.
	 */
	public final String getText() {
		return layout.getChildAt(0) == label ? label.getText().toString() : null;
	}

	public final void refresh() {
		if (dialogField != null) {
			Handler listener = dialogField.listener;
		}
	}

	public String getCurrentText() {
		selected = null;
		return getText();
	}

	final class ClickHandler implements View.OnClickListener {

		private FieldContainer owner = null;

		protected ClickHandler() {
			owner = FieldContainer.this;
		}

		@Override
		public final void onClick(View v) {
			Command item = owner.item;
		}
	}
}
