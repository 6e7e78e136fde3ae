/*
 * Stacks weather and day/night effects over the farm: a rain layer, a snow layer and a night
 * layer. setWeather stops both falls and starts the one asked for, and only when the mode changes.
 * setDayNight adds a dark tint and a fresh LightLayer for night, and removes both for day.
 * setTiles passes the tiles on to the current light layer.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.ColorRectangleObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarm;
import com.quatera.android.peter.model.TileHolder;

public class WeaserLayer extends DrawObject
{
	public static final int WEATHER_MODE_RAIN = 1;
	public static final int WEATHER_MODE_SNOW = 2;

	private DrawObject dayNightLayer = new DrawObject();
	private RainObject rainObject = new RainObject();
	private SnowObject snowObject = new SnowObject();
	/**
	 * Starts at 0, so setWeather(0) at startup does nothing, and any mode other than 1 or 2 leaves
	 * both layers empty.
	 */
	private int weatherMode;
	private NightObject nightObject;
	public LightLayer lightLayer;
	boolean isNight;

	@Override
	public void onAttach()
	{
		super.onAttach();
		addChild(rainObject);
		addChild(snowObject);
		addChild(dayNightLayer);
	}

	@Override
	public void run()
	{
		super.run();
	}

	public void setWeather(int mode)
	{
		if(weatherMode != mode)
		{
			weatherMode = mode;
			rainObject.stopFall();
			snowObject.stopFall();
			switch(mode)
			{
				case WEATHER_MODE_RAIN:
					rainObject.startFall();
					break;
				case WEATHER_MODE_SNOW:
					snowObject.startFall();
					break;
			}
		}
	}

	public void setDayNight(boolean isNight)
	{
		if(this.isNight != isNight)
		{
			this.isNight = isNight;
			if(isNight)
			{
				// A new LightLayer has no tiles, so setTiles must be called after each switch to
				// night or no glows are drawn.
				dayNightLayer.addChild(nightObject = new NightObject());
				dayNightLayer.addChild(lightLayer = new LightLayer());
			} else
			{
				dayNightLayer.clearChild();
				lightLayer = null;
			}
		}
	}

	public void setTiles(TileHolder tiles, ViewFarm viewFarm)
	{
		// Ignored by day because there is no light layer then.
		if(isNight && (lightLayer != null))
		{
			lightLayer.setTile(tiles, viewFarm);
		}
	}

	class NightObject extends ColorRectangleObject
	{
		@Override
		public void onAttach()
		{
			super.onAttach();
			RootObject ro = (RootObject)getRootObject();
			// The first two corners share one color and the last two another, so the tint is
			// two-tone across the rectangle.
			colors[0] = 0x70101040;
			colors[1] = 0x70101040;
			colors[2] = 0x14000020;
			colors[3] = 0x14000020;
			// 960 wide, the same field width used by the rain and snow layers, and the full game
			// height.
			w = 704 + 256;
			h = ro.game_height;
		}
	}
}
