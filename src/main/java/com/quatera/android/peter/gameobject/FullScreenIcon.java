/*
 * Button that toggles the game's full-screen mode. refresh() flips the icon upside down while full
 * screen is on and enlarges it by 10% while it is pressed. CropInfoWindow also calls it after
 * changing the mode.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;

public class FullScreenIcon extends SpriteButtonObject {

	private boolean isSelected;
	private int area[] = new int[]{-32, -32, 64, 64};

	private final float BASE_SCALE_X = 1f;
	public final float BASE_SCALE_Y = 1f;

	@Override
	public void onAttach() {
		super.onAttach();

		this.key = "common_205.png";
		x = 400;
		y = 22;

		scaleX = scale40(BASE_SCALE_X);
		scaleY = scale40(BASE_SCALE_Y);
		refresh();
	}

	@Override
	public int getTouchPriority() {
		return 90;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		this.isSelected = isSelected;
		refresh();
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onClick() {
		RootObject ro = (RootObject) getRootObject();
		// Clicks are ignored while the tutorial is enabled.
		if (!ro.userData.isTutorialEnabled) {
			ro.soundManager.playSE("menuClose_Open.wav");
			ro.game.setFullScreenMode(ro, !ro.game.isFullScreen);
			refresh();
		}
	}

	public void refresh() {
		RootObject ro = (RootObject) getRootObject();
		// A negative y scale mirrors the icon vertically. In full screen and pressed, scaleY
		// becomes scale40(-1.1).
		int flip_y = 1;
		if (ro.game.isFullScreen) {
			flip_y = -1;
		}

		if (isSelected) {
			scaleX = scale40(BASE_SCALE_X * 1.1f);
			scaleY = scale40(flip_y * BASE_SCALE_Y * 1.1f);
		} else {
			scaleX = scale40(BASE_SCALE_X * 1.0f);
			scaleY = scale40(flip_y * BASE_SCALE_Y * 1.0f);
		}

	}
}
