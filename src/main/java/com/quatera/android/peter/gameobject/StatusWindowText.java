/*
 * Draws the figures inside the status panel: name, level, XP percentage with a progress bar, coin,
 * candy, harvest against the basket limit, and the living rabbit count with its maximum. onAttach
 * lays out text objects and fixed sprites around the centre of the 322×180 panel, creating one
 * named texture per text. It ends by calling refresh, which fills in the live values, and refresh
 * can be called again with updated UserData. onDetach deletes the same eight textures.
 */
package com.quatera.android.peter.gameobject;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Chara;

public class StatusWindowText extends BatchSpriteObject {

	SpriteObject progress = new SpriteObject();
	StaticTextObject lvText = new StaticTextObject();
	StaticTextObject coinText = new StaticTextObject();
	StaticTextObject candyText = new StaticTextObject();
	StaticTextObject xpText = new StaticTextObject();
	StaticTextObject harvestText = new StaticTextObject();
	StaticTextObject name = new StaticTextObject();
	StaticTextObject rabbit_count = new StaticTextObject();
	StaticTextObject livingMax = new StaticTextObject();

	public StatusWindowText() {
		w = 322;
		h = 180;
	}

	@Override
	public void onAttach() {
		final RootObject ro = (RootObject)getRootObject();

		x = 0;
		y = 0;
		{
			// Offsets are measured from the panel centre: with w = 322 the name sits at x = -161 +
			// 120 = -41.
			name.x = -w / 2 + 120;
			name.y = h / 2 - 156;
			name.color = Color.BLACK;
			name.size = 20;
			name.text = ro.userData.name;
			name.tex = ro.textureManager.createTexture("main_farm_name", 256, 32);
			addChild(name);
		}
		{
			final SpriteObject icon = new SpriteObject();
			icon.x = -w / 2 + 94;
			icon.y = h / 2 - 124;
			icon.key = "common_091.png";
			icon.scaleX = icon.scaleY = scale40(1f);
			// Icons with no changing value go into drawSprites rather than being added as
			// children.
			drawSprites.add(icon);
		}
		{
			final SpriteObject icon = new SpriteObject();
			icon.x = -w / 2 + 110;;
			icon.y = h / 2 - 44;
			icon.key = "common_018.png";
			icon.scaleX = icon.scaleY = scale40(2);
			drawSprites.add(icon);
		}
		{
			rabbit_count.x = -w / 2 + 109;
			rabbit_count.y = -h / 2 + 115;
			rabbit_count.color = Color.BLACK;
			rabbit_count.size = 20;
			rabbit_count.text = Integer.toString(ro.userData.living_chara.size());
			rabbit_count.tex = ro.textureManager.createTexture("main_rabbit_count", 64, 32);
			addChild(rabbit_count);
		}
		{
			livingMax.x = -w / 2 + 110 + 14;
			livingMax.y = -h / 2 + 116 + 21;
			livingMax.color = Color.BLACK;
			livingMax.size = 14;
			// The maximum is the number of Chara records with sell_flag above zero across the
			// whole chara holder. It is set only here and never in refresh.
			int max = 0;
			for(final Chara chara : ro.dataHolders.charaHolder.findAll().values()) {
				if(chara.sell_flag > 0) {
					max++;
				}
			}
			livingMax.text = "/" + max;
			livingMax.tex = ro.textureManager.createTexture("main_livingMax", 32, 32);
			addChild(livingMax);
		}
		{
			lvText.x = -w / 2 + 70;
			lvText.y = -h / 2 + 80;
			lvText.color = Color.BLACK;
			lvText.size = 18;
			lvText.text = "LV " + ro.userData.lv;
			lvText.tex = ro.textureManager.createTexture("main_lvText", 128, 32);
			addChild(lvText);
		}
		{
			final int base_x = -w / 2 + 200;
			final int base_y = h / 2 - 88;
			final SpriteObject sp = new SpriteObject();
			sp.x = base_x;
			sp.y = base_y;
			sp.scaleX = sp.scaleY = scale40(2f);
			sp.key = "common_021.png";
			drawSprites.add(sp);
			coinText.x = base_x + 20;
			coinText.y = base_y - 14;
			coinText.color = Color.BLACK;
			coinText.size = 18;
			coinText.text = Integer.toString(ro.userData.coin);
			coinText.tex = ro.textureManager.createTexture("main_coinText", 64, 32);
			addChild(coinText);
		}
		{
			final int base_x = -w / 2 + 200;
			final int base_y = h / 2 - 60;
			final SpriteObject sp = new SpriteObject();
			sp.x = base_x;
			sp.y = base_y;
			sp.scaleX = sp.scaleY = scale40(2f);
			sp.key = "common_023.png";
			drawSprites.add(sp);
			candyText.x = base_x + 20;
			candyText.y = base_y - 14;
			candyText.color = Color.BLACK;
			candyText.size = 18;
			candyText.text = Integer.toString(ro.userData.candy);
			candyText.tex = ro.textureManager.createTexture("main_candyText", 64, 32);
			addChild(candyText);
		}
		{
			final int base_x = -w / 2 + 200;
			final int base_y = h / 2 - 32;
			final SpriteObject sp = new SpriteObject();
			sp.x = base_x;
			sp.y = base_y;
			sp.scaleX = sp.scaleY = scale40(.4f);
			sp.key = "common_025.png";
			drawSprites.add(sp);
			harvestText.x = base_x + 20;
			harvestText.y = base_y - 14;
			harvestText.color = Color.BLACK;
			harvestText.size = 18;
			// No initial text is set here; the first value comes from the refresh call at the end
			// of onAttach.
			harvestText.tex = ro.textureManager.createTexture("main_harvestText", 128, 32);
			addChild(harvestText);
		}

		{
			final SpriteObject sp = new SpriteObject();
			sp.x = 33;
			sp.y = -25;
			sp.key = "common_042.png";
			sp.isDirectPosition = true;
			sp.scaleX = sp.scaleY = scale40(1f);
			drawSprites.add(sp);
		}

		// Unlike the sprites above, progress is a child field, so refresh can resize it through
		// scaleX.
		progress.x = 36;
		progress.y = -23;
		progress.key = "PM_001.png";
		progress.isDirectPosition = true;
		addChild(progress);
		xpText.x = -w / 2 + 126;
		xpText.y = -h / 2 + 54;
		xpText.color = Color.BLACK;
		xpText.size = 17;
		xpText.tex = ro.textureManager.createTexture("main_xpText", 64, 32);
		addChild(xpText);

		// Fills the live values from the current user data; xpText and harvestText show nothing
		// until this runs.
		refresh(ro.userData);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		final RootObject ro = (RootObject)getRootObject();
		// Releases every texture created in onAttach, one per text object, eight in all.
		ro.textureManager.deleteTexture(lvText.tex);
		ro.textureManager.deleteTexture(coinText.tex);
		ro.textureManager.deleteTexture(candyText.tex);
		ro.textureManager.deleteTexture(xpText.tex);
		ro.textureManager.deleteTexture(harvestText.tex);
		ro.textureManager.deleteTexture(name.tex);
		ro.textureManager.deleteTexture(rabbit_count.tex);
		ro.textureManager.deleteTexture(livingMax.tex);
	}

	public void refresh(final UserData user) {
		// Every text is flagged for repaint, including livingMax, whose text this method does not
		// change.
		lvText.isRepaint = true;
		coinText.isRepaint = true;
		candyText.isRepaint = true;
		xpText.isRepaint = true;
		harvestText.isRepaint = true;
		name.isRepaint = true;
		rabbit_count.isRepaint = true;
		livingMax.isRepaint = true;

		final RootObject ro = (RootObject)getRootObject();
		// The required_xp of the current and next level bound the range. For current 100, next 200
		// and xp 150, val = 50 * 100 / 100 = 50, so the bar is scaled to 0.5 and the text reads XP
		// 50%.
		final int current = ro.dataHolders.xpLvHolder.findByLv(user.lv).required_xp;
		final int next = ro.dataHolders.xpLvHolder.findByLv(user.lv + 1).required_xp;
		final int base = next - current;
		// Integer division truncates, so an xp of 149 in a 100 to 200 range gives 49%.
		final int val = (user.xp - current) * 100 / base;
		progress.scaleX = val / 100f;
		// From level 68 up, the XP text is blanked and the level text gains a localized suffix
		// from fa1_text3, while the bar is still scaled by val.
		if(user.lv < 68) {
			xpText.text = "XP " + val + "%";
			lvText.text = "LV " + user.lv;
		} else {
			xpText.text = "";
			lvText.text = "LV " + user.lv + "(" + ro.dataHolders.localizableStrings.getText("fa1_text3", "") + ")";
		}
		name.text = user.name;
		coinText.text = Integer.toString(user.coin);
		candyText.text = Integer.toString(user.candy);
		// Shows the harvest against the basket's crop_limit, for example 12/40.
		harvestText.text = user.harvest + "/" + user.basket.crop_limit;
		rabbit_count.text = Integer.toString(user.living_chara.size());
	}
}
