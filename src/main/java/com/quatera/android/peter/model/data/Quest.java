/*
 * Holds one quest row copied from a plist dictionary into immutable public fields, with name and
 * description text in four languages, and picks the text that matches the game's current language.
 * QuestHolder builds these rows, keys them by id, searches them by sd_id and decides from
 * sell_flag whether a quest is enabled.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.plist.PlistDictionary;

public class Quest {
	public final Integer id;
	public final Integer orders;
	public final Integer quest_type;
	public final Integer sd_id;
	public final Integer required_number;
	public final String name_en;
	public final String name_ja;
	public final String name_ko;
	public final String name_zh;
	public final String description_en;
	public final String description_ja;
	public final String description_ko;
	public final String description_zh;
	public final Integer xp;
	public final Integer coin;
	public final Integer unlock_quest_id;
	public final Integer unlock_area_id;
	public final Integer sell_flag;
	public final String default_flag;

	/**
	 * Each field reads the dictionary key of the same name, with no defaults or checks in this
	 * constructor.
	 */
	public Quest(PlistDictionary row) {
this.id = row.get("id").asInteger();
this.orders = row.get("orders").asInteger();
this.quest_type = row.get("quest_type").asInteger();
this.sd_id = row.get("sd_id").asInteger();
this.required_number = row.get("required_number").asInteger();
this.name_en = row.get("name_en").asString();
this.name_ja = row.get("name_ja").asString();
this.name_ko = row.get("name_ko").asString();
this.name_zh = row.get("name_zh").asString();
this.description_en = row.get("description_en").asString();
this.description_ja = row.get("description_ja").asString();
this.description_ko = row.get("description_ko").asString();
this.description_zh = row.get("description_zh").asString();
this.xp = row.get("xp").asInteger();
this.coin = row.get("coin").asInteger();
this.unlock_quest_id = row.get("unlock_quest_id").asInteger();
this.unlock_area_id = row.get("unlock_area_id").asInteger();
// QuestHolder.isEnabled unboxes this to compare it with 0, so it needs a non-null value there; any
// non-zero value counts as enabled.
this.sell_flag = row.get("sell_flag").asInteger();
this.default_flag = row.get("default_flag").asString();
	}

	/**
	 * The switch is on an enum, so a null language throws; JA, ZH and KO pick their own field, and
	 * every other value, English included, falls back to name_en.
	 */
	public String getName(RootObject ro) {
		String result = null;
		switch(ro.game.lang) {
			default: result = name_en; break;
			case JA: result = name_ja; break;
			case ZH: result = name_zh; break;
			case KO: result = name_ko; break;
		}
		return result;
	}

	/**
	 * Same language choice as getName, applied to the description fields.
	 */
	public String getDesc(RootObject ro) {
		String result = null;
		switch(ro.game.lang) {
			default: result = description_en; break;
			case JA: result = description_ja; break;
			case ZH: result = description_zh; break;
			case KO: result = description_ko; break;
		}
		return result;
	}
}
