package com.jalrorel.sdk.hcadstuff;

import java.io.ByteArrayOutputStream;

/**
 * Keeps the last login and password that the server accepted, in the record store.
 */
final class CredentialStore {
	private static final String RECORD = "credentials";

	private CredentialStore() {
	}

	/**
	 * @return {login, password}, or null if none are kept
	 */
	static final String[] load() {
		try {
			DataStream in = CryptoUtil.openRecord(RECORD);
			String[] credentials = {in.readString(), in.readString()};
			CryptoUtil.closeQuietly(in);
			return credentials[0] != null && credentials[0].length() > 0 ? credentials : null;
		} catch (Exception e) {
			return null;
		}
	}

	static final void save(String[] credentials) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataWriter out = new DataWriter(buffer);
			out.writeString(credentials[0]);
			out.writeString(credentials[1]);
			CryptoUtil.closeQuietly(out);
			CryptoUtil.writeRecord(RECORD, buffer.toByteArray());
		} catch (Exception e) {
		}
	}
}
