/*
 * Round button placed at a fixed top-left spot that opens the sell dialog in its limited variant.
 * It grows by 10% while pressed unless crop info is being shown, and a click plays a sound and
 * posts the dialog as a modal window.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.sell.SellDialog;

public class LimitedEventIcon extends SpriteButtonObject {

	final float BASE_SCALE = 1.35f;
	int[] area = new int[4];

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = 16 + 40;
		y = 277 + 40;
		w = 108;
		h = 87;
		scaleX = scale40(BASE_SCALE);
		scaleY = scale40(BASE_SCALE);
		key = "harvest51.png";
		// With w 108 and h 87, Java's truncating division gives {-54, -38, 108, 87}: -87 / 2 is
		// -43, plus 5.
		area[0] = -w / 2;
		area[1] = -h / 2 + 5;
		area[2] = w;
		area[3] = h;
	}

	@Override
	public int getTouchPriority() {
		// Returns 1 where the other icons in this package return 0.
		return 1;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		final RootObject ro = (RootObject) getRootObject();
		// While crop info is shown, the pressed state leaves the scale unchanged.
		if(ro.game.isShowCropInfo == false) {
			if(isSelected) {
				scaleX = scale40(BASE_SCALE * 1.1f);
				scaleY = scale40(BASE_SCALE * 1.1f);
			} else {
				scaleX = scale40(BASE_SCALE);
				scaleY = scale40(BASE_SCALE);
			}
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onClick() {
		final RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");

		// The dialog is stored on the game before it is posted. Its onAttach override advances the
		// tutorial only once the dialog is actually attached.
		ro.game.sellDialog = new SellDialog(true) {
			@Override
			public void onAttach() {
				super.onAttach();
				if(ro.userData.isTutorialEnabled) {
					ro.game.tutorial.nextAction(ro);
				}
			};
		};

		ModalLayer layer = new ModalLayer(100, ro.game.sellDialog);
		ro.game.windowQueue.postWindow(layer);
	}
}
