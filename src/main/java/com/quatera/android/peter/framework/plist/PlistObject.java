/*
 * Wraps dd-plist objects: wrap turns dicts and arrays into PlistDictionary and PlistArray, which
 * wrap their children in turn, and leaves every other value as a plain PlistObject whose accessors
 * inspect the NSObject it holds.
 */
package com.quatera.android.peter.framework.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

/**
 * One value of a property list. isX() returns the value seen as X, or null when it is not one;
 * asX() converts a scalar.
 */
public class PlistObject {
	protected final NSObject object;

	PlistObject(NSObject object) {
		this.object = object;
	}

	static PlistObject wrap(NSObject o) {
		if (o == null) {
			return null;
		} else if (o instanceof NSDictionary) {
			return new PlistDictionary((NSDictionary) o);
		} else if (o instanceof NSArray) {
			return new PlistArray((NSArray) o);
		}
		return new PlistObject(o);
	}

	/**
	 * A number, or a string holding one. An empty string gives null.
	 */
	public Integer asInteger() {
		if (object instanceof NSNumber) {
			return ((NSNumber) object).intValue();
		}
		String s = asString().trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			// A decimal string falls back to a double cut toward zero: "3.7" gives 3, "-2.9" gives
			// -2; text that is no number at all throws NumberFormatException from here.
			return (int) Double.parseDouble(s);
		}
	}

	public String asString() {
		if (object instanceof NSString) {
			return ((NSString) object).getContent();
		} else if (object instanceof NSNumber) {
			NSNumber n = (NSNumber) object;
			// Real numbers print through Double.toString, so 2.5 gives "2.5" and 3.0 gives "3.0".
			return n.isReal() ? Double.toString(n.doubleValue()) : n.toString();
		}
		return object.toString();
	}

	public PlistArray isArray() {
		return this instanceof PlistArray ? (PlistArray) this : null;
	}

	public PlistDictionary isDictionary() {
		return this instanceof PlistDictionary ? (PlistDictionary) this : null;
	}

	public PlistBoolean isBoolean() {
		if (object instanceof NSNumber) {
			return new PlistBoolean(((NSNumber) object).boolValue());
		} else if (object instanceof NSString) {
			// Boolean.parseBoolean is true only for "true" in any case, so "YES" or "1" stored as
			// text read false.
			return new PlistBoolean(Boolean.parseBoolean(asString().trim()));
		}
		return null;
	}

	public PlistDate isDate() {
		return object instanceof NSDate ? new PlistDate(((NSDate) object).getDate()) : null;
	}
}
