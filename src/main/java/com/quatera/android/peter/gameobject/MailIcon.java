/*
 * Mail button at a fixed top-left spot that starts hidden and, outside the tutorial, opens the
 * mail dialog as a modal window when clicked. Its scale is set directly rather than through
 * scale40.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MailDialog;

public class MailIcon extends SpriteButtonObject {
	/**
	 * Touch rectangle as offset and size, 104 by 88, centred on the icon.
	 */
	int[] area = {-52, -44, 104, 88};

	@Override
	public void onAttach() {
		super.onAttach();

		scaleX = 1.7f;
		scaleY = 1.7f;
		x = 16 + 40;
		y = 277 + 40;
		key = "common_078.png";
		// Starts hidden; this class never sets isVisible back to true.
		isVisible = false;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		if(isSelected) {
			scaleX = 1.7f * 1.1f;
			scaleY = 1.7f * 1.1f;
		} else {
			scaleX = 1.7f;
			scaleY = 1.7f;
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onClick() {
		final RootObject ro = (RootObject) getRootObject();
		if(ro.userData.isTutorialEnabled) {
		} else {
			final ModalLayer layer = new ModalLayer(100, new MailDialog());
			ro.game.windowQueue.postWindow(layer);
		}
	}

	@Override
	public int getTouchPriority() {
		return 0;
	}
}
