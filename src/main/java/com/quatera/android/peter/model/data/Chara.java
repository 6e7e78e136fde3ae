/*
 * Holds one character record read from a plist dictionary, with language-specific getters for name
 * and description and an identity based on id alone. getName and getDesc pick the column for the
 * current game language. equals and hashCode let Chara instances act as map keys or set members by
 * id.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.plist.PlistDictionary;

public class Chara {
	/** キャラID */public final Integer id;
	/** エリアID */public final Integer area_id;
	/** 表示順 */public final Integer orders;
	/** キャラ名 */public final String name_en;
	/** キャラ名（日本語） */public final String name_ja;
	/** キャラ名 */public final String name_ko;
	/** キャラ名 */public final String name_zh;
	/** キャラ説明 */public final String description_en;
	/** キャラ説明（日本語） */public final String description_ja;
	/** キャラ説明 */public final String description_ko;
	/** キャラ説明 */public final String description_zh;
	/** 解放に必要なデコID1 */public final Integer unlock_sd_id1;
	/** 解放に必要なクエストID */public final Integer unlock_quest_id;
	/**
	 * Read from the build_limit_hour column. Like the other fields, it is only stored here and not
	 * used by this class.
	 */
	public final Integer build_limit_hour;
	/** 解放後に有効なdeco_series_id */public final Integer required_sd_id;
	/** 顔グラ画像 */public final String face_image;
	/** マイルーム配置時の立ち絵画像 */public final String body_image;
	/** 農具なしの歩行アニメ */public final String walk_anim;
	/** 耕す動作アニメ */public final String plow_anim;
	/** 水やり動作アニメ */public final String water_anim;
	/** その他操作アニメ */public final String build_anim;
	/** 販売有無（0=販売、1=非販売） */public final Integer sell_flag;
	/** デフォルト（0=初期放置、1=初期所持） */public final Integer default_flag;
	/** 予備1 */public final Integer spare1;

	/**
	 * Dereferences every lookup at once, so a row lacking any listed column fails here if get
	 * returns null for it. Values are stored without checks.
	 */
	public Chara(PlistDictionary row) {
		id = row.get("id").asInteger();
		area_id = row.get("area_id").asInteger();
		orders = row.get("orders").asInteger();
		name_en = row.get("name_en").asString();
		name_ja = row.get("name_ja").asString();
		name_ko = row.get("name_ko").asString();
		name_zh = row.get("name_zh").asString();
		description_en = row.get("description_en").asString();
		description_ja = row.get("description_ja").asString();
		description_ko = row.get("description_ko").asString();
		description_zh = row.get("description_zh").asString();
		unlock_sd_id1 = row.get("unlock_sd_id1").asInteger();
		unlock_quest_id = row.get("unlock_quest_id").asInteger();
		build_limit_hour = row.get("build_limit_hour").asInteger();
		required_sd_id = row.get("required_sd_id").asInteger();
		face_image = row.get("face_image").asString();
		body_image = row.get("body_image").asString();
		walk_anim = row.get("walk_anim").asString();
		plow_anim = row.get("plow_anim").asString();
		water_anim = row.get("water_anim").asString();
		build_anim = row.get("build_anim").asString();
		sell_flag = row.get("sell_flag").asInteger();
		default_flag = row.get("default_flag").asInteger();
		spare1 = row.get("spare1").asInteger();
	}

	/**
	 * 言語ごとのキャラ名取得
	 * @param ro
	 * @return
	 */
	public String getName(RootObject ro) {
		// ZH, JA and KO use their own columns and any other language falls back to English.
		// getDesc repeats the same mapping.
		String name = null;
		switch (ro.game.lang) {
		default:
			name = this.name_en;
			break;
		case ZH:
			name = this.name_zh;
			break;
		case JA:
			name = this.name_ja;
			break;
		case KO:
			name = this.name_ko;
			break;
		}
		return name;
	}

	/**
	 * 言語ごとのキャラ説明取得
	 * @param ro
	 * @return
	 */
	public String getDesc(RootObject ro) {
		String desc = null;
		switch (ro.game.lang) {
		default:
			desc = this.description_en;
			break;
		case ZH:
			desc = this.description_zh;
			break;
		case JA:
			desc = this.description_ja;
			break;
		case KO:
			desc = this.description_ko;
			break;
		}
		return desc;
	}

	/**
	 * Two charas are equal when their ids hold the same int value, whatever their other fields
	 * hold. A null id on either side throws from intValue.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Chara && this.id.intValue() == ((Chara) o).id.intValue();
	}

	/**
	 * Integer.hashCode is the int value itself, so equal ids give equal hashes, as equals
	 * requires. A null id hashes to 115.
	 */
	@Override
	public int hashCode() {
		return ( this.id != null ? this.id.hashCode() : 0 ) + 115;
	}
}
