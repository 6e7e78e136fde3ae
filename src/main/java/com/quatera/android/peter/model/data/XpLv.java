/*
 * Holds one level row copied from a plist dictionary: the level number, required XP, a jewel
 * value, and unlock values for quests, decos, crops, area, hatake and basket. XpLvHolder keys rows
 * by unlocking_lv, and QuestHolder.getAllQuest reads the seven unlocking_quest slots to list the
 * quests reachable up to a level.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.plist.PlistDictionary;

public class XpLv {
	/**
	 * XpLvHolder uses this as its map key, so when two rows share a value only the later one is
	 * kept.
	 */
	public final Integer unlocking_lv;
	public final Integer id;
	public final Integer required_xp;
	public final Integer jewel;
	/**
	 * QuestHolder treats a null or non-positive slot as empty and otherwise looks the value up as
	 * a Quest id, keeping it only if that quest is enabled.
	 */
	public final Integer unlocking_quest1;
	public final Integer unlocking_quest2;
	public final Integer unlocking_quest3;
	public final Integer unlocking_quest4;
	public final Integer unlocking_quest5;
	public final Integer unlocking_quest6;
	public final Integer unlocking_quest7;
	public final Integer unlocking_deco1;
	public final Integer unlocking_deco2;
	public final Integer unlocking_deco3;
	public final Integer unlocking_deco4;
	public final Integer unlocking_deco5;
	public final Integer unlocking_deco6;
	public final Integer unlocking_deco7;
	public final Integer unlocking_crop1;
	public final Integer unlocking_crop2;
	public final Integer unlocking_crop3;
	public final Integer unlock_area;
	public final Integer unlock_num_hatake;
	public final Integer unlock_basket;
	
	public XpLv(PlistDictionary row){
// Each field reads the dictionary key of the same name with no defaults or range checks;
// isDictionary is applied to the row again for every key.
unlocking_lv = row.isDictionary().get("unlocking_lv").asInteger();
id = row.isDictionary().get("id").asInteger();
required_xp = row.isDictionary().get("required_xp").asInteger();
jewel = row.isDictionary().get("jewel").asInteger();
unlocking_quest1 = row.isDictionary().get("unlocking_quest1").asInteger();
unlocking_quest2 = row.isDictionary().get("unlocking_quest2").asInteger();
unlocking_quest3 = row.isDictionary().get("unlocking_quest3").asInteger();
unlocking_quest4 = row.isDictionary().get("unlocking_quest4").asInteger();
unlocking_quest5 = row.isDictionary().get("unlocking_quest5").asInteger();
unlocking_quest6 = row.isDictionary().get("unlocking_quest6").asInteger();
unlocking_quest7 = row.isDictionary().get("unlocking_quest7").asInteger();
unlocking_deco1 = row.isDictionary().get("unlocking_deco1").asInteger();
unlocking_deco2 = row.isDictionary().get("unlocking_deco2").asInteger();
unlocking_deco3 = row.isDictionary().get("unlocking_deco3").asInteger();
unlocking_deco4 = row.isDictionary().get("unlocking_deco4").asInteger();
unlocking_deco5 = row.isDictionary().get("unlocking_deco5").asInteger();
unlocking_deco6 = row.isDictionary().get("unlocking_deco6").asInteger();
unlocking_deco7 = row.isDictionary().get("unlocking_deco7").asInteger();
unlocking_crop1 = row.isDictionary().get("unlocking_crop1").asInteger();
unlocking_crop2 = row.isDictionary().get("unlocking_crop2").asInteger();
unlocking_crop3 = row.isDictionary().get("unlocking_crop3").asInteger();
unlock_area = row.isDictionary().get("unlock_area").asInteger();
unlock_num_hatake = row.isDictionary().get("unlock_num_hatake").asInteger();
unlock_basket = row.isDictionary().get("unlock_basket").asInteger();
	}
}
