package com.jalrorel.sdk.hcadstuff;

import java.util.Base64;

/**
 * Text encoding of stored bytes (Base64), so binary data can be kept in text stores.
 */
public class Codec {

	public static char[] encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data).toCharArray();
	}

	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text.trim());
	}
}
