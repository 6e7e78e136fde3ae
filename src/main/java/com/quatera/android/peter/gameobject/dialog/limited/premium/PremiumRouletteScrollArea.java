/*
 * Horizontal scroll area for the premium roulette list. After setting scroll_start and resetting
 * to position 0, it turns each scroll position into an item index for the list.
 */
package com.quatera.android.peter.gameobject.dialog.limited.premium;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.ScrollAreaH;

public class PremiumRouletteScrollArea extends ScrollAreaH<PremiumRouletteList> {
	private final PremiumRouletteDialog dialog;

	public PremiumRouletteScrollArea(PremiumRouletteDialog dialog, PremiumRouletteList scrollDrawObjectGroup) {
		super(scrollDrawObjectGroup, 151);
		this.dialog = dialog;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		scroll_start = 30;
		setPosition(0);
	}

	@Override
	public void onPosition(int pos) {
		RootObject ro = (RootObject)getRootObject();
		// Undoes the dialog scale, then divides by 320 per item; for example, pos -700 at scale 1
		// gives 700 / 320 = index 2.
		int index = (int)((-pos/ro.DIALOG_SCALE)/320);
		content.setVisibleItem(index);
	}

	@Override
	public void onClick(int x, int y) {

	}
}
