package com.jalrorel.sdk.hcadstuff;

/**
 * The key of the bundled assets that are stored encrypted, made from the package.
 */
final class AssetKey {
	final String name;
	final String salt;
	final int mode;
	final String owner;

	AssetKey(String name, String salt, int mode, String owner) {
		this.name = name;
		this.salt = salt;
		this.mode = mode;
		this.owner = owner;
	}
}
