package com.jalrorel.sdk.hcadstuff;

/**
 * Checks a form input. Kinds: 1 phone, 2 e-mail, 3 new login, 4 new password, 5 any text.
 */
final class Validator {
	final int kind;
	private final boolean required;

	private Validator(int kind, boolean required) {
		this.kind = kind;
		this.required = required;
	}

	static final Validator of(int kind, boolean required) {
		return new Validator(kind, required);
	}

	/**
	 * @return null if the text is valid, else the message to show
	 */
	final String validate(String text) {
		String t = text == null ? "" : text.trim();
		boolean valid;
		if (t.length() == 0) {
			valid = !required;
		} else {
			switch (kind) {
				case 1:
					valid = t.matches("\\+?[0-9]{5,15}");
					break;
				case 2:
					valid = t.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
					break;
				case 3:
					valid = t.matches("[A-Za-z0-9_.-]{3,24}");
					break;
				case 4:
					valid = t.length() >= 4;
					break;
				default:
					valid = true;
					break;
			}
		}
		return valid ? null : TextDecoder.getText(TextDecoder.INVALID_INPUT);
	}
}
