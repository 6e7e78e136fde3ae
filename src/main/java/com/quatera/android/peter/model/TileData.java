package com.quatera.android.peter.model;

import com.quatera.android.peter.model.data.MarketSd;

import java.util.Date;

/**
 * One cell of the 80 x 80 farm map. gid is the cell's state: 0 empty, 1-3 the other cells of a
 * 2x2 item, 4 an empty field, 5-8 and 12 a field being farmed, 9 a built item, 11 placed but not
 * yet built, 14 a road. id is the MarketSd id (0 for empty cells, fields and blockers).
 */
public class TileData {
	public int x;
	public int y;
	public int id;
	public int gid;
	public int candy;
	public int coin;
	/** 11 for 1x1, 22 for 2x2, as MarketSd.size. */
	public int size;
	public boolean isFlip;
	/** Start of the current growing or producing period. */
	public Date time;
	/** Seconds the current period lasts. */
	public int timeLeft;
	public int sort;
	public int animation_index;

	TileData(int x, int y) {
		this.x = x;
		this.y = y;
		this.size = 11;
	}

	/**
	 * A new item for the move tool. Fields and houses start unbuilt (gid 11) until Peter builds
	 * them; roads are gid 14 and every other item gid 9.
	 */
	public TileData(MarketSd msd, int coin, int candy) {
		this.id = msd.id;
		this.size = msd.size;
		this.coin = coin;
		this.candy = candy;
		switch (msd.sd_type) {
			case 0:
			case 8:
				this.gid = 11;
				break;
			case 3:
				this.gid = 14;
				break;
			default:
				this.gid = 9;
				break;
		}
		this.time = new Date();
		this.timeLeft = msd.generate_frequency == null ? 0 : msd.generate_frequency;
	}

	public TileData(TileData td) {
		this.x = td.x;
		this.y = td.y;
		this.id = td.id;
		this.gid = td.gid;
		this.candy = td.candy;
		this.coin = td.coin;
		this.size = td.size;
		this.isFlip = td.isFlip;
		this.time = td.time == null ? null : new Date(td.time.getTime());
		this.timeLeft = td.timeLeft;
		this.sort = td.sort;
		this.animation_index = td.animation_index;
	}
}
