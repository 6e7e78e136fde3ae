/*
 * Maps a horizontal scroll offset in the limited roulette dialog to the index of the visible item.
 * After attaching, it sets scroll_start and resets the position to 0; each later position change
 * is divided by the dialog scale and a 320-unit item pitch, and the result is forwarded to the
 * item list.
 */
package com.quatera.android.peter.gameobject.dialog.limited.roulette;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.ScrollAreaH;

public class LimitedRouletteScrollArea extends ScrollAreaH<LimitedRouletteList> {
	private final LimitedRouletteDialog dialog;

	public LimitedRouletteScrollArea(LimitedRouletteDialog dialog, LimitedRouletteList itemList) {
		super(itemList, 151);
		this.dialog = dialog;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		scroll_start = 30;
		setPosition(0);
	}

	@Override
	public void onPosition(int position) {
		RootObject ro = (RootObject) getRootObject();
		// The offset is negated and divided by DIALOG_SCALE and then by 320, and the cast
		// truncates toward zero. For example, a position of -700 at scale 1 gives 2.1875, which
		// becomes item 2.
		int positionObject = (int) (-position / ro.DIALOG_SCALE / 320f);
		content.setVisibleItem(positionObject);
	}

	@Override
	public void onClick(int eventX, int eventY) {
	}
}
