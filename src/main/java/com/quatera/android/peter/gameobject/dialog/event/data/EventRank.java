/*
 * Parses a serialized property list whose root is an array of dictionaries into EventRank records.
 * Each record keeps rank, code, point, name, icon and saler as strings, in the same order as the
 * array.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

public class EventRank {
	public final String rank;
	public final String code;
	public final String point;
	public final String name;
	public final String icon;
	public final String saler;
	/**
	 * The bytes must decode to an NSArray, and every element must be an NSDictionary. Otherwise a
	 * cast fails and the exception propagates, along with any parse error. An empty array yields a
	 * zero-length result.
	 */
	public static EventRank[] parseEventRank(final byte[] bytes) throws Exception {
		final NSArray root = (NSArray) PropertyListParser.parse(bytes);
		final NSObject[] array = root.getArray();
		final EventRank[] ranking = new EventRank[array.length];
		for (int i = 0; i < array.length; i++) {
			final NSDictionary nsDic = (NSDictionary) array[i];
			ranking[i] = new EventRank(nsDic);
		}
		return ranking;
	}

	/**
	 * Package-private so that EventRankMy in this package can chain to it. Outside callers go
	 * through parseEventRank.
	 */
	EventRank(final NSDictionary param) {
		rank = ((NSString)param.objectForKey("rank")).getContent();
		code = ((NSString)param.objectForKey("code")).getContent();
		point = ((NSString)param.objectForKey("point")).getContent();
		name = ((NSString)param.objectForKey("name")).getContent();
		icon = ((NSString)param.objectForKey("icon")).getContent();
		saler = ((NSString)param.objectForKey("saler")).getContent();
	}
}
