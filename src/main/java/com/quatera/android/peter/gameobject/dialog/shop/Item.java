/*
 * Builds and animates one shop entry. onAttach first decides whether the entry is enabled from the
 * tutorial step and warehouse stock, then assembles a sprite batch and text labels in
 * dialog-scaled coordinates, greying several parts when disabled. run advances the icon frames for
 * animated decorations and recomputes blink_alpha, which the sale sprite and its percentage text
 * read every frame to pulse. Text labels draw into textures borrowed from the owning dialog at
 * slot no % 5, so five slots are shared by all entries. onDetach frees the sale text texture, and
 * getTouchArea returns the rectangle fixed at the end of onAttach.
 */
package com.quatera.android.peter.gameobject.dialog.shop;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.gameobject.common.NewSprite;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.ShopItem;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.NumberUtil;
import com.quatera.android.peter.util.TextFormatter;

public class Item extends DrawObject implements ButtonInterface
{
	/**
	 * Kept as a field because run replaces its key each frame for animated decorations.
	 */
	SpriteObject icon = new SpriteObject();
	/**
	 * Seconds accumulated since the last frame change of an animated icon; index is the current
	 * position in the decoration's key list.
	 */
	private float time = 0;
	private int index = 0;
	public final ShopItem shopItem;
	public final MarketSd msd;
	StaticTextObject name = new StaticTextObject();
	StaticTextObject cost = new StaticTextObject();
	StaticTextObject note = new StaticTextObject();
	StaticTextObject crop = new StaticTextObject();
	StaticTextObject timeText = new StaticTextObject();
	StaticTextObject xp = new StaticTextObject();
	StaticTextObject lv = new StaticTextObject();
	StaticTextObject lv_bk = new StaticTextObject();
	/**
	 * Created only when a sale applies, so it stays null otherwise; onDetach relies on that null
	 * check.
	 */
	StaticTextObject offText;
	/**
	 * Touch rectangle set in onAttach: two offsets relative to the item, followed by two sizes,
	 * all in dialog units.
	 */
	private int area[];
	private final ShopDialog dialog;
	private final int no;
	long baseTime;
	/**
	 * Timestamp of the previous run, first set at the end of onAttach so the first frame's elapsed
	 * time starts near zero.
	 */
	long old_time;
	/**
	 * Pulse factor from run, ranging from 1.2 to 1.8.
	 */
	float blink_alpha;
	private final Sale sale;
	/**
	 * no selects the shared dialog texture slot as no % 5; sale is null when no sale covers this
	 * item.
	 */
	Item(ShopDialog dialog, int no, ShopItem shopItem, Sale sale)
	{
		this.no = no;
		this.shopItem = shopItem;
		this.msd = shopItem.msd;
		this.dialog = dialog;
		this.sale = sale;
	}
	@Override
	public void onAttach()
	{
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		// During the tutorial every entry starts disabled, and only the id matching the current
		// progress step is re-enabled; for example, progress 12 enables only id 0, and other steps
		// leave all entries disabled.
		if(ro.userData.isTutorialEnabled) {
			shopItem.isEnabled = false;
			switch(ro.game.tutorial.progress) {
			case 2:
				if(msd.id == 1005) {
					shopItem.isEnabled = true;
				}
				break;
			case 12:
				if(msd.id == 0) {
					shopItem.isEnabled = true;
				}
				break;
			case 22:
				if(msd.id == 1) {
					shopItem.isEnabled = true;
				}
				break;
			case 54:
				if(msd.id == 1006) {
					shopItem.isEnabled = true;
				}
				break;
			}
		}
		// Warehouse stock enables the entry regardless of any earlier false, so the stock count is
		// shown instead of a price.
		final int wareCount = ro.userData.getWarehourse(msd.id);
		if(wareCount > 0) {
			shopItem.isEnabled = true;
		}
		BatchSpriteObject batch = new BatchSpriteObject();
		addChild(batch);
		SpriteObject bg = new SpriteObject();
		bg.key = "common_032.png";
		bg.scaleX = dialogF40(2);
		bg.scaleY = dialogF40(2);
		if(!shopItem.isEnabled) bg.color = 0xffAAAAAA;
		batch.drawSprites.add(bg);
		icon.key = msd.getDefaultImageKey();
		// The icon scale is capped so its longer side is at most 200: a 250x150 texture at 1.1
		// would be 275 wide, so the scale becomes 200/250 = 0.8, while a 100x100 texture at 1.5
		// keeps 1.5.
		float scale = 1.1f;
		if(msd.size == 11 || msd.group_code == 1) {
			scale = 1.5f;
		}
		final Texture tex = ro.textureManager.findTexture(icon.key);
		// A missing texture is only logged; its size is treated as 0, so the scale is left
		// unchanged.
		if(tex == null) {
			Platform.debugLog("not found texture:" + msd.getDefaultImageKey() + "/" + msd.name_ja);
		}
		final int tex_w = tex != null ? tex.w : 0;
		final int tex_h = tex != null ? tex.h : 0;
		if(tex_w > tex_h) {
			if(tex_w * scale > 200) {
				scale = 200 / (float) tex_w;
			}
		} else {
			if(tex_h * scale > 200) {
				scale = 200 / (float) tex_h;
			}
		}
		icon.scaleX = icon.scaleY = dialogF(scale);
		icon.y = dialogI(30);
		if(!shopItem.isEnabled) icon.color = 0xffAAAAAA;
		batch.drawSprites.add(icon);

		SpriteObject costIcon = new SpriteObject();
		costIcon.y = dialogI(-40);
		// The displayed number is the stock count if there is any, else the jewel price, else the
		// coin cost; sale prices pass sale_percentage / 10 with integer division, so 255 becomes
		// 25.
		final int num;
		if(wareCount > 0) {
			costIcon.scaleX = dialogF40(0.9f);
			costIcon.scaleY = dialogF40(0.9f);
			costIcon.x = dialogI(-40);
			costIcon.key = "common_207.png";
			shopItem.isEnabled = true;
			num = wareCount;
		} else if(msd.jewel > 0) {
			costIcon.scaleX = dialogF40(1);
			costIcon.scaleY = dialogF40(1);
			costIcon.x = dialogI(-35);
			costIcon.key = "common_024.png";
			num = sale != null ? NumberUtil.getPrice(msd.jewel, sale.sale_percentage / 10) : msd.jewel;
		} else {
			costIcon.key = "common_022.png";
			costIcon.x = dialogI(-40);
			costIcon.scaleX = dialogF40(1.25f);
			costIcon.scaleY = dialogF40(1.25f);
			num = sale != null ? NumberUtil.getPrice(msd.cost, sale.sale_percentage / 10) : msd.cost;
		}
		if(!shopItem.isEnabled) costIcon.color = 0xffAAAAAA;
		batch.drawSprites.add(costIcon);
		// Entries 0 and 5 share the same texture; ItemList.setVisibleItem marks these labels for
		// repaint when a slot changes owner.
		cost.tex = dialog.costTextures[no % 5];
		cost.text = Integer.toString(num);
		cost.color = 0xff000000;
		cost.size = 20;
		cost.scale = dialogF(1.3f);
		cost.x = dialogI(-10);
		cost.y = dialogI(-55);
		addChild(cost);
		name.tex = dialog.nameTextures[no % 5];
		name.text = msd.getName(ro);
		name.color = 0xff000000;
		name.size = 20;
		name.scale = dialogF(1.1f);
		name.y = dialogI(-118);
		name.align = 1;
		name.width = dialogI(285);
		addChild(name);
		// The time, crop and xp lines appear only for items with sd_type above 0 and a positive
		// value to show.
		if(msd.sd_type > 0 && msd.seconds > 0) {
			// 時間
			timeText.tex = dialog.timeTextures[no % 5];
			timeText.text = TextFormatter.getTimeLeftText(ro, msd.seconds, true);
			timeText.color = 0xff000000;
			timeText.size = 16;
			timeText.scale = dialogF(1.3f);
			timeText.x = dialogI(-114);
			timeText.y = dialogI(120);
			addChild(timeText);
		}
		if(msd.sd_type > 0 && msd.price > 0) {
			{
				SpriteObject sp = new SpriteObject();
				sp.x = dialogI(-25);
				sp.y = dialogI(130);
				sp.scaleX = dialogF40(0.5f);
				sp.scaleY = dialogF40(0.5f);
				sp.key = "common_025.png";
				if(!shopItem.isEnabled) sp.color = 0xffAAAAAA;
				batch.drawSprites.add(sp);
			}
			crop.tex = dialog.cropTextures[no % 5];
			crop.text = "+" + msd.price;
			crop.color = 0xff000000;
			crop.size = 16;
			crop.scale = dialogF(1.3f);
			crop.x = dialogI(12);
			crop.y = dialogI(120);
			crop.align = 1;
			addChild(crop);
		}
		if(msd.sd_type > 0 && msd.xp > 0) {
			{
				SpriteObject sp = new SpriteObject();
				sp.x = dialogI(60);
				sp.y = dialogI(135);
				sp.scaleX = dialogF40(1.5f);
				sp.scaleY = dialogF40(1.5f);
				sp.key = "common_049.png";
				batch.drawSprites.add(sp);
			}
			xp.tex = dialog.xpTextures[no % 5];
			xp.text = "+" + msd.xp;
			xp.color = 0xff000000;
			xp.size = 16;
			xp.scale = dialogF(1.3f);
			xp.x = dialogI(100);
			xp.y = dialogI(120);
			xp.align = 1;
			addChild(xp);
		}
		// The description label is added only when the text is non-empty.
		if(msd.getDesc(ro).length() > 0) {
			note.tex = dialog.noteTextures[no % 5];
			note.text = msd.getDesc(ro);
			note.color = 0xff000000;
			note.size = 18;
			note.scale = dialogF(1);
			note.y = dialogI(110);
			note.align = 1;
			note.width = dialogI(280);
			addChild(note);
		}
		if(shopItem.isNew) {
			NewSprite ns = new NewSprite();
			ns.x = dialogI(90);
			ns.y = dialogI(90);
			ns.scaleX = ns.scaleY = dialogF40(1.8f);
			addChild(ns);
		}
		// A disabled entry gets an overlay message: the limit text, else the lock title for
		// sd_type 8, else the required level. Each message is drawn twice, with a black copy
		// offset by (3,3) under a white copy at (0,0), giving a shadow.
		if(!shopItem.isEnabled) {
			if(shopItem.isLimit) {
				String text = ro.dataHolders.localizableStrings.getText("sh1text1");
				StaticTextObject to = new StaticTextObject();
				to.tex = dialog.limit_bk;
				to.text = text;
				to.color = 0xff000000;
				to.size = 20;
				to.scale = 1.1f;
				to.x = dialogI(3);
				to.y = dialogI(3);
				to.align = 1;
				addChild(to);
				{
					StaticTextObject to1 = new StaticTextObject();
					to1.tex = dialog.limit;
					to1.text = text;
					to1.color = 0xffFFFFFF;
					to1.size = 20;
					to1.scale = 1.1f;
					to1.x = dialogI(0);
					to1.y = dialogI(0);
					to1.align = 1;
					addChild(to1);
				}
			} else {
				if(msd.sd_type == 8) {
					String text = ro.dataHolders.localizableStrings.getText("n3title");
					StaticTextObject to = new StaticTextObject();
					to.tex = dialog.lock_bk;
					to.text = text;
					to.color = 0xff000000;
					to.size = 20;
					to.scale = 1.1f;
					to.x = dialogI(3);
					to.y = dialogI(3);
					to.align = 1;
					addChild(to);
					{
						StaticTextObject to1 = new StaticTextObject();
						to1.tex = dialog.lock;
						to1.text = text;
						to1.color = 0xffFFFFFF;
						to1.size = 20;
						to1.scale = 1.1f;
						to1.x = dialogI(0);
						to1.y = dialogI(0);
						to1.align = 1;
						addChild(to1);
					}
				} else {
					String text = ro.dataHolders.localizableStrings.getText("sh1text2", msd.required_lv);
					lv.tex = dialog.lvTextures_bk[no % 5];
					lv.text = text;
					lv.color = 0xff000000;
					lv.size = 20;
					lv.scale = 1.1f;
					lv.x = dialogI(3);
					lv.y = dialogI(3);
					lv.align = 1;
					addChild(lv);
					lv_bk.tex = dialog.lvTextures[no % 5];
					lv_bk.text = text;
					lv_bk.color = 0xffFFFFFF;
					lv_bk.size = 20;
					lv_bk.scale = 1.1f;
					lv_bk.x = dialogI(0);
					lv_bk.y = dialogI(0);
					lv_bk.align = 1;
					addChild(lv_bk);
				}
			}
		}

		// Sale
		if(sale != null) {
			// Rescaled every frame from blink_alpha, so the sale sprite pulses between
			// dialogF40(1.2) and dialogF40(1.8).
			SpriteObject saleSprite = new SpriteObject() {
				@Override
				public void run()
				{
					super.run();
					scaleX = scaleY = dialogF40(blink_alpha);
				}
			};
			saleSprite.key = "common_064.png";
			saleSprite.x = dialogI(110);
			saleSprite.y = dialogI(75);
			saleSprite.scaleX = saleSprite.scaleY = dialogF40(2);
			this.addChild(saleSprite);
			// Scale follows blink_alpha, and the position is recomputed from that scale. The x and
			// y set below are overwritten on the first run.
			offText = new StaticTextObject() {
				@Override
				public void run()
				{
					super.run();
					this.scale = dialogF(0.8f * blink_alpha);
					offText.x = dialogI(-10 * this.scale);
					offText.y = dialogI(-20 * this.scale);
				}
			};
			// The texture is created per item id and released in onDetach.
			offText.tex = ro.textureManager.createTexture("item-offtext-" + msd.id, 64, 64);
			offText.align = 1;
			offText.color = 0xff000000;
			offText.text = (sale.sale_percentage / 10) + "%\\noff";
			offText.x = dialogI(-20);
			offText.y = dialogI(-40);
			offText.angle = 335;
			offText.size = 20;
			offText.scale = dialogF(1f);
			offText.width = 200;
			saleSprite.addChild(offText);
		}

		// Width and height are 280, and the offsets -140 and -120 place the rectangle around the
		// item's origin.
		area = new int[] { dialogI(-140), dialogI(-120), dialogI(280), dialogI(280) };
		old_time = System.currentTimeMillis();
	}

	@Override
	public void run()
	{
		super.run();
		final long now = System.currentTimeMillis();
		RootObject ro = (RootObject) getRootObject();
		// For sd_type 4 or 5, elapsed seconds are accumulated, and each full deco.speed advances
		// one frame, wrapping to 0. With speed 0.1 and 0.25 s elapsed, two frames advance and 0.05
		// carries over. The key is set before advancing, so the new frame shows on the next run.
		if(msd.sd_type == 4 || msd.sd_type == 5) {// アニメーり
			AnimationDecoManager.AnimationDecoInfo deco = ro.animationDecoManager.animationDecos.get(msd.thmb_file);
			icon.key = deco.keys[index];
			time += (now - old_time) / 1000f;
			while(time >= deco.speed) {
				time -= deco.speed;
				index++;
				if(index >= deco.keys.length) {
					index = 0;
				}
			}
			old_time = now;
		}
		{
			// The position in a 2000 ms cycle maps to 0–359 degrees; cos × 0.3 + 1.5 gives 1.8 at
			// 0 ms and 1.2 at 1000 ms.
			final long ms = (now - baseTime) % 2000;
			final long angle = (ms * 360) / 2000;
			blink_alpha = ((float) Math.cos(Math.toRadians(angle))) * 3f / 10f + 1.5f;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Only sale entries own a texture here, so other entries skip the release.
		if(offText != null) {
			offText.tex.texFile.freeMemory();
		}
	}

	@Override
	public int[] getTouchArea()
	{
		return area;
	}

	/**
	 * Taps are resolved in ItemScrollArea.onClick, which calls dialog.onSelect directly.
	 */
	@Override
	public void onClick()
	{

	}

	@Override
	public void onSelectedChanged(boolean value)
	{

	}
}
