/*
 * Animates 50 snowflakes in one sprite batch, in the same way as the rain layer. startFall
 * replaces the flakes, stopFall clears them, and each run moves the flakes by elapsed time. Flakes
 * fall at a quarter of the drop speed, and a flake that passes the bottom of the screen starts
 * again at the top.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

import java.util.Random;

public class SnowObject extends BatchSpriteObject
{
	Random rand = new Random();
	public long lastTime = -1;

	@Override
	public void onAttach()
	{
		super.onAttach();
	}

	void stopFall()
	{
		drawSprites.clear();
	}

	void startFall()
	{
		Platform.debugLog("snow");
		RootObject ro = (RootObject)getRootObject();
		stopFall();
		for(int i = 0; i < 50; i++)
		{
			Snow rain = new Snow(ro);
			drawSprites.add(rain);
		}
	}

	@Override
	public void run()
	{
		super.run();

		RootObject ro = (RootObject)getRootObject();
		long now = System.currentTimeMillis();
		if(lastTime < 0)
		{
			lastTime = now;
		} else
		{
			long time = now - lastTime;
			// Caps a frame at 100 ms, so after a pause the flakes move at most 100 ms worth
			// instead of jumping.
			if(time > 100) time = 100;
			for(SpriteObject so : drawSprites)
			{
				Snow rain = (Snow)so;
				// wx keeps the exact horizontal position because x only gets its integer part; the
				// slow drift of under 0.016 px/ms would be lost if it were added straight to x.
				rain.wx += rain.vx * time;
				rain.x = (int)rain.wx;
				// A quarter of vy gives about 0.0625 to 0.094 px/ms, so 100 ms moves a flake about
				// 6 to 9 px.
				rain.y += rain.vy * time / 4;

				if(rain.y > ro.game_height)
				{
					rain.gotoTop(ro);
				}
			}
			lastTime = now;
		}
	}

	class Snow extends SpriteObject
	{
		public float vx;
		public float vy;
		public float wx;

		public Snow(RootObject ro)
		{
			key = "snow_image.png";
			scaleX = scaleY = rand.nextFloat() * 0.25f + 0.25f;
			wx = x = rand.nextInt(960);
			y = rand.nextInt(ro.game_height);
			// Slightly see-through white.
			color = 0xC0FFFFFF;
			vx = (rand.nextFloat() * 0.125f / 4) - 0.125f / 8;
			vy = rand.nextFloat() * 0.125f + 0.25f;
		}

		void gotoTop(RootObject ro)
		{
			wx = x = rand.nextInt(960);
			y = -16;
			vx = (rand.nextFloat() * 0.125f / 4) - 0.125f / 8;
			vy = rand.nextFloat() * 0.125f + 0.25f;
		}
	}
}
