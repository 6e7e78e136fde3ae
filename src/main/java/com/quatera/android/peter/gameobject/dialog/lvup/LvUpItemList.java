/*
 * Builds the horizontal row of LvUpItem tiles for the XpLv of the player's current level. Tiles
 * are added in this order: field unlock, jewel reward, basket, then up to ten crop and deco
 * unlocks. The running index i places each tile at i*280+140, so tiles sit 280 apart, and
 * afterwards the row width is set to i*280.
 */
package com.quatera.android.peter.gameobject.dialog.lvup;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.model.data.Basket;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.XpLv;

public class LvUpItemList extends DrawObject{
	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject)getRootObject();
		XpLv xplv = ro.dataHolders.xpLvHolder.findByLv(ro.userData.lv);
		int i = 0;
		// Only the first slot can hold the field-unlock tile, so it is placed at 140 directly.
		if (xplv.unlock_num_hatake > 0) {
			MarketSd msd = ro.dataHolders.marketSdHolder.findById(0);
			LvUpItem item = new LvUpItem(ro, xplv, msd, 1.25f);
			item.x = dialogI(140);
			item.y = dialogI(115f);
			this.addChild(item);
			i++;
		}
		if (xplv.jewel > 0) {
			LvUpItem item = new LvUpItem(ro, xplv, 3.0f);
			item.x = dialogI(i*280+140);
			item.y = dialogI(115f);
			this.addChild(item);
			i++;
		}
		if (xplv.unlock_basket > 0) {
			// The basket is looked up by unlocking_lv rather than by the player's level.
			Basket basket = ro.dataHolders.basketHolder.findByLv(xplv.unlocking_lv);
			LvUpItem item = new LvUpItem(ro, xplv, basket, 1.5f);
			item.x = dialogI(i*280+140);
			item.y = dialogI(115f);
			this.addChild(item);
			i++;
		}
		final int[] decos = new int[] {
				xplv.unlocking_crop1,
				xplv.unlocking_crop2,
				xplv.unlocking_crop3,
				xplv.unlocking_deco1,
				xplv.unlocking_deco2,
				xplv.unlocking_deco3,
				xplv.unlocking_deco4,
				xplv.unlocking_deco5,
				xplv.unlocking_deco6,
				xplv.unlocking_deco7,
		};
		for (int j = 0; j < decos.length; j++) {
			final int id = decos[j];
			if (id > 0) {
				float size = 1.9f;
				// The first three entries are crops and use the larger size, 1.9; the deco entries
				// use 1.4.
				if (j >= 3) {
					size = 1.4f;
				}
				MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);
				// Items with sell_flag 0 are skipped without taking a slot, so the tiles that
				// follow move left to fill the gap.
				if (msd.sell_flag != 0) {
					LvUpItem item = new LvUpItem(ro, xplv, msd, size);
					item.x = dialogI(i*280+140);
					item.y = dialogI(115f);
					this.addChild(item);
					i++;
				}
			}
		}
		// For example, 4 tiles give a width of dialogI(1120), which matches the last tile's right
		// edge at 3*280+140+140.
		this.w = dialogI(i * 280);
		Platform.debugLog("itemIndex:"+i);
	}
}
