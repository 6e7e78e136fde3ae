/*
 * Holds one area record read from a plist dictionary: the constructor copies every column into a
 * final boxed field, and the two name getters return the area1 or area2 name for the current game
 * language. Area1 ids are integers while area2 ids are strings, and AreaHolder groups rows by
 * area1_id. Each area has four numbered character slots, with id, meet type, event and get
 * percentages and a progress condition held in parallel fields.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.plist.PlistDictionary;

public class Area {
	/** エリア1ID */public final Integer area1_id;
	/** エリア2ID */public final String area2_id;
	/** ID */public final Integer id;
	/** 表示順 */public final Integer orders;
	/** 解放に必要なgardenLvel */public final Integer required_lv;
	/** 解放に必要な収穫数 */public final Integer required_crop;
	/** エリア1名 */public final String area1_name_en;
	/** エリア1名(日本語) */public final String area1_name_ja;
	/** エリア1名 */public final String area1_name_ko;
	/** エリア1名 */public final String area1_name_zh;
	/** エリア2名 */public final String area2_name_en;
	/** エリア2名(日本語) */public final String area2_name_ja;
	/** エリア2名 */public final String area2_name_ko;
	/** エリア2名 */public final String area2_name_zh;
	/** キャラクターイベント発生(0～100%) */public final Integer character_event_percentage;
	/** 図鑑イベント発生(0～100%) */public final Integer picture_book_event_percentage;
	/** キャラ1イベント発生(0～100%) */public final Integer character1_event_percentage;
	/** キャラ2イベント発生(0～100%) */public final Integer character2_event_percentage;
	/** キャラ3イベント発生(0～100%) */public final Integer character3_event_percentage;
	/** キャラ4イベント発生(0～100%) */public final Integer character4_event_percentage;
	/** キャラ1のID */public final Integer character1_id;
	/** キャラ2のID */public final Integer character2_id;
	/** キャラ3のID */public final Integer character3_id;
	/** キャラ4のID */public final Integer character4_id;
	/** キャラ1のレア度 */public final Integer character1_meet_type;
	/** キャラ2のレア度 */public final Integer character2_meet_type;
	/** キャラ3のレア度 */public final Integer character3_meet_type;
	/** キャラ4のレア度 */public final Integer character4_meet_type;
	/** キャラ1のget確率 */public final Integer character1_get_percentage;
	/** キャラ2のget確率 */public final Integer character2_get_percentage;
	/** キャラ3のget確率 */public final Integer character3_get_percentage;
	/** キャラ4のget確率 */public final Integer character4_get_percentage;
	/** キャラ1の進行完了時の条件(解放時はnull) */public final Integer character1_progress_complete_number;
	/** キャラ2の進行完了時の条件(解放時はnull) */public final Integer character2_progress_complete_number;
	/** キャラ3の進行完了時の条件(解放時はnull) */public final Integer character3_progress_complete_number;
	/** キャラ4の進行完了時の条件(解放時はnull) */public final Integer character4_progress_complete_number;
	/** 販売有無（0=販売、1=非販売） */public final Integer sell_flag;

	/**
	 * Reads each column by key and dereferences the lookup at once. If get returns null for an
	 * absent key, as the null check in DecoRoulette assumes, a row missing any of these columns
	 * throws NullPointerException here rather than leaving that field null. Values are stored as
	 * read, with no range checks.
	 */
	public Area(PlistDictionary row) {
		this.id = row.get("id").asInteger();
		this.orders = row.get("orders").asInteger();
		this.required_lv = row.get("required_lv").asInteger();
		this.required_crop = row.get("required_crop").asInteger();
		this.area1_id = row.get("area1_id").asInteger();
		this.area1_name_en = row.get("area1_name_en").asString();
		this.area1_name_ja = row.get("area1_name_ja").asString();
		this.area1_name_ko = row.get("area1_name_ko").asString();
		this.area1_name_zh = row.get("area1_name_zh").asString();
		// area2_id is read with asString, unlike area1_id, so comparing it as a number needs
		// parsing first.
		this.area2_id = row.get("area2_id").asString();
		this.area2_name_en = row.get("area2_name_en").asString();
		this.area2_name_ja = row.get("area2_name_ja").asString();
		this.area2_name_ko = row.get("area2_name_ko").asString();
		this.area2_name_zh = row.get("area2_name_zh").asString();
		// The overall character and picture book chances are read separately from the four
		// per-slot character chances, and nothing here checks how they relate or whether they sum
		// to any total.
		this.character_event_percentage = row.get("character_event_percentage").asInteger();
		this.picture_book_event_percentage = row.get("picture_book_event_percentage").asInteger();
		this.character1_event_percentage = row.get("character1_event_percentage").asInteger();
		this.character2_event_percentage = row.get("character2_event_percentage").asInteger();
		this.character3_event_percentage = row.get("character3_event_percentage").asInteger();
		this.character4_event_percentage = row.get("character4_event_percentage").asInteger();
		this.character1_id = row.get("character1_id").asInteger();
		this.character2_id = row.get("character2_id").asInteger();
		this.character3_id = row.get("character3_id").asInteger();
		this.character4_id = row.get("character4_id").asInteger();
		this.character1_meet_type = row.get("character1_meet_type").asInteger();
		this.character2_meet_type = row.get("character2_meet_type").asInteger();
		this.character3_meet_type = row.get("character3_meet_type").asInteger();
		this.character4_meet_type = row.get("character4_meet_type").asInteger();
		this.character1_get_percentage = row.get("character1_get_percentage").asInteger();
		this.character2_get_percentage = row.get("character2_get_percentage").asInteger();
		this.character3_get_percentage = row.get("character3_get_percentage").asInteger();
		this.character4_get_percentage = row.get("character4_get_percentage").asInteger();
		this.character1_progress_complete_number = row.get("character1_progress_complete_number").asInteger();
		this.character2_progress_complete_number = row.get("character2_progress_complete_number").asInteger();
		this.character3_progress_complete_number = row.get("character3_progress_complete_number").asInteger();
		this.character4_progress_complete_number = row.get("character4_progress_complete_number").asInteger();
		this.sell_flag = row.get("sell_flag").asInteger();
	}

	/**
	 * Chooses the area1 name for ro.game.lang. ZH, JA and KO each have their own column, and every
	 * other language constant takes the default branch and gets area1_name_en. A null language
	 * makes the enum switch throw NullPointerException.
	 */
	public String getArea1Name(RootObject ro) {
		String name = null;
		switch (ro.game.lang) {
		default:
			name = area1_name_en;
			break;
		case ZH:
			name = area1_name_zh;
			break;
		case JA:
			name = area1_name_ja;
			break;
		case KO:
			name = area1_name_ko;
			break;
		}
		return name;
	}

	/**
	 * Uses the same language mapping as getArea1Name, but on the area2 columns. Keep the two
	 * switches in step when a language is added, since a new constant would otherwise fall back to
	 * English.
	 */
	public String getArea2Name(RootObject ro) {
		String name = null;
		switch (ro.game.lang) {
		default:
			name = area2_name_en;
			break;
		case ZH:
			name = area2_name_zh;
			break;
		case JA:
			name = area2_name_ja;
			break;
		case KO:
			name = area2_name_ko;
			break;
		}
		return name;
	}
}
