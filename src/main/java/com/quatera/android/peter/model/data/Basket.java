/*
 * Holds one basket record read from a plist dictionary, with getName choosing the name column for
 * the current game language.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.plist.PlistDictionary;

public class Basket {
	/** ID */public final Integer id;
	/** カゴタイプ */public final Integer basket_type;
	/** 表示順 */public final Integer orders;
	/** 購入に必要なgardenLevel */public final Integer required_lv;
	/** カゴ名 */public final String name_en;
	/** カゴ名(日本語) */public final String name_ja;
	/** カゴ名 */public final String name_ko;
	/** カゴ名 */public final String name_zh;
	/** 所有できるCrop上限 */public final Integer crop_limit;
	/** 必要コイン */public final Integer cost;
	/** 必要ジュエル */public final Integer jewel;

	/**
	 * Copies each column by key and dereferences each lookup at once, so a row lacking a column
	 * fails here if get returns null for it.
	 */
	public Basket(PlistDictionary row) {
		id = row.get("id").asInteger();
		basket_type = row.get("basket_type").asInteger();
		orders = row.get("orders").asInteger();
		required_lv = row.get("required_lv").asInteger();
		name_en = row.get("name_en").asString();
		name_ja = row.get("name_ja").asString();
		name_ko = row.get("name_ko").asString();
		name_zh = row.get("name_zh").asString();
		crop_limit = row.get("crop_limit").asInteger();
		cost = row.get("cost").asInteger();
		jewel = row.get("jewel").asInteger();
	}
	/**
	 * カゴ名称を取得
	 * @param ro
	 * @return
	 */
	public String getName(RootObject ro){
		// ZH, JA and KO map to their own columns and any other language maps to name_en. A null
		// language throws NullPointerException from the switch.
		String name = null;
		switch (ro.game.lang){
		default:
			name = name_en;
			break;
		case ZH:
			name = name_zh;
			break;
		case JA:
			name = name_ja;
			break;
		case KO:
			name = name_ko;
			break;
		}
		return name;
	}
}
