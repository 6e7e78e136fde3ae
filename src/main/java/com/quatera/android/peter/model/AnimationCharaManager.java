package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.LivingCharacter;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Makes the walking characters and the flying decorations of a farm, and keeps each chara's frame
 * lists. Frames are "walk_anim_1.png", "walk_anim_2.png", ... up to the first one missing from the
 * texture manager; a chara with no frames is drawn with its body image.
 */
public class AnimationCharaManager {
	private final HashMap<Integer, Animation> animations = new HashMap<Integer, Animation>();
	private final Random rand = new Random();
	private RootObject ro;

	public static class Animation {
		public String[] walk;
		/** seconds per walking frame */
		public float walk_time = 0.15f;
		/** frames played while the chara works at a tile (build_anim) */
		public String[] work;
	}

	/**
	 * Frame lists are made on first use, so this needs a create call (or an earlier getAnimation
	 * through them) to know the game; it returns null before that or for an unknown chara.
	 */
	public Animation getAnimation(int charaId) {
		Animation anime = animations.get(charaId);
		if (anime == null && ro != null) {
			Chara chara = ro.dataHolders.charaHolder.findById(charaId);
			if (chara == null) {
				return null;
			}
			anime = new Animation();
			anime.walk = frames(chara.walk_anim, chara.body_image);
			anime.work = frames(chara.build_anim, anime.walk[0]);
			animations.put(charaId, anime);
		}
		return anime;
	}

	/**
	 * Puts the chara on a random free tile inside the farm's bounds, walking. Returns null for an
	 * unknown chara id.
	 */
	public AnimationCharaInfo createCharaInfo(RootObject ro, Integer charaId, int[] udlr, TileHolder tiles) {
		this.ro = ro;
		Animation anime = getAnimation(charaId);
		if (anime == null) {
			return null;
		}
		AnimationCharaInfo info = new AnimationCharaInfo();
		info.chara = ro.dataHolders.charaHolder.findById(charaId);
		info.anime = anime;
		info.drawObject = new LivingCharacter(ro);
		info.drawObject.key = anime.walk[0];

		int tx = 28;
		int ty = 28;
		for (int i = 0; i < 50; i++) {
			int s = udlr[0] + rand.nextInt(udlr[1] - udlr[0] + 1);
			int d = -udlr[2] + rand.nextInt(udlr[2] + udlr[3] + 1);
			// x + y = s and x - y = d only meet on a tile when both have the same parity
			if (((s + d) & 1) != 0) continue;
			int x = (s + d) / 2;
			int y = (s - d) / 2;
			if (AnimationCharaInfo.isWalkable(tiles, x, y)) {
				tx = x;
				ty = y;
				break;
			}
		}
		info.fromTX = info.toTX = tx;
		info.fromTY = info.toTY = ty;
		info.x = tx * 40 - ty * 40;
		info.y = tx * 20 + ty * 20;
		return info;
	}

	/**
	 * A flying decoration drifts over the whole farm, playing its animation deco frames (or its
	 * default image). Returns null for a null msd.
	 */
	public AnimationCharaInfo createFlyingInfo(RootObject ro, MarketSd msd, int[] udlr, TileHolder tiles) {
		this.ro = ro;
		if (msd == null) {
			return null;
		}
		AnimationCharaInfo info = new AnimationCharaInfo();
		info.msd = msd;
		AnimationDecoManager.AnimationDecoInfo deco = ro.animationDecoManager.animationDecos.get(msd.thmb_file);
		Animation anime = new Animation();
		if (deco != null && deco.keys.length > 0) {
			anime.walk = deco.keys;
			anime.walk_time = deco.speed;
		} else {
			anime.walk = new String[]{msd.getDefaultImageKey()};
		}
		info.anime = anime;
		info.drawObject = new LivingCharacter(ro);
		info.drawObject.key = anime.walk[0];
		info.x = -udlr[2] * 40 + rand.nextInt((udlr[2] + udlr[3]) * 40 + 1);
		info.y = udlr[0] * 20 + rand.nextInt((udlr[1] - udlr[0]) * 20 + 1);
		double angle = rand.nextDouble() * Math.PI * 2;
		info.vx = (float) (Math.cos(angle) * AnimationCharaInfo.FLY_SPEED);
		info.vy = (float) (Math.sin(angle) * AnimationCharaInfo.FLY_SPEED);
		return info;
	}

	private String[] frames(String base, String fallback) {
		List<String> keys = new ArrayList<String>();
		if (base != null && !base.isEmpty()) {
			for (int k = 1; ro.textureManager.findTexture(base + "_" + k + ".png") != null; k++) {
				keys.add(base + "_" + k + ".png");
			}
		}
		if (keys.isEmpty()) {
			keys.add(fallback);
		}
		return keys.toArray(new String[0]);
	}
}
