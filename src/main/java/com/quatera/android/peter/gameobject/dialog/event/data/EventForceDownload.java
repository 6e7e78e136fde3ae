/*
 * Copies four string entries (event id, type, force_download and force_download_id) from a
 * property-list dictionary into an immutable record.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

public class EventForceDownload {
	public final String event_id;
	public final String type;
	public final String force_download;
	public final String force_download_id;

	/**
	 * All four keys are required string values; an absent or non-string entry makes construction
	 * throw.
	 */
	public EventForceDownload(final NSDictionary param) {
		event_id = ((NSString)param.objectForKey("event_id")).getContent();
		type = ((NSString)param.objectForKey("type")).getContent();
		force_download = ((NSString)param.objectForKey("force_download")).getContent();
		force_download_id = ((NSString)param.objectForKey("force_download_id")).getContent();
	}
}
