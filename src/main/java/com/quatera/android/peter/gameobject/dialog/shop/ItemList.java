/*
 * Lays out a horizontal row of shop entries for one tab, 320 dialog units apart, and controls
 * which five are visible. onAttach keeps the active sale only when its sale_type is 2, then
 * refreshItems rebuilds the children from the tab list and gives the sale to items whose id
 * matches one of its three ids. setVisibleItem shows a window of five entries and repaints labels
 * whose shared texture slot has passed to another entry.
 */
package com.quatera.android.peter.gameobject.dialog.shop;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.model.ShopItem;
import com.quatera.android.peter.model.data.Sale;

public class ItemList extends DrawObject
{
	Sale sale;
	/**
	 * -1 makes the next setVisibleItem call run even for index 0.
	 */
	int old_from = -1;
	public int group_code = 1;
	/**
	 * Records which entry currently owns each of the five shared texture slots.
	 */
	Item old_items[] = new Item[5];
	private final ShopDialog dialog;

	public ItemList(ShopDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onAttach()
	{
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		sale = ro.dataHolders.saleManager.getActiveSale();
		if(sale != null && sale.sale_type != 2) {
			sale = null;
		}
		refreshItems(group_code);
	}

	public void refreshItems(int group_code)
	{
		int i = 0;
		RootObject ro = (RootObject) getRootObject();
		// Enabled and new states are recalculated before the tab list is read.
		ro.dataHolders.shopItemManager.recalc(ro);
		clearChild();
		for(ShopItem si : ro.dataHolders.shopItemManager.findTab(group_code)) {
			Sale useSale = null;
			if(sale != null) {
				if(sale.sale_id1 == si.msd.id || sale.sale_id2 == si.msd.id
						|| sale.sale_id3 == si.msd.id) {
					useSale = sale;
				}
			}
			Item item = new Item(dialog, i, si, useSale);
			// Entry i is centred at i × 320 + 160, so entry 2 sits at 800, and the total width
			// becomes count × 320.
			item.x = dialogI(i * 320 + 160);
			item.y = dialogI(170);
			addChild(item);
			i++;
		}
		// The cache is reset so that visibility is reapplied to the new children.
		old_from = -1;
		w = dialogI(i * 320);
	}

	public void setVisibleItem(int from)
	{
		if(old_from == from) return;
		old_from = from;
		int i = 0;
		for(DrawObject obj : getChildAllSnapshot()) {
			if(obj instanceof Item) {
				Item item = (Item) obj;
				if(i >= from && i < from + 5) {
					item.isVisible = true;
					// Entry 5 replacing entry 0 in slot 0 must redraw its labels into the shared
					// textures.
					if(old_items[i % 5] != item) {
						old_items[i % 5] = item;
						item.name.isRepaint = true;
						item.cost.isRepaint = true;
						item.note.isRepaint = true;
						item.timeText.isRepaint = true;
						item.xp.isRepaint = true;
						item.crop.isRepaint = true;
						item.lv.isRepaint = true;
						item.lv_bk.isRepaint = true;
					}
				} else {
					item.isVisible = false;
				}
			}
			// i counts every child, not only Item instances.
			i++;
		}
	}
}
