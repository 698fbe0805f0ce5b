package com.jalrorel.sdk.hcadstuff;

import android.content.pm.PackageInfo;

/**
 * Reads the package's signing certificate from its package info.
 */
final class PackageFieldReader {
	PackageFieldReader(String key, int offset, int count) {
	}

	/**
	 * The first signature as hex text, or null when the info holds none.
	 */
	final String read(PackageInfo info, String key) {
		return info.signatures != null && info.signatures.length > 0 ? info.signatures[0].toCharsString() : null;
	}
}
