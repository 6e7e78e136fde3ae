/*
 * Shows the result of a premium roulette play. On attach it subtracts the cost from the user's
 * candy, runs the roulette draw playCount times through the user data and requests a save, and
 * only then builds the dialog. The dialog holds the won items, a heading, an optional completion
 * badge, an OK button and a note. showItem lays out each item, scaling its image to fit a box and
 * adding a blinking rare label. OK and back both close the dialog by removing its parent object;
 * onDetach frees the texture made for the completion text.
 */
package com.quatera.android.peter.gameobject.dialog.limited.premium;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.dialog.limited.LimitedShopDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.MarketSd;

public class PremiumRouletteResultDialog extends SpriteObject implements DialogBack {
	private final LimitedShopDialog shopDialog;
	private final int consume;
	private final int playCount;
	private final PremiumRouletteDialog rouletteDialog;

	public PremiumRouletteResultDialog(LimitedShopDialog shopDialog, PremiumRouletteDialog rouletteDialog, int consume, int playCount) {
		this.shopDialog = shopDialog;
		this.rouletteDialog = rouletteDialog;
		this.consume = consume;
		this.playCount = playCount;
	}

	StaticTextObject completeText = new StaticTextObject();

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject)getRootObject();
		// One slot per play, each holding the market id returned by a draw; ids are resolved to
		// MarketSd entries when the items are shown.
		int[] msd_id = new int[playCount];
		ro.userData.candy -= consume;
		// A single play passes false as the last argument. A multi-play passes true only for the
		// first draw and false for every later one.
		if(playCount == 1){
			msd_id[0] = ro.userData.decoRouletteRun(ro, rouletteDialog.currentSeries, rouletteDialog.premiumRoulette, false);
		}else{
			msd_id[0] = ro.userData.decoRouletteRun(ro, rouletteDialog.currentSeries, rouletteDialog.premiumRoulette, true);
			for(int i=1;i<playCount;i++){
				msd_id[i] = ro.userData.decoRouletteRun(ro, rouletteDialog.currentSeries, rouletteDialog.premiumRoulette, false);
			}
		}
		// The save is requested right after candy and draw results change, before any drawing
		// objects are created.
		ro.dataHolders.saveDataManager.requestSave();

		//底
		key = "common_030.png";
		x = 480;
		y = ro.game_height/2;
		float scale = dialogF40(2.8f);
		scaleX = scale;
		scaleY = scale;

		//ライン
		SpriteObject light = new SpriteObject();
		light.key = "common_101.png";
		float scale2 = dialogF40(6f);
		light.scaleX = scale2;
		light.scaleY = scale2;
		light.x = dialogI(0);
		light.y = dialogI(0);
		light.alpha = 0.5f;
		addChild(light);

		//入手アイテムを表示する
		boolean isMini = msd_id.length>1;
		for (int i = 0; i < msd_id.length; i++) {
			int id = msd_id[i];
			MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);
			DrawObject group = showItem(msd, ro, isMini);
			if(isMini){
				// Fixed slots for up to five results: the first slightly above centre, the next
				// two in the top corners and the last two in the bottom corners. A sixth or later
				// result, or a single result, keeps the position showItem gave it, (0, -10).
				switch (i) {
					case 0:
						group.x = dialogI(0);
						group.y = dialogI(-20);
						break;
					case 1:
						group.x = dialogI(-140);
						group.y = dialogI(-100);
						break;
					case 2:
						group.x = dialogI(140);
						group.y = dialogI(-100);
						break;
					case 3:
						group.x = dialogI(-140);
						group.y = dialogI(60);
						break;
					case 4:
						group.x = dialogI(140);
						group.y = dialogI(60);
						break;
				}
			}
		}

		//見出しテキスト
		TextObject to;
		to = new TextObject();
		to.align = 1;
		to.text = ro.dataHolders.localizableStrings.getText("db3text1", "");
		to.size = dialogF(36);
		to.x = dialogI(0);
		to.y = dialogI(-230);
		to.color = Color.BLACK;
		addChild(to);

		//コンプリート
		int count = ro.userData.getSeriesCount(rouletteDialog.currentSeries);
		// The badge appears only when the series count from the user data equals the length of the
		// series' deco_list.
		if(count == rouletteDialog.currentSeries.deco_list.length){
			SpriteObject complete = new SpriteObject();
			complete.key = "common_064.png";
			float scale_c = dialogF(2.8f) * ro.TEXTURE_SCALE40;
			complete.scaleX = scale_c;
			complete.scaleY = scale_c;
			complete.x = dialogI(-280);
			complete.y = dialogI(-200);
			addChild(complete);

			completeText.align = 1;
			// The completion text renders into its own 128x128 texture, which onDetach frees.
			completeText.tex = ro.textureManager.createTexture("limited_result-complete", 128, 128);
			completeText.text = ro.dataHolders.localizableStrings.getText("roulette_text22", "");
			completeText.size = dialogF(22);
			completeText.x = dialogI(0);
			completeText.y = dialogI(0);
			completeText.rotateX = 38;
			completeText.rotateY = 38;
			completeText.angle = 315;
			completeText.color = Color.BLACK;
			complete.addChild(completeText);
		}

		Runnable okAction = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		CommonButton ok = new CommonButton(181, "OK", okAction, false);
		ok.x = dialogI(-180);
		ok.y = dialogI(180);
		addChild(ok);

		//結果確認のテキスト
		to = new TextObject();
		to.align = 1;
		to.text = ro.dataHolders.localizableStrings.getText("roulette_text29", "");
		to.size = dialogF(28);
		to.x = dialogI(140);
		to.y = dialogI(170);
		to.color = Color.BLACK;
		addChild(to);

		ro.soundManager.playSE("bell.wav");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The texture exists only if the completion badge was built, so without the badge nothing
		// is freed.
		if(completeText.tex != null){
			completeText.tex.texFile.freeMemory();
		}
	}

	/**
	 * Removes the parent of this sprite from its own parent, so the dialog must be attached inside
	 * a container object for this to close it.
	 */
	private void closeDialog(){
		DrawObject dialog = getParentObject();
		dialog.getParentObject().removeChild(dialog);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}

	/**
	 * Adds the item sprite as a child of this dialog and returns it so the caller can move it into
	 * a grid slot.
	 */
	private DrawObject showItem(MarketSd msd, RootObject ro, boolean isMini) {
		SpriteObject result = new SpriteObject();
		result.key = msd.getDefaultImageKey();
		float scale = 1.3f;
		int tex_w = ro.textureManager.findTexture(result.key).w;
		int tex_h = ro.textureManager.findTexture(result.key).h;
		float size = 240f;
		if(isMini){
			size = 140f;
		}
		// The scale starts at 1.3 and shrinks only if the longer side would pass the box. For
		// example, a 300x200 texture in the 240 box gives 390 > 240, so the scale becomes 0.8; a
		// 100x100 texture gives 130, so 1.3 stays. Square textures take the height branch.
		if(tex_w > tex_h){
			if(tex_w * scale > size){
				scale = size / tex_w;
			}
		}else{
			if(tex_h * scale > size){
				scale = size / tex_h;
			}
		}
		result.scaleX= result.scaleY = dialogF(scale);
		result.x = dialogI(0);
		result.y = dialogI(-10);
		addChild(result);

		//レアアイテムなら点滅テキストを出す
		if(msd.rare.intValue() > 0){
			String key = "roulette_text11";
			if(msd.rare.intValue() == 1){
				key = "roulette_text12";
			}
			TextObject rareText = new TextObject() {
				long start = System.currentTimeMillis();

				@Override
				public void run() {
					super.run();
					long now = System.currentTimeMillis();
					// The blink repeats every 2000 ms: rotate runs from 0 to 359 degrees in
					// integer math, and alpha = cos/2 + 0.5. That gives 1 at the start, 0.5 at 500
					// ms (90 degrees) and 0 at 1000 ms. The alpha is then packed into the top byte
					// of the green colour.
					long rotate = 360 * ((now - start) % 2000) / 2000;
					float alpha = (float) Math.cos(Math.toRadians(rotate)) / 2 + 0.5f;
					if (alpha < 0) alpha = 0;
					if (alpha > 1) alpha = 1;
					int a = (int)(255 * alpha);
					color = (a << 24) | 0x008000;
				}
			};
			rareText.align = 1;
			rareText.text = ro.dataHolders.localizableStrings.getText(key, "");
			rareText.size = dialogF(36);
			rareText.x = dialogI(0);
			if(!isMini) {
				rareText.y = dialogI(-160);
			}else{
				// In the mini layout the label sits over the item's centre, not above it.
				rareText.y = dialogI(0);
			}
			// Opaque green until the first run() replaces it with the blinking value.
			rareText.color = 0xFF008000;
			result.addChild(rareText);
		}

		//アイテム名表示
		if(!isMini) {
			TextObject to = new TextObject();
			to.align = 1;
			to.text = msd.getName(ro);
			to.size = dialogF(22);
			to.x = dialogI(0);
			to.y = dialogI(100);
			to.color = Color.BLACK;
			result.addChild(to);
		}

		return result;
	}
}
