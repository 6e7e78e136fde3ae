package com.quatera.android.peter.framework.plist;

/**
 * A true/false value of a plist.
 */
public class PlistBoolean {
	private final boolean value;

	PlistBoolean(boolean value) {
		this.value = value;
	}

	public boolean boolValue() {
		return value;
	}
}
