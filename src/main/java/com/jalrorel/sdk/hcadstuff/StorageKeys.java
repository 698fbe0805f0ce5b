package com.jalrorel.sdk.hcadstuff;

/**
 * Keys of the values kept in the registry tables.
 */
final class StorageKeys {
	static final String dataKey = "data";

	private StorageKeys() {
	}
}
