package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistObject;

/**
 * One row of the market table: every crop, decoration, building, character house and land
 * expansion. A key missing from the row reads as 0 or "".
 * <ul>
 * <li>sd_type: 0 field, 1 crop (sown), 2 decoration, 3 road, 4 animated decoration, 5 flying
 * decoration, 8 character house (id = 1000 + chara id), 6/10/11 land to the right/left/up.</li>
 * <li>group_code: the shop tab (1 crop, 2 house, 3 pot, 4 ladybug, 5 fence, 6 land); tab 0
 * lists the rows with mark_id above 0.</li>
 * <li>effect_code 30 to 32: the three mini-game decorations.</li>
 * <li>size: 11, 22 or 33 tiles across; size_type: 5 for 1x1, 1 for 2x2, 2 for 3x3.</li>
 * <li>sell_flag: above 0 when the shop sells the row.</li>
 * </ul>
 * For sd_type 4 and 5, thmb_file names the animation (frames thmb_file_1.png, _2, ...);
 * otherwise it is the image key itself.
 */
public class MarketSd {
	public final Integer id;
	public final Integer sd_type;
	public final int group_code;
	public final String name_en;
	public final String name_ja;
	public final String name_ko;
	public final String name_zh;
	public final String description_en;
	public final String description_ja;
	public final String description_ko;
	public final String description_zh;
	public final String thmb_file;
	public final String anime1_file;
	public final String anime2_file;
	public final String anime3_file;
	/** 必要コイン */public final int cost;
	/** 必要キャンディ */public final int jewel;
	/** 収穫数（作物） */public final int price;
	public final int xp;
	/** 成長時間（秒） */public final int seconds;
	/** 生産間隔（秒） */public final Integer generate_frequency;
	public final Integer required_lv;
	public final Integer rare;
	public final int sell_flag;
	public final int size;
	public final int size_type;
	public final int effect_code;
	public final int decoration_type;
	public final int whole_effect_percentage;
	public final int regular_coin;
	public final int regular_xp;
	public final int mark_id;
	/** 購入上限（0=無制限） */public final int purchase_limit;

	public MarketSd(PlistDictionary row) {
		id = integer(row, "id");
		sd_type = integer(row, "sd_type");
		group_code = integer(row, "group_code");
		name_en = string(row, "name_en");
		name_ja = string(row, "name_ja");
		name_ko = string(row, "name_ko");
		name_zh = string(row, "name_zh");
		description_en = string(row, "description_en");
		description_ja = string(row, "description_ja");
		description_ko = string(row, "description_ko");
		description_zh = string(row, "description_zh");
		thmb_file = string(row, "thmb_file");
		anime1_file = string(row, "anime1_file");
		anime2_file = string(row, "anime2_file");
		anime3_file = string(row, "anime3_file");
		cost = integer(row, "cost");
		jewel = integer(row, "jewel");
		price = integer(row, "price");
		xp = integer(row, "xp");
		seconds = integer(row, "seconds");
		generate_frequency = integer(row, "generate_frequency");
		required_lv = integer(row, "required_lv");
		rare = integer(row, "rare");
		sell_flag = integer(row, "sell_flag");
		size = integer(row, "size");
		size_type = integer(row, "size_type");
		effect_code = integer(row, "effect_code");
		decoration_type = integer(row, "decoration_type");
		whole_effect_percentage = integer(row, "whole_effect_percentage");
		regular_coin = integer(row, "regular_coin");
		regular_xp = integer(row, "regular_xp");
		mark_id = integer(row, "mark_id");
		purchase_limit = integer(row, "purchase_limit");
	}

	private static Integer integer(PlistDictionary row, String key) {
		PlistObject o = row.get(key);
		Integer value = o == null ? null : o.asInteger();
		return value == null ? 0 : value;
	}

	private static String string(PlistDictionary row, String key) {
		PlistObject o = row.get(key);
		return o == null ? "" : o.asString();
	}

	/**
	 * The image that stands for the item: the first frame of an animated one.
	 */
	public String getDefaultImageKey() {
		if (sd_type == 4 || sd_type == 5) {
			return thmb_file + "_1.png";
		}
		return thmb_file;
	}

	public String getName(RootObject ro) {
		switch (ro.game.lang) {
		case ZH: return name_zh.length() > 0 ? name_zh : name_en;
		case JA: return name_ja.length() > 0 ? name_ja : name_en;
		case KO: return name_ko.length() > 0 ? name_ko : name_en;
		default: return name_en;
		}
	}

	public String getDesc(RootObject ro) {
		switch (ro.game.lang) {
		case ZH: return description_zh.length() > 0 ? description_zh : description_en;
		case JA: return description_ja.length() > 0 ? description_ja : description_en;
		case KO: return description_ko.length() > 0 ? description_ko : description_en;
		default: return description_en;
		}
	}
}
