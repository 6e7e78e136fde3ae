package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.LivingCharacter;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.ArrayList;
import java.util.Random;

/**
 * One walking chara (chara set) or flying decoration (msd set) on a farm. x and y are in the
 * farm layers' space: tile (tx, ty) is at (tx*40 - ty*40, tx*20 + ty*20). A walking chara goes from
 * its tile (fromTX, fromTY) to (toTX, toTY) and then picks a free neighbour tile inside the farm's
 * bounds udlr {min x+y, max x+y, max y-x, max x-y}.
 */
public class AnimationCharaInfo {
	/** walking speed in farm units per second */
	static final float WALK_SPEED = 60f;
	static final float FLY_SPEED = 30f;
	private static final Random rand = new Random();

	public enum AnimationMode {
		WALK,
		/** stays on its tile playing the work frames */
		WORK
	}

	public Chara chara;
	public MarketSd msd;
	public LivingCharacter drawObject;
	public int fromTX;
	public int fromTY;
	public int toTX;
	public int toTY;
	public int x;
	public int y;

	AnimationCharaManager.Animation anime;
	AnimationMode mode = AnimationMode.WALK;
	float vx;
	float vy;
	private float fx;
	private float fy;
	private long lastTime;
	private long frameTime;
	private int frame;

	public void setAnimationMode(RootObject ro, AnimationMode mode, int[] udlr, TileHolder tiles) {
		this.mode = mode;
		frame = 0;
		frameTime = System.currentTimeMillis();
	}

	/** True when the chara stands on its target tile. */
	public boolean isArrived() {
		return x == toTX * 40 - toTY * 40 && y == toTX * 20 + toTY * 20;
	}

	public void run(RootObject ro, int[] udlr, TileHolder tiles) {
		long now = System.currentTimeMillis();
		float dt = lastTime == 0 ? 0 : Math.min(now - lastTime, 200) / 1000f;
		lastTime = now;
		// x and y may be set from outside (GameState places Peter), so the float position follows
		if ((int) fx != x || (int) fy != y) {
			fx = x;
			fy = y;
		}

		if (msd != null) {
			fly(dt, udlr);
			animate(now, anime.walk);
			return;
		}
		if (mode == AnimationMode.WORK) {
			animate(now, anime.work);
			return;
		}
		if (isArrived()) {
			fromTX = toTX;
			fromTY = toTY;
			pickNext(udlr, tiles);
		} else {
			float dx = (toTX * 40 - toTY * 40) - fx;
			float dy = (toTX * 20 + toTY * 20) - fy;
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			float step = WALK_SPEED * dt;
			if (step >= dist) {
				fx = toTX * 40 - toTY * 40;
				fy = toTX * 20 + toTY * 20;
			} else {
				fx += dx * step / dist;
				fy += dy * step / dist;
			}
			x = (int) fx;
			y = (int) fy;
			if (dx != 0) {
				drawObject.isFlip = dx > 0;
			}
		}
		animate(now, anime.walk);
	}

	private void pickNext(int[] udlr, TileHolder tiles) {
		ArrayList<int[]> next = new ArrayList<int[]>();
		int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] d : dirs) {
			int nx = toTX + d[0];
			int ny = toTY + d[1];
			if (isInside(udlr, nx, ny) && isWalkable(tiles, nx, ny)) {
				next.add(new int[]{nx, ny});
			}
		}
		if (!next.isEmpty()) {
			int[] p = next.get(rand.nextInt(next.size()));
			toTX = p[0];
			toTY = p[1];
		}
	}

	private void fly(float dt, int[] udlr) {
		fx += vx * dt;
		fy += vy * dt;
		// bounce off the farm's edges
		if (fx < -udlr[2] * 40 || fx > udlr[3] * 40) {
			vx = -vx;
			fx = Math.max(-udlr[2] * 40, Math.min(udlr[3] * 40, fx));
		}
		if (fy < udlr[0] * 20 || fy > udlr[1] * 20) {
			vy = -vy;
			fy = Math.max(udlr[0] * 20, Math.min(udlr[1] * 20, fy));
		}
		x = (int) fx;
		y = (int) fy;
		drawObject.isFlip = vx > 0;
	}

	private void animate(long now, String[] frames) {
		if (now - frameTime >= anime.walk_time * 1000) {
			frame++;
			frameTime = now;
		}
		drawObject.key = frames[frame % frames.length];
	}

	static boolean isInside(int[] udlr, int tx, int ty) {
		return tx + ty >= udlr[0] && tx + ty <= udlr[1] && tx - ty >= -udlr[2] && tx - ty <= udlr[3];
	}

	/** Empty ground and roads can be walked on. */
	static boolean isWalkable(TileHolder tiles, int tx, int ty) {
		TileData td = tiles.find(tx, ty);
		return td != null && (td.gid == 0 || td.gid == 14);
	}
}
