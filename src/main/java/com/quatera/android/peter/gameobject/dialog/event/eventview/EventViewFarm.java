/*
 * Draws a read-only farm view for an event dialog. onAttach builds the child layers, registers the
 * touch listener and publishes the view on ro.game. updateMap then loads a FarmData: it rebuilds
 * characters, refreshes each layer and re-sorts the visible tiles into draw order. run advances
 * character and decoration animation each frame. onDetach clears the game reference and
 * unregisters the listener.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.ScaleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRank;
import com.quatera.android.peter.gameobject.main.FarmDeco;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.social.FarmData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventViewFarm extends ScaleObject {
	RectangleObject rect = new RectangleObject();
	BatchSpriteObject batch = new BatchSpriteObject();
	EventViewLandLayer landLayer;
	EventViewHatakeLayer hatakeLayer;
	EventViewFlyingLayer flyingLayer;
	/**
	 * Filled by sortTiles. The land and hatake layers receive this same list object in onAttach,
	 * and sortTiles clears and refills it in place. It stays empty until updateMap runs.
	 */
	ArrayList<TileData> sorted = new ArrayList<TileData>();
	private final int priority;
	EventViewBaseLayer baseLayer = new EventViewBaseLayer();
	FarmData farmData = new FarmData();
	private EventRank eventRank;
	public EventViewFarmTouchListener listener = new EventViewFarmTouchListener(this);
	private EventViewFarmChara farmChara;
	private FarmDeco deco;

	public EventViewFarm(int priority) {
		this.priority = priority;
	}

	/**
	 * Must be called after onAttach, which creates hatakeLayer, landLayer, flyingLayer and deco.
	 * this.farmData is assigned before EventViewFarmChara is built, because that constructor reads
	 * farm.farmData.tiles.
	 */
	public void updateMap(RootObject ro, FarmData farmData, EventRank eventRank) {
		this.eventRank = eventRank;
		this.farmData = farmData;
		listener.update(ro, farmData);

		farmChara = new EventViewFarmChara(ro, this, farmData);
		hatakeLayer.update(farmData.tiles, farmChara.charaInfos);
		landLayer.update(farmData.tiles);
		deco.update(farmData.tiles);
		flyingLayer.update(farmChara.flyingInfos);
		sortTiles(farmData.tiles);

		rect.color = 0xfff4edcf;
		// Resets the three background sprites that onAttach added to the batch. Calling this
		// before onAttach would fail on get(0).
		for (int i=0; i < 3; i++) {
			SpriteObject sp = batch.drawSprites.get(i);
			sp.scaleX = scale40(1f);
			sp.scaleY = scale40(1f);
			sp.key = "farm_bkg.png";
		}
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

		// The listener is registered at one above the priority passed to the constructor.
		ro.eventManager.addListener(this, listener, priority + 1);

		for (int i = 0; i < 3; i++) {
			SpriteObject sp = new SpriteObject();
			// The three tiles are placed at x = 1920, 960 and 0.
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

		// The land layer is added before the hatake and flying layers.
		addChild(landLayer = new EventViewLandLayer(farmData.tiles, sorted));
		listener.update(ro, farmData);

		// Built before the hatake and flying layers because its charaInfos and flyingInfos are
		// passed to their constructors.
		farmChara = new EventViewFarmChara(ro, this, farmData);
		addChild(hatakeLayer = new EventViewHatakeLayer(farmData.tiles, farmChara.charaInfos, sorted));
		addChild(flyingLayer = new EventViewFlyingLayer(farmChara.flyingInfos));

		// The decoration is created here but not added as a child; run drives it directly.
		deco = new FarmDeco(farmData.tiles);

		// Lets other game code reach the open view; onDetach sets this back to null.
		ro.game.eventViewFarm = this;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject) getRootObject();
		ro.game.eventViewFarm = null;

		ro.eventManager.removeListener(this);
	}

	@Override
	public void run() {
		// farmChara and deco are set in onAttach, so this relies on the view being attached.
		super.run();
		RootObject ro = (RootObject) getRootObject();
		farmChara.run(ro);
		deco.run(ro);
	}

	public boolean autoScroll() {
		return listener.autoScroll();
	}

	/**
	 * Visits an 80 by 80 grid and skips gid 0 to 3. It keeps only tiles inside a diamond: x + y
	 * between 39 and 107, and x - y from -36 to 35. The kept tiles are ordered by diagonal, for
	 * drawing back to front.
	 */
	private ArrayList<TileData> sortTiles(TileHolder tiles) {
		RootObject ro = (RootObject) getRootObject();
		sorted.clear();
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 80; x++) {
				TileData td = tiles.find(x, y);
				switch(td.gid) {
				case 0:
				case 1:
				case 2:
				case 3:
					continue;
				}

				// tiles of size 22 reach one step further, so widen the visible diamond for them
				int wkSize = (td.size == 22) ? 1 : 0;
				// Worked example: a tile at x = 20, y = 20 with wkSize 0 gives x + y = 40 and x -
				// y = 0, so it is kept. At x = 10, y = 20, the sum is 30 and it is skipped. With
				// wkSize 1, the sum must be at least 40 and x - y must fall in -35 to 34.
				if (x + y - wkSize >= 39) {
					if (x + y < 108) {
		        		int diff = (x - y) - wkSize;
		        		if (-36 <= diff && (x - y) + wkSize < 36) {
		        		} else {
		        			continue;
		        		}
					} else {
						continue;
					}
				} else {
					continue;
				}

				// Doubling leaves a gap between diagonals. A tile on diagonal 40 gets 80, and one
				// on diagonal 39 gets 78, so the decrement below gives 79 without colliding with
				// the earlier diagonal.
				td.sort = (x + y) * 2;

				MarketSd msd = ro.dataHolders.marketSdHolder.findById(td.id);
				if (msd != null && msd.size_type == 3) {
					// Size-type-3 items sort just ahead of other tiles on the same diagonal.
					td.sort--;
				}

				{
					sorted.add(td);
				}
			}
		}
		// Ascending by sort. Values stay within 0 to 214, so the subtraction cannot overflow.
		Collections.sort(sorted, new Comparator<TileData>() {
			@Override
			public int compare(TileData o1, TileData o2) {
				return o1.sort - o2.sort;
			}
		});
		return sorted;
	}
}
