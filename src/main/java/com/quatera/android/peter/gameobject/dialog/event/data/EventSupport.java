/*
 * Decodes a property-list array of dictionaries into immutable support entries. Each entry keeps
 * code, name, saler, type, lv, icon, hash and random as strings. The constructor is private, so
 * parseEventSupportList is the only way to build them.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

public class EventSupport {
	public final String code;
	public final String name;
	public final String saler;
	public final String type;
	public final String lv;
	public final String icon;
	public final String hash;
	public final String random;
	/**
	 * The root must be an NSArray whose elements are all NSDictionary. The output keeps the input
	 * order, and an empty array gives an empty result.
	 */
	public static EventSupport[] parseEventSupportList(final byte[] bytes) throws Exception {
		final NSArray root = (NSArray) PropertyListParser.parse(bytes);
		final NSObject[] array = root.getArray();
		final EventSupport[] supports = new EventSupport[array.length];
		for (int i = 0; i < array.length; i++) {
			final NSDictionary nsDic = (NSDictionary) array[i];
			supports[i] = new EventSupport(nsDic);
		}
		return supports;
	}

	/**
	 * All eight keys are required string values; an absent or non-string entry aborts the whole
	 * parse with an exception.
	 */
	private EventSupport(final NSDictionary param) {
		code = ((NSString)param.objectForKey("code")).getContent();
		name = ((NSString)param.objectForKey("name")).getContent();
		saler = ((NSString)param.objectForKey("saler")).getContent();
		type = ((NSString)param.objectForKey("type")).getContent();
		lv = ((NSString)param.objectForKey("lv")).getContent();
		icon = ((NSString)param.objectForKey("icon")).getContent();
		hash = ((NSString)param.objectForKey("hash")).getContent();
		random = ((NSString)param.objectForKey("random")).getContent();
	}
}
