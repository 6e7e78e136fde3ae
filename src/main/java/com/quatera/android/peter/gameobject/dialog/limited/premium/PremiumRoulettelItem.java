/*
 * One tile of the premium roulette list for a market item. On attach it builds a frame, the item
 * image fitted to 240 units, the item name and, for rare items, a blinking bar with a label drawn
 * into its own texture. run() steps through animation frames for sd_type 4 items and recomputes
 * blink_alpha, which the bar and its label read in their own run overrides. onDetach frees the
 * label texture; clicks and selection changes do nothing.
 */
package com.quatera.android.peter.gameobject.dialog.limited.premium;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.data.MarketSd;

public class PremiumRoulettelItem extends SpriteObject implements ButtonInterface{
	public final PremiumRouletteList parent;
	public final MarketSd msd;

	public PremiumRoulettelItem(PremiumRouletteList parent, MarketSd msd){
		this.parent = parent;
		this.msd = msd;
	}

	//レアバー
	SpriteObject limitedBar;
	/**
	 * Starts as a plain object so that run() and onDetach can use it even when no rare bar is
	 * built; it is replaced when the item is rare.
	 */
	private StaticTextObject limitedBarText = new StaticTextObject();

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject)getRootObject();
		key = "common_032.png";
		scaleX = dialogF40(2.0f);
		scaleY = dialogF40(2.0f);

		// The icon object is created with the tile; run() later swaps its key for animation
		// frames.
		premium_roulette_icon.key = msd.getDefaultImageKey();
		premium_roulette_icon.x = dialogI(0);
		premium_roulette_icon.y = dialogI(30);
		float scale = 1.3f;
		int tex_w = ro.textureManager.findTexture(premium_roulette_icon.key).w;
		int tex_h = ro.textureManager.findTexture(premium_roulette_icon.key).h;
		// Same fit rule as the result dialog: a 200x400 texture gives 400 * 1.3 = 520 > 240, so
		// the scale becomes 0.6.
		if(tex_w > tex_h){
			if(tex_w * scale > 240f){
				scale = 240f / tex_w;
			}
		}else{
			if(tex_h * scale > 240f){
				scale = 240f / tex_h;
			}
		}
		premium_roulette_icon.scaleX = premium_roulette_icon.scaleY = dialogF(scale);
		addChild(premium_roulette_icon);

		TextObject to;
		to = new TextObject();
		to.text = msd.getName(ro);
		to.color = 0xFF542704;
		to.size = dialogF(20);
		to.y = dialogI(-100);
		to.align = 1;
		to.width = dialogI(280);
		addChild(to);

		//Limitedマークを表示する
		if(msd.rare.intValue() >= 1) {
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
			limitedBar.scaleX = dialogF40(2.0f);
			limitedBar.scaleY = dialogF40(2.0f);
			addChild(limitedBar);

			//バーテキスト
			limitedBarText = new StaticTextObject() {
				@Override
				public void run() {
					super.run();
					glColorA = blink_alpha;
				}
			};
			String key = "roulette_text11";
			if(msd.rare.intValue() == 1) {
				key = "roulette_text12";
			}
			// Including msd.id in the texture name gives each tile's label a separate texture.
			limitedBarText.tex = ro.textureManager.createTexture("limited_roulette_text"+msd.id, 128, 128);
			limitedBarText.text = ro.dataHolders.localizableStrings.getText(key, "");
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
		// baseTime anchors the blink cycle so each tile's fade starts from full opacity when it is
		// attached.
		baseTime = System.currentTimeMillis();
	}

	private int[] area;
	private long baseTime;
	private long lastTime;
	private float blink_alpha = 1f;
	private float premium_roulette_time = 0f;
	private int premium_roulette_index = 0;
	SpriteObject premium_roulette_icon = new SpriteObject();
	/**
	 * Zero until the first run(), so the first tick only records the time and shows no frame
	 * change.
	 */
	long premium_roulette_old_time;

	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject)getRootObject();
		long now = System.currentTimeMillis();
		if(msd.sd_type == 4){//アニメーションデコ用処理
			if(premium_roulette_old_time > 0) {
				AnimationDecoManager.AnimationDecoInfo info = ro.animationDecoManager.animationDecos.get(msd.thmb_file);
				// The key is set before advancing, so a new index is shown on the next tick.
				// Elapsed seconds accumulate and each info.speed consumed moves one frame,
				// wrapping to 0. For example, with speed 0.1 and 250 ms elapsed, two frames
				// advance and 0.05 carries over.
				premium_roulette_icon.key = info.keys[premium_roulette_index];
				premium_roulette_time += (now - premium_roulette_old_time) / 1000f;
				while (premium_roulette_time >= info.speed) {
					premium_roulette_time -= info.speed;
					premium_roulette_index++;
					if (premium_roulette_index >= info.keys.length) {
						premium_roulette_index = 0;
					}
				}
			}
			premium_roulette_old_time = now;
		}
		// Recomputes the blink at most once every 10 ms. It sets isRepaint on the label each time,
		// including the placeholder used for tiles that are not rare.
		if(now - lastTime >= 10){
			lastTime = now;
			long rotate = 360 * ((now - baseTime) % 2000) / 2000;
			blink_alpha = (float) Math.cos(Math.toRadians(rotate)) / 2 + 0.5f;
			if (blink_alpha < 0) blink_alpha = 0;
			if (blink_alpha > 1) blink_alpha = 1;
			limitedBarText.isRepaint = true;
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject)getRootObject();
		// A texture exists only when the rare bar was built.
		if(limitedBarText.tex != null){
			limitedBarText.tex.texFile.freeMemory();
		}
	}
}
