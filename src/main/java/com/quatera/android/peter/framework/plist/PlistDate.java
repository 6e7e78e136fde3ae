package com.quatera.android.peter.framework.plist;

import java.util.Date;

/**
 * A date value of a plist.
 */
public class PlistDate {
	private final Date value;

	PlistDate(Date value) {
		this.value = value;
	}

	public Date dateValue() {
		return value;
	}
}
