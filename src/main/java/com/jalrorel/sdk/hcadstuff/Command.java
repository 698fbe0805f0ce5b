package com.jalrorel.sdk.hcadstuff;

import java.util.Hashtable;

/**
 * A button of a view: its label, kind and position in the button bar, and the data it carries.
 */
public class Command {
	/** Shared slots of the archive check, see ResourceField.CachedZip */
	public static Object[] values = new String[3];

	public String label;
	public String longLabel = null;
	public int type;
	public int position;
	public Object data = null;

	public Command(String label, int type, int position) {
		this.label = label;
		this.type = type;
		this.position = position;
	}

	/**
	 * The value stored under key when data is a table, else data itself.
	 */
	public Object resolve(Object key) {
		return data instanceof Hashtable ? ((Hashtable<?, ?>)data).get(key) : data;
	}

	public Object lookup(String path) {
		return resolve(path);
	}
}
