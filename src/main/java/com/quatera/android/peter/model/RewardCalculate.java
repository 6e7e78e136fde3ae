/*
 * Computes coin, xp and crop rewards for farm tiles from the market data that each tile id maps
 * to. The grid from ro.userData.tiles is indexed [y][x]. The base methods read one tile, the All
 * methods sum bonuses over the whole grid, and the FieldArea methods add bonuses from nearby tiles
 * through sumArea.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.data.MarketSd;

public class RewardCalculate {

	public static class Reward {
		public int coin;
		public int xp;
		public int crop;
	}
	private static void sumArea(
			final RootObject ro,
			final TileData[][] tdall,
			final int tx,
			final int ty,
			final int min,
			final int max,
			final Reward reward,
			final int effectCode) {
		// Scans offsets min..max on both axes and skips the tile itself and any cell off the grid;
		// with min -3 and max 2 the window is 6 by 6, giving 35 neighbours, three up and left but
		// two down and right.
		for(int y = min; y <= max; y++) {
			if(ty + y < 0 || ty + y >= tdall.length) continue;
			for(int x = min; x <= max; x++) {
				if(y == 0 && x == 0) continue;
				if(tx + x < 0 || tx + x >= tdall[ty + y].length) continue;
				final int id = tdall[ty + y][tx + x].id;
				final MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);
				// For code 12, a neighbour with effect code 12 adds its whole-effect percentage to
				// both xp and crop; any other neighbour counts when its decoration type equals the
				// code, adding its regular xp and coin.
				if(effectCode == 12 && msd.effect_code == effectCode) {
					reward.xp += msd.whole_effect_percentage;
					reward.crop += msd.whole_effect_percentage;
				} else {
					if(msd.decoration_type == effectCode) {
						reward.xp += msd.regular_xp;
						reward.coin += msd.regular_coin;
					}
				}
			}
		}
	}


	/**作物単独の報酬*/
	public static Reward cropBase(final RootObject ro,final int tx,final int ty) {
		final TileData td = ro.userData.tiles.find(tx, ty);
		final MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
		final Reward reward = new Reward();
		reward.xp = msd.xp;
		reward.crop = msd.price;
		return reward;
	}

	/**作物 植物全体加算の報酬*/
	public static Reward cropAll(final RootObject ro) {
		final TileData[][] tdall = ro.userData.tiles.findAll();
		final Reward reward = new Reward();
		for(final TileData[] tds : tdall) {
			for(final TileData td : tds) {
				final MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
				// Effect 6 raises xp and effect 7 raises crop; other codes add nothing.
				switch(msd.effect_code) {
				case 6:
					reward.xp += msd.whole_effect_percentage;
					break;
				case 7:
					reward.crop += msd.whole_effect_percentage;
					break;
				}
			}
		}
		return reward;
	}

	/**作物 周りの植物に加えるエリア*/
	public static Reward cropFieldArea(final RootObject ro, final int tx, final int ty) {
		final TileData[][] tdall = ro.userData.tiles.findAll();
		final Reward reward = new Reward();
		final int min = -3;
		final int max = 2;
		RewardCalculate.sumArea(ro, tdall, tx, ty, min, max, reward, 12);
		return reward;
	}

	/**森基本*/
	public static Reward decoBase(final RootObject ro,final int tx,final int ty) {
		final TileData td = ro.userData.tiles.find(tx, ty);
		final MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
		final Reward reward = new Reward();
		reward.coin = msd.regular_coin;
		reward.xp = msd.regular_xp;
		return reward;
	}

	/**森建物全体加算*/
	public static Reward decoAll(final RootObject ro) {
		final Reward reward = new Reward();
		return reward;
	}

	/**森 周りの建物に加えるエリア*/
	public static Reward decoFieldArea(final RootObject ro, final int tx, final int ty) {
		final TileData[][] tdall = ro.userData.tiles.findAll();
		final TileData td = ro.userData.tiles.find(tx, ty);
		final MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
		final Reward reward = new Reward();
		int min = -2;
		final int max = 2;
		// A size-22 item widens the window to -3..2, which raises the neighbour count from 24 to
		// 35.
		if(msd.size == 22) {
			min = -3;
		}
		RewardCalculate.sumArea(ro, tdall, tx, ty, min, max, reward, msd.effect_code);
		return reward;
	}
}
