/*
 * Draws a soft glow over each lit decoration on the farm at night, following the farm camera each
 * frame. The position and zoom come from the main game, or from a view farm's listener when one is
 * set. Once setTile has supplied tiles, the sprite batch is rebuilt at most once a second, one
 * glow per tile whose id is in the static table and known to the market data. On every frame,
 * glows flagged to pulse get their size scaled up and down.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.ScaleObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarm;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.MarketSdHolder;

import java.util.HashMap;

public class LightLayer extends ScaleObject
{
	/**
	 * Per-decoration settings keyed by id: glow size factor, pixels to lift the glow, and whether
	 * it pulses. Tiles whose id is absent here get no glow.
	 */
	static final HashMap<Integer, LightDecoData> LIGHT_DECO_DATA = new HashMap<Integer, LightDecoData>();

	BatchSpriteObject batch = new BatchSpriteObject();
	private ViewFarm viewFarm;
	/**
	 * Time of the last rebuild; starting at 0 makes the first run that has tiles rebuild at once.
	 */
	private long old;
	private TileHolder tiles;
	/**
	 * Start of the pulse cycle, taken in onAttach so the 8-second phase counts from attachment.
	 */
	private long baseTime;

	static void addData(int id, float scale, int offsetY, boolean isScaleLight)
	{
		LightDecoData data = new LightDecoData(id, scale, offsetY, isScaleLight);
		LIGHT_DECO_DATA.put(id, data);
	}

	static
	{
		addData(322, 1.4f, 20, false);
		addData(722, 1.4f, 20, false);
		addData(746, 1.4f, 80, false);
		addData(747, 1.2f, 20, true);
		addData(748, 1.4f, 20, false);
		addData(749, 1.4f, 20, true);
		addData(750, 1.4f, 20, false);
		addData(751, 1.4f, 20, false);
		addData(752, 2.0f, 50, false);
		addData(753, 1.0f, 0, true);
		addData(770, 1.4f, 0, false);
	}

	@Override
	public void onAttach()
	{
		super.onAttach();
		// Same 1472, -768 origin that MoveTool adds when turning tile coordinates into screen
		// coordinates, so the glows line up with the tiles.
		batch.x = 1472;
		batch.y = -768;
		addChild(batch);
		baseTime = System.currentTimeMillis();
	}

	void setTile(TileHolder tiles, ViewFarm viewFarm)
	{
		this.viewFarm = viewFarm;
		this.tiles = tiles;
	}

	@Override
	public void run()
	{
		super.run();
		RootObject ro = (RootObject)getRootObject();
		if(viewFarm == null)
		{
			x = (int)(-ro.game.farm_x);
			y = (int)(-ro.game.farm_y);
			scale = ro.game.farm_scale;
		} else
		{
			x = (int)(-viewFarm.listener.farm_x);
			y = (int)(-viewFarm.listener.farm_y);
			scale = viewFarm.listener.farm_scale;
		}

		// Without tiles only the camera is tracked and nothing is built.
		if(tiles != null)
		{
			runLightScale();
			long now = System.currentTimeMillis();

			if(now - old >= 1 * 1000)
			{
				old = now;
				// rebuild the light sprites for all lit decorations once per second
				batch.drawSprites.clear();
				MarketSdHolder marketSd = ro.dataHolders.marketSdHolder;
				TileData[][] rows = tiles.findAll();
				for(TileData[] row : rows)
				{
					for(TileData td : row)
					{
						LightDecoData data = LIGHT_DECO_DATA.get(td.id);
						if(data == null) continue;
						MarketSd msd = marketSd.findById(td.id);
						if(msd == null) continue;

						LightObject lo = new LightObject();
						lo.msd = msd;
						lo.key = "snow_image.png";
						int ii = 0x808F8F22;
						lo.color = ii;
						lo.alpha = 0.5f;
						lo.mode = 1;
						// The glow texture is treated as 64 px wide, so a 1.4 factor on a 128 px
						// wide decoration image gives a scale of 1.4 * 128 / 64 = 2.8.
						float scaleValue = (data.scale * ro.textureManager.findTexture(msd.getDefaultImageKey()).sp_w) / 64;
						lo.scaleX = scaleValue;
						lo.scaleY = scaleValue;
						// Isometric projection with 40 px half-width and 20 px half-height; tile
						// (3, 1) with offsetY 20 gives x = 80 and y = 80 - 20 = 60.
						lo.x = td.x * 40 - td.y * 40;
						lo.y = td.x * 20 + td.y * 20 - data.offsetY;
						// Size types 1 and 5 move the glow down 40 or up 80; any other type keeps
						// the offset from the table.
						switch(msd.size_type)
						{
							case 1:
								lo.y += 40;
								break;
							case 2:
								lo.y += 0;
								break;
							case 5:
								lo.y -= 80;
								break;
						}
						batch.drawSprites.add(lo);
					}
				}
				// Run again because the rebuild reset every glow to its base scale, so pulsing
				// glows would otherwise show unpulsed for this frame.
				runLightScale();
			}
		}
	}

	private void runLightScale()
	{
		RootObject ro = (RootObject)getRootObject();
		long now = System.currentTimeMillis();
		float one = 8 * 1000;
		int animeTime = (int)((now - baseTime) % 8000L);
		// animeTime / 8000 lies in [0, 1), and Math.toDegrees turns it into a sine argument from 0
		// to about 57.3. Dividing the sine by 8 and adding 1 keeps the factor between 0.875 and
		// 1.125.
		float lightScale = (float)Math.sin(Math.toDegrees(animeTime / one)) / 8 + 1f;

		for(SpriteObject so : batch.drawSprites)
		{
			LightObject lo = (LightObject)so;
			// The lookup never misses, because the rebuild only adds sprites whose id is in the
			// table.
			LightDecoData data = LIGHT_DECO_DATA.get(lo.msd.id);
			if(data.isScaleLight)
			{
				float scale = (data.scale * ro.textureManager.findTexture(lo.msd.getDefaultImageKey()).sp_w) / 64;
				scale *= lightScale;
				so.scaleX = so.scaleY = scale;
			}
		}
	}

	class LightObject extends SpriteObject
	{
		public MarketSd msd;
	}

	static class LightDecoData
	{
		public int id;
		public float scale;
		public int offsetY;
		public boolean isScaleLight;

		public LightDecoData(int id, float size, int offsetY, boolean isScaleLight)
		{
			this.id = id;
			this.scale = size;
			this.offsetY = offsetY;
			this.isScaleLight = isScaleLight;
		}
	}
}
