package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistObject;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class DecoRoulette extends AbstractRoulette {
	/**
	 * Field initializers run before the constructor body, so the loop sees all fifteen keys. Their
	 * order fixes each value's position in amounts, with sr_amount first.
	 */
	final private String[] keys = new String[]{
		"sr_amount",
		"r1_amount",
		"r2_amount",
		"r3_amount",
		"r4_amount",
		"r5_amount",
		"r6_amount",
		"r7_amount",
		"r8_amount",
		"r9_amount",
		"r10_amount",
		"r11_amount",
		"r12_amount",
		"r13_amount",
		"r14_amount",
	};

	public DecoRoulette(PlistDictionary dict) {
		id = dict.get("id").asInteger();
		series_id = dict.get("series_id").asInteger();
		Date time = dict.get("updated_at").isDate().dateValue();
		long raw = TimeZone.getDefault().getRawOffset();
		// Subtracts the default zone's raw offset, which leaves out daylight saving. At UTC+9 the
		// raw offset is 32,400,000 ms, so an instant of 12:00 UTC is stored as 03:00 UTC.
		this.updated_at = new Date(time.getTime() - raw);
		this.sale_hour = dict.get("sale_hour").asInteger();

		// 存在するキーの数だけ数量を読み込む
		int[] wk = new int[15];
		int wkList = 0;
		for(String key : keys) {
			PlistObject t = dict.get(key);
			// Stops at the first missing key, so any later keys are ignored even if present. For
			// example, without r3_amount, amounts holds only the sr, r1 and r2 values.
			if(t == null) {
				break;
			}
			wk[wkList++] = t.asInteger();
		}
		wk = Arrays.copyOf(wk, wkList);
		this.amounts = wk;
		Platform.debugLog(Arrays.toString(amounts));
	}
}
