/*
 * Run each frame by its owner, it sets every animated decoration's frame from the time since this
 * object was created rather than from a frame count, so frames skipped by a slow run are caught
 * up, and decorations of the same speed and frame count stay in step.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.data.MarketSd;

/**
 * Steps the frame (TileData.animation_index) of every animated decoration (sd_type 4) on a farm,
 * each at its AnimationDecoInfo speed in seconds per frame. HatakeLayer draws that frame.
 */
public class FarmDeco {
	private TileHolder tiles;
	private final long startTime = System.currentTimeMillis();

	public FarmDeco(TileHolder tiles) {
		this.tiles = tiles;
	}

	/**
	 * Swaps in another tile holder; the clock from construction keeps running.
	 */
	public void update(TileHolder tiles) {
		this.tiles = tiles;
	}

	public void run(RootObject ro) {
		if (tiles == null) {
			return;
		}
		long elapsed = System.currentTimeMillis() - startTime;
		for (TileData[] row : tiles.findAll()) {
			for (TileData td : row) {
				if (td == null || td.gid == 0) continue;
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
				if (msd == null || msd.sd_type != 4) continue;
				AnimationDecoManager.AnimationDecoInfo deco = ro.animationDecoManager.animationDecos.get(msd.thmb_file);
				if (deco == null || deco.keys.length == 0) continue;
				// With speed 0.5 and 4 keys, elapsed 1700 ms gives 1700 / 500 = 3, then 3 % 4 =
				// frame 3.
				td.animation_index = (int) (elapsed / (long) (deco.speed * 1000)) % deco.keys.length;
			}
		}
	}
}
