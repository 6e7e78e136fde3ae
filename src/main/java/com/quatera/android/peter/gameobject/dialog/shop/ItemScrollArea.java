/*
 * A horizontal scroll container for ItemList. It converts the scroll offset into the index of the
 * first visible entry, saves the offset for the current shop tab, and hit-tests taps against each
 * entry's touch rectangle shifted by the scroll position.
 */
package com.quatera.android.peter.gameobject.dialog.shop;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.common.ScrollAreaH;

public class ItemScrollArea extends ScrollAreaH<ItemList>
{
	private final ShopDialog dialog;

	public ItemScrollArea(ShopDialog dialog, ItemList itemList) {
		super(itemList, 101);
		this.dialog = dialog;
	}

	@Override
	public void onAttach()
	{
		super.onAttach();
		scroll_start = 30;
	}

	@Override
	public void onPosition(int position)
	{
		final RootObject ro = (RootObject) getRootObject();
		// The position becomes more negative while scrolling; at -700 with DIALOG_SCALE 1, 700 /
		// 320 = 2.19 truncates to entry 2.
		int positionObject = (int) (-position / ro.DIALOG_SCALE / 320f);
		content.setVisibleItem(positionObject);
		// The offset is stored per tab, indexed by the current tab.
		ro.game.shop_tab_scroll[ro.game.shop_tab_index] = position;
	}

	@Override
	public void onClick(int eventX, int eventY)
	{
		// The tap is converted to local coordinates, and each rectangle is offset by the scroll
		// position and the entry's position; the first matching entry is selected.
		int result[] = ScreenUtil.toObjXY(this, eventX, eventY);
		int touchArea[] = new int[4];
		for(DrawObject ch : content.getChildAllSnapshot()) {
			if(ch instanceof Item) {
				Item item = (Item) ch;
				touchArea[0] = item.getTouchArea()[0] + getPosition() + item.x;
				touchArea[1] = item.getTouchArea()[1] + item.y;
				touchArea[2] = item.getTouchArea()[2];
				touchArea[3] = item.getTouchArea()[3];
				if(isArea(result, touchArea)) {
					dialog.onSelect(item);
					break;
				}
			}
		}
	}
}
