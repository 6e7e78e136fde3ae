/*
 * Extends the rank record with random and hash strings, and parses a property-list array into
 * these extended records. The parsing follows the same steps as the base class.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

public class EventRankMy extends EventRank {
	public final String random;
	public final String hash;
	/**
	 * This static method hides EventRank.parseEventRank rather than overriding it. The class named
	 * in the call decides which element type is built.
	 */
	public static EventRankMy[] parseEventRank(final byte[] bytes) throws Exception {
		final NSArray root = (NSArray) PropertyListParser.parse(bytes);
		final NSObject[] array = root.getArray();
		final EventRankMy[] ranking = new EventRankMy[array.length];
		for (int i = 0; i < array.length; i++) {
			final NSDictionary nsDic = (NSDictionary) array[i];
			ranking[i] = new EventRankMy(nsDic);
		}
		return ranking;
	}

	private EventRankMy(final NSDictionary param) {
		// The base constructor reads the six shared keys first. Any of them missing throws before
		// random and hash are read.
		super(param);
		random = ((NSString)param.objectForKey("random")).getContent();
		hash = ((NSString)param.objectForKey("hash")).getContent();
	}
}
