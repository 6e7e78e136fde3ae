/*
 * Animates 20 rain drops across the screen inside one sprite batch. startFall clears the batch and
 * spawns drops at random places, and stopFall removes them all. Each run moves every drop by its
 * velocity times the milliseconds since the previous run. A drop that passes the bottom of the
 * screen reappears at the top with a new column and speed.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

import java.util.Random;

public class RainObject extends BatchSpriteObject
{
	Random rand = new Random();
	/**
	 * -1 marks no previous frame, so the first run only records the time.
	 */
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
		Platform.debugLog("rain");
		RootObject ro = (RootObject)getRootObject();
		stopFall();
		for(int i = 0; i < 20; i++)
		{
			Rain rain = new Rain(ro);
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

			for(SpriteObject so : drawSprites)
			{
				Rain rain = (Rain)so;
				// Velocities are in pixels per millisecond; the elapsed time is used as is, so a
				// long pause moves drops far in one step.
				rain.x += rain.vx * (now - lastTime);
				rain.y += rain.vy * (now - lastTime);

				if(rain.y > ro.game_height)
				{
					rain.gotoTop(ro);
				}
			}
			lastTime = now;
		}
	}

	class Rain extends SpriteObject
	{
		public float vx;
		public float vy;

		public Rain(RootObject ro)
		{
			key = "rainDrop.png";
			// Scale lies in [0.25, 0.5). x spans a 960 px wide field; vx lies in [-0.0156, 0.0156)
			// and vy in [0.25, 0.375) px/ms.
			scaleX = scaleY = rand.nextFloat() * 0.25f + 0.25f;
			x = rand.nextInt(960);
			y = rand.nextInt(ro.game_height);
			vx = (rand.nextFloat() * 0.125f / 4) - 0.125f / 8;
			vy = rand.nextFloat() * 0.125f + 0.25f;
		}

		void gotoTop(RootObject ro)
		{
			x = rand.nextInt(960);
			// Restarts 16 px above the top edge so the drop slides in rather than popping up.
			y = -16;
			vx = (rand.nextFloat() * 0.125f / 4) - 0.125f / 8;
			vy = rand.nextFloat() * 0.125f + 0.25f;
		}
	}
}
