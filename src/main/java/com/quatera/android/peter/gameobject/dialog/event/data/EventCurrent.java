/*
 * Copies six string entries from a property-list dictionary into an immutable record: the current,
 * last and next event ids, plus type, hash and random values.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class EventCurrent {
	public final String current_event_id;
	public final String last_event_id;
	public final String next_event_id;
	public final String type;
	public final String hash;
	public final String random;
	/**
	 * Every key must be present and hold an NSString. A missing key gives null from objectForKey,
	 * so getContent throws NullPointerException; a value of another type throws
	 * ClassCastException.
	 */
	public EventCurrent(final NSDictionary param) {
		current_event_id = ((NSString)param.objectForKey("current_event_id")).getContent();
		last_event_id = ((NSString)param.objectForKey("last_event_id")).getContent();
		next_event_id = ((NSString)param.objectForKey("next_event_id")).getContent();
		type = ((NSString)param.objectForKey("type")).getContent();
		hash = ((NSString)param.objectForKey("hash")).getContent();
		random = ((NSString)param.objectForKey("random")).getContent();
	}
}
