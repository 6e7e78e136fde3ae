/*
 * Draws one prize card in the limited roulette: a framed background, the prize image scaled to
 * fit, and its name. Prizes with rare of 1 or more also get a blinking banner with rotated text.
 * run() does two timed jobs. It steps through animation frames for prizes whose sd_type is 4, and
 * it recomputes a shared blink value that the banner and its text read on their own run calls.
 * onDetach frees the banner text's texture.
 */
package com.quatera.android.peter.gameobject.dialog.limited.roulette;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.data.MarketSd;

public class LimitedRoulettelItem extends SpriteObject implements ButtonInterface {

	public final LimitedRouletteList parent;
	public final MarketSd msd;
	/**
	 * Created only when msd.rare is 1 or more; otherwise it stays null.
	 */
	SpriteObject limitedBar;
	/**
	 * Starts as a plain instance, so run() can set isRepaint even when no banner was built.
	 */
	private StaticTextObject limitedBarText = new StaticTextObject();

	/**
	 * Computed in run() and read by the anonymous banner sprite and banner text, which copy it
	 * into their own alpha.
	 */
	private float blink_alpha = 1;

	private int[] area;

	private long baseTime;
	private long lastTime;

	/**
	 * Zero until the first animated frame. That first run only records the time, so the first
	 * elapsed interval is never measured from 0.
	 */
	long deco_roulette_old_time;
	private float deco_roulette_time = 0;
	private int deco_roulette_index = 0;
	SpriteObject deco_roulette_icon = new SpriteObject();


	public LimitedRoulettelItem(LimitedRouletteList parent, MarketSd msd) {
		this.parent = parent;
		this.msd = msd;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		key = "common_032.png";
		scaleX = dialogF40(2);
		scaleY = dialogF40(2);

		deco_roulette_icon.key = msd.getDefaultImageKey();
		deco_roulette_icon.x = dialogI(0);
		deco_roulette_icon.y = dialogI(30);

		// fit the icon into 240 on its longer side
		float scale = 1.3f;
		int tex_w = ro.textureManager.findTexture(deco_roulette_icon.key).w;
		int tex_h = ro.textureManager.findTexture(deco_roulette_icon.key).h;
		if(tex_w > tex_h){
			if(tex_w * scale > 240f) {
				scale = 240f / tex_w;
			}
		}else{
			if(tex_h * scale > 240f) {
				scale = 240f / tex_h;
			}
		}
		deco_roulette_icon.scaleX = deco_roulette_icon.scaleY = dialogF(scale);

		addChild(deco_roulette_icon);

		TextObject to = new TextObject();
		to.text = msd.getName(ro);
		to.color = 0xFF542704;
		to.size = dialogF(20);
		to.y = dialogI(-100);
		to.align = 1;
		to.width = dialogI(280);
		addChild(to);

		if (msd.rare >= 1) {
			limitedBar = new SpriteObject() {
				@Override
				public void run() {
					super.run();
					alpha = blink_alpha;
				}
			};
			limitedBar.x = dialogI(41);
			limitedBar.y = dialogI(2);
			limitedBar.key = "common_093.png";
			limitedBar.scaleX = dialogF40(2);
			limitedBar.scaleY = dialogF40(2);
			addChild(limitedBar);

			limitedBarText = new StaticTextObject() {
				@Override
				public void run() {
					super.run();
					glColorA = blink_alpha;
				}
			};

			String textKey = "roulette_text11";
			// A rare value of exactly 1 uses roulette_text12. Any value of 2 or more keeps
			// roulette_text11.
			if (msd.rare == 1) {
				textKey = "roulette_text12";
			}

			// The texture name includes msd.id, so each prize's banner text gets its own texture,
			// which onDetach frees.
			limitedBarText.tex = ro.textureManager.createTexture("limited_roulette_text" + msd.id, 128, 128);
			limitedBarText.text = ro.dataHolders.localizableStrings.getText(textKey, "");
			limitedBarText.align = 1;
			limitedBarText.size = dialogI(22);
			limitedBarText.x = dialogI(65);
			limitedBarText.y = dialogI(-85);
			limitedBarText.color = 0xFF800080;
			limitedBarText.angle = 45;
			limitedBarText.rotateX = 48;
			limitedBarText.rotateY = 48;
			limitedBar.addChild(limitedBarText);
		}

		area = new int[]{dialogI(-140), dialogI(-120), dialogI(280), dialogI(280)};
		baseTime = System.currentTimeMillis();

	}

	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject) getRootObject();

		long now = System.currentTimeMillis();
		if(msd.sd_type == 4){
			if(deco_roulette_old_time > 0){
				AnimationDecoManager.AnimationDecoInfo deco = ro.animationDecoManager.animationDecos.get(msd.thmb_file);
				// The frame key is applied before the index advances, so the frame shown trails
				// the accumulated time by one update.
				deco_roulette_icon.key = deco.keys[deco_roulette_index];
				deco_roulette_time += (now - deco_roulette_old_time) / 1000f;
				// Loops rather than stepping once, so a long gap between frames skips several
				// frames. The index wraps to 0 after the last key.
				while (deco_roulette_time >= deco.speed) {
					deco_roulette_time -= deco.speed;
					deco_roulette_index++;
					if (deco_roulette_index >= deco.keys.length) {
						deco_roulette_index = 0;
					}
				}
			}
			deco_roulette_old_time = now;
		}

		// Recomputes the blink at most once every 10 ms. lastTime starts at 0, so the first run
		// always updates.
		if (now - lastTime >= 10) {
			lastTime = now;
			// Maps time within a 2000 ms cycle to whole degrees. At 0 ms, cos is 1, so alpha is 1.
			// At 500 ms, a is 90, so alpha is 0.5. At 1000 ms, a is 180, so alpha is 0.
			long a = (360 * ((now - baseTime) % 2000)) / 2000;
			blink_alpha = (float) Math.cos(Math.toRadians(a)) / 2 + 0.5f;
			if (blink_alpha < 0) {
				blink_alpha = 0;
			}
			if (blink_alpha > 1.0f) {
				blink_alpha = 1.0f;
			}
			limitedBarText.isRepaint = true;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject rootObject = (RootObject) getRootObject();
		// Guards the case where onAttach created no texture for the banner text, which happens for
		// prizes with rare below 1.
		if (limitedBarText.tex != null) {
			limitedBarText.tex.texFile.freeMemory();
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
	}

	@Override
	public void onClick() {
	}
}
