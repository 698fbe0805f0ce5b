package com.jalrorel.sdk.hcadstuff;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writer of the SDK's stored data, the counterpart of DataStream.
 */
public class DataWriter extends DataOutputStream {

	public DataWriter(OutputStream out) {
		super(out);
	}

	public final void writeString(String value) throws IOException {
		writeUTF(value);
	}
}
