package com.jalrorel.sdk.hcadstuff;

/**
 * Names the property that AppProperties reads from the package info.
 */
final class FieldDecoder {
	private final String key;

	FieldDecoder(String key, boolean strict, int offset, int count) {
		this.key = key;
	}

	final String getKey() {
		return key;
	}
}
