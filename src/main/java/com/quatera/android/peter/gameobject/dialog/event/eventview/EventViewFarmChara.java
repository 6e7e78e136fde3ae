/*
 * Builds and animates the moving figures of the event farm. It reads rabbit ids and animated
 * decoration ids from FarmData and asks the animation manager for an info object for each. run
 * then steps every info each frame, using the farm listener's udlr array and the farm's tiles.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.AnimationCharaInfo;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.social.FarmData;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class EventViewFarmChara {
	public LinkedHashSet<AnimationCharaInfo> charaInfos = new LinkedHashSet<AnimationCharaInfo>();
	public ArrayList<AnimationCharaInfo> flyingInfos = new ArrayList<AnimationCharaInfo>();
	private final EventViewFarm farm;
	private final FarmData farmData;

	AnimationCharaInfo[] charInfoArray;
	public EventViewFarmChara(final RootObject ro, final EventViewFarm farm, final FarmData farmData) {
		this.farm = farm;
		this.farmData = farmData;

		// A null from createCharaInfo is dropped. The LinkedHashSet also drops an info equal to
		// one already added, while keeping insertion order.
		for (Integer id: farmData.rabbits) {
			AnimationCharaInfo info = ro.animationCharaManager.createCharaInfo(ro, id, farm.listener.udlr, farm.farmData.tiles);
			if (info != null) {
				charaInfos.add(info);
			}
		}

		for (Integer id: farmData.animationdeco) {
			final MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);
			// msd may be null if the id is not in the market data; that null is passed on to
			// createFlyingInfo.
			AnimationCharaInfo info = ro.animationCharaManager.createFlyingInfo(ro, msd, farm.listener.udlr, farm.farmData.tiles);
			if (info != null) {
				flyingInfos.add(info);
			}
		}

		// This is a snapshot, so run steps only the characters present at construction, even if
		// charaInfos is changed later.
		charInfoArray = charaInfos.toArray(new AnimationCharaInfo[0]);
	}

	public void run(final RootObject ro) {
		// udlr and tiles are read again on each call from the farm, not from the farmData captured
		// at construction.
		final int[] udlr = farm.listener.udlr;
		final TileHolder tiles = farm.farmData.tiles;
		for (AnimationCharaInfo info: charInfoArray) {
			info.run(ro, udlr, tiles);
		}
		// Flying infos are stepped after the ground characters, directly from the list rather than
		// a snapshot.
		for (AnimationCharaInfo info: flyingInfos) {
			info.run(ro, udlr, tiles);
		}
	}
}
