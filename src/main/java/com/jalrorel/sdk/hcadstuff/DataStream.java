package com.jalrorel.sdk.hcadstuff;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader of the SDK's stored data: Java's data stream with the SDK's own values on top.
 */
public class DataStream extends DataInputStream {

	public DataStream(InputStream in) {
		super(in);
	}

	public final String readString() throws IOException {
		return readUTF();
	}

	public final IntValue readIntValue() throws IOException {
		IntValue value = new IntValue(0);
		value.readFrom(this);
		return value;
	}

	/** A stored table entry, read as an IntValue. */
	public final IntValue readTable() throws IOException {
		return readIntValue();
	}

	/** Reads everything left. */
	public final byte[] readAll() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
