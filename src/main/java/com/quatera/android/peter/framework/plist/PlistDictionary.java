/*
 * Wraps every value of the dict at construction through wrap, so nested dicts and arrays are
 * wrapped recursively up front.
 */
package com.quatera.android.peter.framework.plist;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A dict. get returns null for a missing key.
 */
public class PlistDictionary extends PlistObject {
	/**
	 * LinkedHashMap keeps entrySet in the order the dict's own entrySet gave the keys.
	 */
	private final Map<String, PlistObject> map = new LinkedHashMap<String, PlistObject>();

	PlistDictionary(NSDictionary dict) {
		super(dict);
		for (Map.Entry<String, NSObject> e : dict.entrySet()) {
			map.put(e.getKey(), wrap(e.getValue()));
		}
	}

	public Set<Map.Entry<String, PlistObject>> entrySet() {
		return map.entrySet();
	}

	public PlistObject get(String key) {
		return map.get(key);
	}
}
