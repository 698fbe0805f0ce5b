package com.jalrorel.sdk.hcadstuff;

import android.widget.TextView;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ResourceField extends FieldContainer {
	public static Object keyRef = ResourceField.keyBytes;
	public static final byte[] keyBytes = {35, 17, -14, -31, 35, 17, -12, 68, 35, 25, -15, -1, RenderSettings.depth, -19};
	//
	static final class CachedEntry extends ZipEntry {
		//
		private CachedZip archive = null;

		/**
		 * The entry is looked up by the name at data[1]; that entry must exist in the archive.
		 */
		private CachedEntry (CachedZip archive) {
			super(archive.getEntry((String)archive.getSlot((byte)2)));
			this.archive = archive;
		}

		/**
		 * The CRC is read before the archive is closed. Close errors are ignored, and the archive
		 * is unusable afterwards.
		 */
		public final int closeAndGetCrc() {
			int crc = (int)getCrc();
			try {
				archive.close ();
			} catch (Exception e) {
			}
			return crc;
		}
	}
	//
	static final class CachedZip extends ZipFile {
		public static Object[] values = new String[3];
		public Object data = null;
		//
		private CachedEntry entry;

		/**
		 * bytes must be a String[] holding the archive path at [0] and the entry name at [1]. The
		 * entry is resolved during construction.
		 */
		public CachedZip (Object bytes) throws IOException {
			super(((String[])bytes)[0]);
			data = bytes;
			entry = (CachedEntry)getSlot((byte)13);
		}

		public final ResourceFinder verify() {
			ResourceFinder finder = ResourceFinder.getInstance();

			if ((values[1] = Integer.toString(entry.closeAndGetCrc())) != null) {
				String slot = ((String)getSlot((byte)3));

				finder = !slot.startsWith((String)values[1]) ? ResourceFinder.getInstance() : finder;
			}
			return finder;
		}

		final protected Object getSlot(byte name) {
			switch (name) {
			case 2:
				return ((String[])data)[1];
			case 13:
				return new CachedEntry(this);
			default: return null;
			}
		}
	}
	//
	private TextView textView = new TextView(AppHost.activity);

	/**
	 * Shows path as the label and zName as non-clickable content text.
	 */
	private ResourceField(String path, String zName, int e) {
		ResourceFinder.getInstance();
		setText(path);
		selected = new Command(CryptoUtil.decode(SignatureField.signatureBytes, true), 4, 0);
		textView.setClickable(false);
		textView.setOnTouchListener(new TextTouchListener());
		textView.setText(zName);
		refresh();
		setContentView(textView);
	}

	public ResourceField(String path, String zName) {
		this (path, zName, 0);
	}
}
