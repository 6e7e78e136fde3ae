package com.quatera.android.peter.model;

import com.quatera.android.peter.model.data.MarketSd;

/**
 * One item of a shop tab with its state for the player, as ShopItemManager.recalc last set it.
 */
public class ShopItem {
	public final MarketSd msd;
	/** 購入可能 */public boolean isEnabled;
	/** 購入上限に達した */public boolean isLimit;
	/** 新しく買えるようになった */public boolean isNew;

	public ShopItem(MarketSd msd) {
		this.msd = msd;
	}
}
