package com.jalrorel.sdk.hcadstuff;

import java.util.Hashtable;

/**
 * A path in the in-process registry; each path holds one table of values.
 */
public final class RegistryPath {
	private static final Hashtable<String, Hashtable<Object, Object>> tables = new Hashtable<String, Hashtable<Object, Object>>();

	private final String path;
	private final int kind;

	public RegistryPath(String path, int kind) {
		this.path = path;
		this.kind = kind;
	}

	public final String getPath() {
		return path;
	}

	/**
	 * The table at path, created empty on first use.
	 */
	public static Hashtable<Object, Object> load(String path) {
		synchronized (tables) {
			Hashtable<Object, Object> t = tables.get(path);
			if (t == null) tables.put(path, t = new Hashtable<Object, Object>());
			return t;
		}
	}
}
