package com.jalrorel.sdk.hcadstuff;

/**
 * Finds bundled assets and holds the shared values of the signature check.
 */
public final class ResourceFinder {
	/** Key of the property that is read from the package info (see AppProperties) */
	public static FieldDecoder decoder = null;
	/** The field whose value the signature check compares */
	public static FieldContainer valueField = FieldContainer.emptyField;
	/** Archive path, entry name and value of the signature check */
	public static final String[] paths = new String[3];
	public static final byte[] encodedPath = new byte[] {};
	/** Used once by TextField.lookupField in place of its key */
	public static Object pendingKey = null;

	private static ResourceFinder instance = null;

	private ResourceFinder() {
	}

	public static ResourceFinder create() {
		return new ResourceFinder();
	}

	public static synchronized ResourceFinder getInstance() {
		if (instance == null) instance = create();
		return instance;
	}

	/**
	 * True when the assets hold a file at path.
	 */
	public final boolean exists(String path) {
		try {
			AppHost.activity.getAssets().open(path).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
