package com.quatera.android.peter.gameobject.dialog.limited.roulette;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.model.data.DecoSeries;

/**
 * The decorations of the roulette's series in deco_list order, one card every 320 units.
 */
public class LimitedRouletteList extends DrawObject {
	private final DecoSeries series;
	int old_from = -1;

	public LimitedRouletteList(DecoSeries series) {
		this.series = series;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		int i = 0;
		for (int id : series.deco_list) {
			LimitedRoulettelItem item = new LimitedRoulettelItem(this, ro.dataHolders.marketSdHolder.findById(id));
			item.x = dialogI(i * 320 + 160);
			item.y = dialogI(150);
			addChild(item);
			i++;
		}
		w = dialogI(i * 320);
	}

	/**
	 * Shows only the cards that can be on screen: the four from "from".
	 */
	public void setVisibleItem(int from) {
		if (from != old_from) {
			old_from = from;
			int i = 0;
			for (DrawObject obj : getChildAllSnapshot()) {
				obj.isVisible = i >= from && i < from + 4;
				i++;
			}
		}
	}
}
