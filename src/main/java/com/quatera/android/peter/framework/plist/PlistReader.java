package com.quatera.android.peter.framework.plist;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a property list (XML, binary or ASCII, as dd-plist detects it) from a stream. get(0) is
 * the root object. The name only labels error messages.
 */
public class PlistReader {
	private final PlistObject root;

	public PlistReader(InputStream is, String name) throws IOException {
		try {
			NSObject parsed = PropertyListParser.parse(is);
			root = PlistObject.wrap(parsed);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("plist parse error: " + name, e);
		} finally {
			is.close();
		}
	}

	public PlistObject get(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("a plist has one root: " + index);
		}
		return root;
	}
}
