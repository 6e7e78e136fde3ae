package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.MarketSdHolder;

import java.util.ArrayList;

/**
 * The items each shop tab lists, and their state for the player. Tab 0 lists the rows with a
 * mark (mark_id above 0); tabs 1 to 6 list the rows of that group_code. Only rows the shop sells
 * (sell_flag above 0) are listed, in the market table's row order.
 */
public class ShopItemManager {
	private final MarketSdHolder marketSdHolder;
	private ArrayList<ShopItem> items;

	public ShopItemManager(MarketSdHolder marketSdHolder) {
		this.marketSdHolder = marketSdHolder;
	}

	private ArrayList<ShopItem> items() {
		if (items == null) {
			items = new ArrayList<ShopItem>();
			for (MarketSd msd : marketSdHolder.findAll().values()) {
				if (msd.sell_flag > 0) {
					items.add(new ShopItem(msd));
				}
			}
		}
		return items;
	}

	/**
	 * Sets every item's state from the player's data:
	 * limited once the player owns purchase_limit of it (0 = no limit; land is owned once per
	 * expansion bought);
	 * enabled when not limited, the player's level reaches required_lv and, for a character's
	 * house (sd_type 8), that character (id - 1000) is the one moving in;
	 * new when enabled, unlocked at exactly the player's level and never bought.
	 */
	public void recalc(RootObject ro) {
		UserData user = ro.userData;
		for (ShopItem si : items()) {
			MarketSd msd = si.msd;
			si.isLimit = msd.purchase_limit > 0 && owned(user, msd) >= msd.purchase_limit;
			boolean unlocked = user.lv >= msd.required_lv;
			if (msd.sd_type == 8) {
				unlocked &= user.move_chara != null && user.move_chara.id == msd.id - 1000;
			}
			si.isEnabled = !si.isLimit && unlocked;
			si.isNew = si.isEnabled && msd.required_lv == user.lv && !user.buyFlag.contains(msd.id);
		}
	}

	private static int owned(UserData user, MarketSd msd) {
		if (msd.group_code != 6) {
			return user.getItemCount(msd.id);
		}
		int count = 0;
		for (Integer id : user.farmSize) {
			if (id.intValue() == msd.id.intValue()) {
				count++;
			}
		}
		return count;
	}

	public ArrayList<ShopItem> findTab(int tab) {
		ArrayList<ShopItem> result = new ArrayList<ShopItem>();
		for (ShopItem si : items()) {
			if (tab == 0 ? si.msd.mark_id > 0 : si.msd.group_code == tab) {
				result.add(si);
			}
		}
		return result;
	}
}
