/*
 * Holds one invite campaign row, read once from a plist dictionary: descriptions in four
 * languages, four reward values, an sd_id, an update time shifted by the local zone offset, and
 * the hour column.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.plist.PlistDictionary;

import java.util.Date;
import java.util.TimeZone;

public class InviteCampaign {
	public final int id;
	public final String description_en;
	public final String description_ja;
	public final String description_ko;
	public final String description_zh;
	public final int reward1;
	public final int reward2;
	public final int reward3;
	public final int reward4;
	public final int sd_id;
	public final Date updated_at;
	public final int hour;

	public InviteCampaign(PlistDictionary dict) {
		id = (int)dict.get("id").asInteger();
		description_en = dict.get("description_en").asString();
		description_ja = dict.get("description_ja").asString();
		description_ko = dict.get("description_ko").asString();
		description_zh = dict.get("description_zh").asString();
		reward1 = (int) dict.get("reward1").asInteger();
		reward2 = (int) dict.get("reward2").asInteger();
		reward3 = (int) dict.get("reward3").asInteger();
		reward4 = (int) dict.get("reward4").asInteger();
		sd_id = (int) dict.get("sd_id").asInteger();

		Date time = dict.get("updated_at").isDate().dateValue();
		long raw = TimeZone.getDefault().getRawOffset();
		// Subtracts the default zone's raw offset, as DecoRoulette does. At UTC-5 the raw offset
		// is -18,000,000 ms, so the stored instant moves five hours later.
		this.updated_at = new Date(time.getTime() - raw);

		hour = (int) dict.get("hour").asInteger();
	}
}
