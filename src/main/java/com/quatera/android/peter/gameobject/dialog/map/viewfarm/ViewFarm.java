package com.quatera.android.peter.gameobject.dialog.map.viewfarm;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.ScaleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.main.BaseLayer;
import com.quatera.android.peter.gameobject.main.FarmDeco;
import com.quatera.android.peter.model.AnimationCharaInfo;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.social.FarmData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * Another player's farm, drawn from its FarmData like the event screen's farm view: land, fields,
 * decorations, walking characters and flying decorations, panned by ViewFarmTouchListener. While
 * attached it is the game's viewFarm (pinch zoom) and the night lights follow it.
 */
public class ViewFarm extends ScaleObject {
	RectangleObject rect = new RectangleObject();
	BatchSpriteObject batch = new BatchSpriteObject();
	ViewLandLayer landLayer;
	ViewHatakeLayer hatakeLayer;
	ViewFlyingLayer flyingLayer;
	ArrayList<TileData> sorted = new ArrayList<TileData>();
	private final int priority;
	BaseLayer baseLayer = new BaseLayer();
	FarmData farmData = new FarmData();
	public ViewFarmTouchListener listener = new ViewFarmTouchListener(this);
	private LinkedHashSet<AnimationCharaInfo> charaInfos;
	private ArrayList<AnimationCharaInfo> flyingInfos;
	private AnimationCharaInfo[] charaArray;
	private FarmDeco deco;

	public ViewFarm(int priority) {
		this.priority = priority;
	}

	/**
	 * Replaces the shown farm. The scroll bounds are updated first, because the characters are
	 * placed inside them.
	 */
	public void updateMap(RootObject ro, FarmData farmData) {
		this.farmData = farmData;
		listener.update(ro, farmData);

		makeCharas(ro);
		hatakeLayer.update(farmData.tiles, charaInfos);
		landLayer.update(farmData.tiles);
		deco.update(farmData.tiles);
		flyingLayer.update(flyingInfos);
		sortTiles(farmData.tiles);
		ro.game.weatherLayer.setTiles(farmData.tiles, this);
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();

		this.x = -984;
		this.y = 16;
		rect.color = 0xfff4edcf;
		rect.w = 4096;
		rect.h = 2048;
		rect.y = -100;
		addChild(rect);

		ro.eventManager.addListener(this, listener, priority + 1);

		// Three background sprites at x = 1920, 960 and 0.
		for (int i = 0; i < 3; i++) {
			SpriteObject sp = new SpriteObject();
			sp.x = 1920 - i * 960;
			sp.y = -64;
			sp.scaleX = scale40(1f);
			sp.scaleY = scale40(1f);
			sp.key = "farm_bkg.png";
			sp.isDirectPosition = true;
			batch.drawSprites.add(sp);
		}
		addChild(batch);

		addChild(baseLayer);

		// landLayer and hatakeLayer share the sorted list, so sortTiles refills it in place.
		addChild(landLayer = new ViewLandLayer(farmData.tiles, sorted));
		listener.update(ro, farmData);

		makeCharas(ro);
		addChild(hatakeLayer = new ViewHatakeLayer(farmData.tiles, charaInfos, sorted));
		addChild(flyingLayer = new ViewFlyingLayer(flyingInfos));

		deco = new FarmDeco(farmData.tiles);

		ro.game.viewFarm = this;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject) getRootObject();
		ro.game.viewFarm = null;
		ro.game.weatherLayer.setTiles(ro.userData.tiles, null);

		ro.eventManager.removeListener(this);
	}

	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject) getRootObject();
		listener.autoScroll();
		final int[] udlr = listener.udlr;
		final TileHolder tiles = farmData.tiles;
		for (AnimationCharaInfo info : charaArray) {
			info.run(ro, udlr, tiles);
		}
		for (AnimationCharaInfo info : flyingInfos) {
			info.run(ro, udlr, tiles);
		}
		deco.run(ro);
	}

	/** The farm's characters and flying decorations; ids the game does not know are skipped. */
	private void makeCharas(RootObject ro) {
		charaInfos = new LinkedHashSet<AnimationCharaInfo>();
		flyingInfos = new ArrayList<AnimationCharaInfo>();
		for (Integer id : farmData.rabbits) {
			AnimationCharaInfo info = ro.animationCharaManager.createCharaInfo(ro, id, listener.udlr, farmData.tiles);
			if (info != null) {
				charaInfos.add(info);
			}
		}
		for (Integer id : farmData.animationdeco) {
			final MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);
			AnimationCharaInfo info = ro.animationCharaManager.createFlyingInfo(ro, msd, listener.udlr, farmData.tiles);
			if (info != null) {
				flyingInfos.add(info);
			}
		}
		charaArray = charaInfos.toArray(new AnimationCharaInfo[0]);
	}

	/** Visible tiles in drawing order, as EventViewFarm sorts them. */
	private void sortTiles(TileHolder tiles) {
		RootObject ro = (RootObject) getRootObject();
		sorted.clear();
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 80; x++) {
				TileData td = tiles.find(x, y);
				if (td.gid <= 3) continue;
				// tiles of size 22 reach one step further, so widen the visible diamond for them
				int wkSize = (td.size == 22) ? 1 : 0;
				if (x + y - wkSize < 39 || x + y >= 108) continue;
				int diff = (x - y) - wkSize;
				if (diff < -36 || (x - y) + wkSize >= 36) continue;

				td.sort = (x + y) * 2;
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
				if (msd != null && msd.size_type == 3) {
					td.sort--;
				}
				sorted.add(td);
			}
		}
		Collections.sort(sorted, new Comparator<TileData>() {
			@Override
			public int compare(TileData o1, TileData o2) {
				return o1.sort - o2.sort;
			}
		});
	}
}
