/*
 * Common roulette fields that subclass constructors, such as DecoRoulette's, fill from a plist
 * row.
 */
package com.quatera.android.peter.model.data;

import java.util.Date;

public abstract class AbstractRoulette {
	public int id;
	public int series_id;
	public Date updated_at;
	public int sale_hour;
	public int[] amounts;
}
