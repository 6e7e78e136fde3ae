/*
 * Holds one story scene row for a level, copied from a plist dictionary: sentence text in four
 * languages, a background file name and left and right character values. StoryHolder groups these
 * rows by lv and orders them by orders.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.plist.PlistDictionary;

public class Story {
	public final Integer id;
	public final Integer lv;
	public final Integer orders;
	public final Integer sell_flag;
	public final Integer left_character;
	public final Integer right_character;
	public final String background1_filename;
	public final String sentence1_en;
	public final String sentence1_ja;
	public final String sentence1_ko;
	public final String sentence1_zh;

	public Story(PlistDictionary row) {
		this.id = row.get("id").asInteger();
		this.lv = row.get("lv").asInteger();
		this.orders = row.get("orders").asInteger();
		this.sell_flag = row.get("sell_flag").asInteger();
		this.left_character = row.get("left_character").asInteger();
		this.right_character = row.get("right_character").asInteger();
		this.background1_filename = row.get("background1_filename").asString();
		this.sentence1_en = row.get("sentence1_en").asString();
		this.sentence1_ja = row.get("sentence1_ja").asString();
		this.sentence1_ko = row.get("sentence1_ko").asString();
		this.sentence1_zh = row.get("sentence1_zh").asString();
	}

	/**
	 * JA, ZH and KO pick their own sentence; every other language, English included, falls back to
	 * sentence1_en, and a null language throws.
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
