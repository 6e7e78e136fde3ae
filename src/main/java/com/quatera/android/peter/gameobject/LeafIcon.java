/*
 * Abstract base for leaf-shaped buttons: on attach it sets the shared leaf image and a 2.0 scale,
 * and in dialog mode it passes the scale and touch rectangle through dialogF and dialogI.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;

public abstract class LeafIcon extends SpriteButtonObject {

	/**
	 * Offset and size of the touch rectangle around the icon's position, as 128 by 128 centred on
	 * it.
	 */
	int[] area = {-64, -64, 128, 128};
	private final boolean isDialog;

	public LeafIcon(boolean isDialog) {
		this.isDialog = isDialog;
	}

	public LeafIcon() {
		this(false);
	}

	@Override
	public void onAttach() {
		super.onAttach();
		scaleX = scale40(2.0f);
		scaleY = scale40(2.0f);
		key = "common_012.png";
		// The area array is changed in place, so every attach in dialog mode rescales the current
		// values again.
		if(isDialog) {
			scaleX = dialogF(scaleX);
			scaleY = dialogF(scaleY);
			area[0] = dialogI(area[0]);
			area[1] = dialogI(area[1]);
			area[2] = dialogI(area[2]);
			area[3] = dialogI(area[3]);
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}
}
