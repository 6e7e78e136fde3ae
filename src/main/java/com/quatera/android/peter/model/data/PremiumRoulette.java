package com.quatera.android.peter.model.data;

import com.quatera.android.peter.framework.plist.PlistDictionary;
import com.quatera.android.peter.framework.plist.PlistObject;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * The premium roulette row, read with the same keys as DecoRoulette: id, series_id, updated_at,
 * sale_hour, then sr_amount, r1_amount ... r14_amount up to the first missing key; and the candy
 * price of one spin (price1) and of five (price5).
 */
public class PremiumRoulette extends AbstractRoulette {
	public final int price1;
	public final int price5;

	public PremiumRoulette(PlistDictionary dict) {
		id = dict.get("id").asInteger();
		series_id = dict.get("series_id").asInteger();
		Date time = dict.get("updated_at").isDate().dateValue();
		// The date is local wall-clock time written as UTC, as in DecoRoulette.
		updated_at = new Date(time.getTime() - TimeZone.getDefault().getRawOffset());
		sale_hour = dict.get("sale_hour").asInteger();
		price1 = dict.get("price1").asInteger();
		price5 = dict.get("price5").asInteger();

		int[] wk = new int[15];
		int n = 0;
		for (int i = 0; i < wk.length; i++) {
			PlistObject t = dict.get(i == 0 ? "sr_amount" : "r" + i + "_amount");
			if (t == null) {
				break;
			}
			wk[n++] = t.asInteger();
		}
		amounts = Arrays.copyOf(wk, n);
	}
}
