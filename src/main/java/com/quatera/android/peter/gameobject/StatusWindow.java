/*
 * Shows the player status panel as a touchable button whose StatusWindowText child holds the
 * figures. Clicking it opens MenuDialog in a ModalLayer unless the tutorial is on or crop info is
 * being shown.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MenuDialog;

/**
 * プレイヤー情報ウィンドウ
 */
public class StatusWindow extends SpriteButtonObject {

	public StatusWindowText statusWindowText;

	int w = 322;
	int h = 180;
	int[] area = new int[4];

	public StatusWindow() {
		statusWindowText = new StatusWindowText();
	}

	@Override
	public void onAttach() {
		super.onAttach();
		// Centres the 322×180 panel at (163, 92), so with the touch area below its top-left corner
		// lands at (2, 2).
		x = w / 2 + 2;
		y = h / 2 + 2;
		scaleX = scale40(2);
		scaleY = scale40(2);
		key = "common_027.png";
		// The touch area becomes {-161, -90, 322, 180}, relative to the centre, and getTouchArea
		// returns all zeros until attach fills it.
		area[0] = -w / 2;
		area[1] = -h / 2;
		area[2] = w;
		area[3] = h;
		alpha = 0.90f;
		addChild(statusWindowText);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Platform.debugLog("statuswindow-detach");
	}

	@Override
	public void onSelectedChanged(final boolean isSelected) {
		final RootObject ro = (RootObject)getRootObject();
		// While crop info is shown, selection leaves the scale unchanged, matching onClick, which
		// then does nothing.
		if(!ro.game.isShowCropInfo) {
			if(isSelected) {
				scaleX = scale40(2.08f);
				scaleY = scale40(2.08f);
			} else {
				scaleX = scale40(2);
				scaleY = scale40(2);
			}
		}
	}
	@Override
	public int[] getTouchArea() {
		return area;
	}
	@Override
	public void onClick() {
		final RootObject ro = (RootObject)getRootObject();
		if(!ro.userData.isTutorialEnabled &&
				!ro.game.isShowCropInfo) {
			ro.soundManager.playSE("menuClose_Open.wav");
			final ModalLayer layer = new ModalLayer(100, new MenuDialog());
			ro.game.windowQueue.postWindow(layer);
		}
	}
	@Override
	public int getTouchPriority() {
		return 0;
	}

}
