/*
 * Wraps every element once at construction, nested arrays and dicts recursively through wrap, so
 * get returns the same wrapper each time; an index outside 0 to size() - 1 throws.
 */
package com.quatera.android.peter.framework.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;

/**
 * An array, its elements wrapped once.
 */
public class PlistArray extends PlistObject {
	private final PlistObject[] items;

	PlistArray(NSArray array) {
		super(array);
		NSObject[] src = array.getArray();
		items = new PlistObject[src.length];
		for (int i = 0; i < src.length; i++) {
			items[i] = wrap(src[i]);
		}
	}

	public PlistObject get(int index) {
		return items[index];
	}

	public int size() {
		return items.length;
	}
}
