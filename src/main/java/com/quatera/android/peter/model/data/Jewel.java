package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.plist.PlistDictionary;

/**
 * One in-app purchase pack: jewel_type 1 sells candy, 2 sells coins. spare4 and spare5 are the
 * store product ids of the same pack at a 20% and at another sale discount.
 */
public class Jewel {
	public final int id;
	public final int jewel_type;
	/** ストアの商品ID */public final String product_id;
	/** 販売中 */public final boolean sell_flag;
	/** 受け取る数 */public final int virtual_currency;
	public final int discount_percentage;
	public final String description_en;
	public final String description_ja;
	/** 1=キャンディ、2=コイン（表示アイコン） */public final int spare1;
	public final String spare4;
	public final String spare5;

	public Jewel(PlistDictionary row) {
		id = row.get("id").asInteger();
		jewel_type = row.get("jewel_type").asInteger();
		product_id = row.get("product_id").asString();
		sell_flag = row.get("sell_flag").asInteger() != 0;
		virtual_currency = row.get("virtual_currency").asInteger();
		discount_percentage = row.get("discount_percentage").asInteger();
		description_en = row.get("description_en").asString();
		description_ja = row.get("description_ja").asString();
		spare1 = row.get("spare1").asInteger();
		spare4 = row.get("spare4").asString();
		spare5 = row.get("spare5").asString();
	}
}
