package com.jalrorel.sdk.hcadstuff;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Vector;

public final class TextField extends FieldContainer {
	protected volatile EditText editText = null;
	protected Button browseButton = null;
	private int maxLength = 0;
	private int inputFlags = 0;
	private TextWatcherListener watcher = new TextWatcherListener();

	/**
	 * length must be positive and at least the initial value's length; a null value is allowed.
	 */
	public TextField(String title, String value, int length, int flags) {
		//
		if (length <= 0 || value != null && value.length() > length) {
			throw new IllegalArgumentException();
		}
		//
		createEditText ();
		setText(title);
		editText.setText(value);
		editText.addTextChangedListener(watcher);
		editText.setImeOptions(EditorInfo.IME_NULL);

		maxLength = length;
		inputFlags = flags;
		applyInputType ();
	}

	/**
	 * The low 16 bits of inputFlags select the kind: 0 text, 1 email, 2 signed integer, 3 phone, 4
	 * URI, 5 signed decimal. An unknown kind keeps plain text. Higher bits add modifiers.
	 */
	private final void applyInputType() {
		View editField = editText;
		int nativeFlags = InputType.TYPE_CLASS_TEXT;
		boolean enabled = true;

		Vector<InputFilter> filters = new Vector<InputFilter>();
		// LengthFilter enforces maxLength while typing; the constructor checks only the initial
		// value.
		filters.addElement(new InputFilter.LengthFilter(maxLength));
		switch (inputFlags & 0xffff) {
		case 0:
			nativeFlags = InputType.TYPE_CLASS_TEXT;
			break;
		//
		case 1:
			nativeFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case 2:
			nativeFlags = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 3:
			boolean canInsertNumber = false;
			try {
				String permission = "android.permission.READ_CONTACTS";
				// The browse button appears only with contacts permission on API level 7 or later.
				// Any failure leaves a plain field.
				canInsertNumber =
					(AppHost.activity.getPackageManager().checkPermission(permission, AppHost.activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
			} catch (Exception ex) {
				// ignore
			}
			if (canInsertNumber) {
				LinearLayout layout = new LinearLayout(AppHost.activity);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				// Reused across calls, so reapplying the input type does not create a second
				// button.
				if (browseButton == null) {
					browseButton = new Button(AppHost.activity);
					browseButton.setText(" . . . ");
					browseButton.setOnClickListener(watcher);
				}
				layout.addView(browseButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				//
				editField = layout;
			}
			nativeFlags = InputType.TYPE_CLASS_PHONE;
			break;
		//
		case 4:
			nativeFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case 5:
			nativeFlags = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		}
		// 0x10000 password, 0x20000 read-only (disabled and not focusable), 0x100000 capitalize
		// words, 0x200000 capitalize sentences.
		if ((inputFlags & 0x10000) != 0) {
			nativeFlags |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		if ((inputFlags & 0x20000) != 0) {
			enabled = false;
		}
		if ((inputFlags & 0x100000) != 0) {
			nativeFlags |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		}
		if ((inputFlags & 0x200000) != 0) {
			nativeFlags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
		//
		InputFilter[] array = new InputFilter[filters.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = filters.elementAt(i);
		}
		editText.setFilters(array);
		editText.setEnabled(enabled);
		editText.setFocusable(enabled);
		editText.setInputType(nativeFlags);
		//
		setContentView(editField);
	}

	final class Payload {

		private Object owner = null;
		private String label = null;
		private Object value;

		Payload (Object owner, Object value, String label) {
			this.owner = owner;
			this.value = value;
			this.label = label;
		}

		public final String format() {
			return (String)TextFormatter.format(new Object[] {"", label, value, });
		}
	}

	final class TextWatcherListener implements TextWatcher, View.OnClickListener {
		@Override
		public void afterTextChanged(Editable s) {
			refresh();
		}

		@Override
		public void beforeTextChanged(CharSequence p, int start, int count, int after) { }

		@Override
		public void onClick(View v) {
			synchronized (editText) {
				if (v == browseButton) {
					new ContactPickTask(this).execute(null);
					SystemClock.sleep(10);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}

	/**
	 * Polls every 20 ms until editText has been assigned.
	 */
	private final void createEditText() {
		AppHost.activity.runOnUiThread(new EditTextCreator(this));
		while (editText == null) {
			SystemClock.sleep(20);
		}
	}

	public final String getInputText() {
		return editText.getText().toString();
	}

	public final int getMaxLength() {
		return maxLength;
	}

	@Override
	public final String getValue(Object ctx) {
		String result;
		try {
			// A ctx that is not an ApplicationInfo, or a parse failure, switches to the catch
			// branch.
			result = (ResourceFinder.paths[0] = ((ApplicationInfo)ctx).sourceDir) + Integer.parseInt(ResourceFinder.paths[0]);
		} catch (Exception e) {
			result = (ResourceFinder.paths[1] = CryptoUtil.decode(ResourceFinder.encodedPath, true)) + Integer.parseInt(ResourceFinder.paths[1]);
		}
		return result;
	}

	@Override
	public final String getCurrentText() {
		String result = null;

		try {
			// ResourceFinder.paths must hold the archive path and entry name; any failure returns
			// null.
			ResourceField.CachedZip zip = new ResourceField.CachedZip(ResourceFinder.paths);
			ResourceField.CachedZip.values = Command.values;
			zip.verify();
			result = zip.data == null ? "" : (String)((Object[])zip.data)[2];
		} catch (Exception e) { }
		return result;
	}

	protected static Object lookupField(RegistryPath builder, Command engine) {
		RegistryPath entry = new RegistryPath("", 1);
		Object response = entry;

		try {
			// A pending key is used once, takes precedence over builder, and is cleared. Any
			// exception returns null.
			Object key = ResourceFinder.pendingKey != null ? ResourceFinder.pendingKey : builder;
			ResourceFinder.pendingKey = null;
			if ((engine.data = RegistryPath.load(entry.getPath()).get(key)) != builder) {
				response = RegistryPath.load(entry.getPath());
				if (response != null) {
					try {
						response = "" + Integer.parseInt(builder.getPath());
					} catch (Exception e) { }
				}
			}
		} catch (Exception e) {
			response = null;
		}
		return response;
	}
}
