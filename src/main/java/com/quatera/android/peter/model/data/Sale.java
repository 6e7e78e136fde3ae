/*
 * Holds one sale row read from a plist dictionary, with its update time shifted from the stored
 * date.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.plist.PlistDictionary;

import java.util.Date;
import java.util.TimeZone;

public class Sale {
	public final int id;
	public final int sale_type;
	public final int sale_hour;
	public final int sale_id1;
	public final int sale_id2;
	public final int sale_id3;
	public final int sale_percentage;
	public final Date updated_at;

	public Sale(PlistDictionary dict) {
		id = dict.get("id").asInteger();
		sale_type = dict.get("sale_type").asInteger();
		sale_hour = dict.get("sale_hour").asInteger();
		sale_id1 = dict.get("sale_id1").asInteger();
		sale_id2 = dict.get("sale_id2").asInteger();
		sale_id3 = dict.get("sale_id3").asInteger();
		sale_percentage = dict.get("sale_percentage").asInteger();
		Date d = dict.get("updated_at").isDate().dateValue();
		// shift back by the default time zone's raw offset
		final int offset = TimeZone.getDefault().getRawOffset();
		updated_at = new Date(d.getTime() - offset);
	}
}
