package com.jalrorel.sdk.hcadstuff;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Formats text from a pattern and its arguments.
 */
final class TextFormatter {
	private TextFormatter() {
	}

	/**
	 * args[0] is the MessageFormat pattern, the rest its arguments.
	 */
	static Object format(Object[] args) {
		return MessageFormat.format((String)args[0], Arrays.copyOfRange(args, 1, args.length));
	}
}
