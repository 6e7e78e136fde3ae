/*
 * Holds a result string and a created string read from a property-list dictionary. Both keys are
 * required.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class EventResult {
	public final String result;
	public final String created;

	public EventResult(final NSDictionary param) {
		result = ((NSString)param.objectForKey("result")).getContent();
		created = ((NSString)param.objectForKey("created")).getContent();
	}
}
