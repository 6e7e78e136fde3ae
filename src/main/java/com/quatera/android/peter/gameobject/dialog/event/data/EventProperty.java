/*
 * Turns one event's property dictionary into an immutable record of string settings. A
 * variable-length list of character effects is read from numbered keys. Fixed keys are read
 * directly and must all be present. The numbered keys stop at the first gap.
 */
package com.quatera.android.peter.gameobject.dialog.event.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.LinkedList;
import java.util.List;

public class EventProperty {
	/**
	 * Filled with 1, 2, 3… to build keys such as character1_effect.
	 */
	private static final String CHARACTER_EFFECT_KEY_FORMAT = "character%d_effect";
	public final String event_id;
	public final String type;
	public final String time_to_action;
	public final String sweet_price_for_paid_action;
	public final String default_score;
	public final String pre_deco_series_id;
	public final String post_deco_series_id;
	public final String paid_series_effect;
	public final String support_charater_effect_by_friend;
	public final String support_charater_effect_by_other;
	public final String assist_effect_by_friend;
	public final String assist_charater_effect_by_other;
	public final String need_crops;
	public final String[] character_effect;
	public final String random;
	public final String hash;
	public EventProperty(final NSDictionary param) {
		event_id = ((NSString)param.objectForKey("event_id")).getContent();
		type = ((NSString)param.objectForKey("type")).getContent();
		time_to_action = ((NSString)param.objectForKey("time_to_action")).getContent();
		sweet_price_for_paid_action = ((NSString)param.objectForKey("sweet_price_for_paid_action")).getContent();
		default_score = ((NSString)param.objectForKey("default_score")).getContent();
		pre_deco_series_id = ((NSString)param.objectForKey("pre_deco_series_id")).getContent();
		post_deco_series_id = ((NSString)param.objectForKey("post_deco_series_id")).getContent();
		paid_series_effect = ((NSString)param.objectForKey("paid_series_effect")).getContent();
		support_charater_effect_by_friend = ((NSString)param.objectForKey("support_charater_effect_by_friend")).getContent();
		support_charater_effect_by_other = ((NSString)param.objectForKey("support_charater_effect_by_other")).getContent();
		assist_effect_by_friend = ((NSString)param.objectForKey("assist_effect_by_friend")).getContent();
		assist_charater_effect_by_other = ((NSString)param.objectForKey("assist_charater_effect_by_other")).getContent();
		need_crops = ((NSString)param.objectForKey("need_crops")).getContent();
		// The LinkedList only collects entries until the count is known; it is then copied into
		// the fixed array field.
		final List<String> characterEffect = new LinkedList<String>();
		// Counting starts at 1 and stops at the first missing key. If the dictionary has
		// character1_effect, character2_effect and character4_effect, only the first two are read,
		// and character4_effect is ignored. If character1_effect is absent, the array is empty.
		for (int i = 1; /**/; i++) {
			final NSObject nso = param.objectForKey(String.format(CHARACTER_EFFECT_KEY_FORMAT, i));
			if (nso == null) {
				break;
			}
			// A present key whose value is not an NSString throws ClassCastException here.
			characterEffect.add(((NSString) nso).getContent());
		}
		// Passing a presized array lets toArray fill it directly. The result has exactly as many
		// entries as the keys found.
		character_effect = characterEffect.toArray(new String[characterEffect.size()]);
		random = ((NSString)param.objectForKey("random")).getContent();
		hash = ((NSString)param.objectForKey("hash")).getContent();
	}
}
