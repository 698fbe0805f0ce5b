package com.jalrorel.sdk.hcadstuff;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over the game server's XML answers; the platform's parser does the work.
 */
final class XmlParser {
	private final XmlPullParser parser = Xml.newPullParser();

	final void setInput(InputStream stream, String encoding) throws XmlPullParserException {
		parser.setInput(stream, encoding);
	}

	final int next() throws XmlPullParserException, IOException {
		return parser.next();
	}

	final String getName() {
		return parser.getName();
	}

	final String getAttributeValue(String namespace, String name) {
		return parser.getAttributeValue(namespace, name);
	}

	final String nextText() throws XmlPullParserException, IOException {
		return parser.nextText();
	}
}
