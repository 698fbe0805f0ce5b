package com.jalrorel.sdk.hcadstuff;

import java.util.zip.CRC32;

public final class ChecksumUtil {

	/** A CRC-32 of the bytes given to update. */
	public static final class Checksum extends CRC32 {
	}

	private ChecksumUtil() {
	}
}
