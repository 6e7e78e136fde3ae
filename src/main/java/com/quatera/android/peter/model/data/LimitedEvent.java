/*
 * Builds one limited-event master row from a plist dictionary in which every value is an NSString.
 * The constructor reads fixed keys through text and numbered per-stage keys through texts and
 * numbers. texts probes numbered keys upward from 1, and numbers parses each probed string as an
 * int. text is package-visible so LimitedEventStory can reuse it.
 */
package com.quatera.android.peter.model.data;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.List;

/**
 * The limited event's master row from LimitedEvent.dat. Like every event reply, each value is a
 * string. The per-stage lists are numbered keys read from 1 until the first missing one:
 * milestone%d_ja, milestone%d_score, reward_tier%d_sweet, reward_tier%d_deco_id. Dates are
 * "yyyy/MM/dd".
 */
public class LimitedEvent {
	public final int id;
	public final int event_id;
	public final String start_date;
	public final String end_date;
	public final String name_of_score_ja;
	public final String name_of_score_en;
	public final String name_of_score_ko;
	public final String name_of_score_cn;
	public final String name_of_action_button_ja;
	public final String title_of_main_charater_ja;
	public final String[] milestone_ja;
	public final int[] milestone_score;
	public final int[] reward_tier_sweet;
	public final int[] reward_tier_deco_id;

	/**
	 * A missing fixed key makes text throw a NullPointerException, a non-string value a
	 * ClassCastException, and a non-numeric id or event_id a NumberFormatException.
	 */
	public LimitedEvent(NSDictionary dict) {
		id = Integer.parseInt(text(dict, "id"));
		event_id = Integer.parseInt(text(dict, "event_id"));
		start_date = text(dict, "start_date");
		end_date = text(dict, "end_date");
		name_of_score_ja = text(dict, "name_of_score_ja");
		name_of_score_en = text(dict, "name_of_score_en");
		name_of_score_ko = text(dict, "name_of_score_ko");
		name_of_score_cn = text(dict, "name_of_score_cn");
		name_of_action_button_ja = text(dict, "name_of_action_button_ja");
		title_of_main_charater_ja = text(dict, "title_of_main_charater_ja");
		// Each numbered list is counted on its own, so milestone_ja, milestone_score and the
		// reward arrays may differ in length.
		milestone_ja = texts(dict, "milestone%d_ja").toArray(new String[0]);
		milestone_score = numbers(dict, "milestone%d_score");
		reward_tier_sweet = numbers(dict, "reward_tier%d_sweet");
		reward_tier_deco_id = numbers(dict, "reward_tier%d_deco_id");
	}

	static String text(NSDictionary dict, String key) {
		return ((NSString) dict.objectForKey(key)).getContent();
	}

	private static List<String> texts(NSDictionary dict, String format) {
		List<String> list = new ArrayList<String>();
		// The loop ends at the first missing index: milestone1_ja, milestone2_ja and milestone4_ja
		// give two entries, and milestone4_ja is never read.
		for (int i = 1; ; i++) {
			NSObject o = dict.objectForKey(String.format(format, i));
			if (o == null) {
				break;
			}
			list.add(((NSString) o).getContent());
		}
		return list;
	}

	private static int[] numbers(NSDictionary dict, String format) {
		List<String> list = texts(dict, format);
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			// Trimming tolerates whitespace around the digits, which the untrimmed parses of id
			// and event_id do not.
			result[i] = Integer.parseInt(list.get(i).trim());
		}
		return result;
	}
}
