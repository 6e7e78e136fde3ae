/*
 * Holds one deco series row: its id, the deco ids copied in order from the row's deco_list array,
 * and titles in four languages. getTitle picks the title for a GameState's language.
 */
package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.plist.PlistArray;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.model.GameState;

public class DecoSeries {
	public final int series_id;
	public final int[] deco_list;
	public final String title_en;
	public final String title_ja;
	public final String title_ko;
	public final String title_zh;

	public DecoSeries(PlistDictionary row) {
		series_id = (int)row.get("series_id").asInteger();

		PlistArray list = row.get("deco_list").isArray();
		deco_list = new int[list.size()];
		for(int i = 0; i < list.size(); i++) {
			deco_list[i] = (int)list.get(i).asInteger();
		}
		title_en = row.get("title_en").asString();
		title_ja = row.get("title_ja").asString();
		title_ko = row.get("title_ko").asString();
		title_zh = row.get("title_zh").asString();
	}

	/**
	 * Takes a GameState directly, where the other models take a RootObject. ZH, JA and KO have
	 * their own titles and any other language gets title_en.
	 */
	public String getTitle(GameState game) {
		String title = null;
		switch(game.lang) {
		default:
			title = title_en;
			break;
		case ZH:
			title = title_zh;
			break;
		case JA:
			title = title_ja;
			break;
		case KO:
			title = title_ko;
			break;
		}
		return title;
	}
}
