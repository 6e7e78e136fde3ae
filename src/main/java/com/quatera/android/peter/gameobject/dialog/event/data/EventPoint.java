/*
 * Builds an immutable record of one event point entry from a property-list dictionary: rank,
 * point, name, code, icon, saler, hash and random.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class EventPoint {
	public final String rank;
	public final String point;
	public final String name;
	public final String code;
	public final String icon;
	public final String saler;
	public final String hash;
	public final String random;
	/**
	 * Numeric-looking fields such as rank and point are kept as the raw strings. Each key must
	 * exist as an NSString or the constructor throws.
	 */
	public EventPoint(final NSDictionary param) {
		rank = ((NSString)param.objectForKey("rank")).getContent();
		point = ((NSString)param.objectForKey("point")).getContent();
		name = ((NSString)param.objectForKey("name")).getContent();
		code = ((NSString)param.objectForKey("code")).getContent();
		icon = ((NSString)param.objectForKey("icon")).getContent();
		saler = ((NSString)param.objectForKey("saler")).getContent();
		hash = ((NSString)param.objectForKey("hash")).getContent();
		random = ((NSString)param.objectForKey("random")).getContent();
	}
}
