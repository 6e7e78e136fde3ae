/*
 * Holds one scout story line copied from a plist dictionary, with the sentence in four languages
 * and the background and character names shown with it. ScoutStoryHolder groups these rows by
 * story_id and sorts each group by orders.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.plist.PlistDictionary;

public class ScoutStory {
	public final Integer id;
	public final Integer story_id;
	public final Integer story_type;
	public final Integer orders;
	public final String sentence1_en;
	public final String sentence1_ja;
	public final String sentence1_ko;
	public final String sentence1_zh;
	public final String background1_filename;
	public final String left_character;
	public final String right_character;
	public final Integer spare2;

	public ScoutStory(PlistDictionary row) {
this.id = row.get("id").asInteger();
this.story_id = row.get("story_id").asInteger();
this.story_type = row.get("story_type").asInteger();
this.orders = row.get("orders").asInteger();
this.sentence1_en = row.get("sentence1_en").asString();
this.sentence1_ja = row.get("sentence1_ja").asString();
this.sentence1_ko = row.get("sentence1_ko").asString();
this.sentence1_zh = row.get("sentence1_zh").asString();
this.background1_filename = row.get("background1_filename").asString();
this.left_character = row.get("left_character").asString();
this.right_character = row.get("right_character").asString();
this.spare2 = row.get("spare2").asInteger();
	}

	/**
	 * JA, ZH and KO pick their own sentence; any other language falls back to sentence1_en, and a
	 * null language throws because the switch is on an enum.
	 */
	public String getSentence(RootObject ro) {
		String result = null;
		switch(ro.game.lang) {
			default: result = sentence1_en; break;
			case JA: result = sentence1_ja; break;
			case ZH: result = sentence1_zh; break;
			case KO: result = sentence1_ko; break;
		}
		return result;
	}

}
