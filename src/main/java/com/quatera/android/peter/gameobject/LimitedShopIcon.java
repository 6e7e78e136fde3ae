/*
 * Leaf button near the bottom of the screen that opens the limited shop dialog, with an extra
 * sprite drawn on top. While blinking is on, run swaps the leaf image every half second, and
 * setBlink(false) puts back the normal one. A click is ignored while the tutorial is enabled.
 * Otherwise the posted dialog hides the farm and icon layers and stops the farm for as long as it
 * is attached, and the click turns blinking off.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.limited.LimitedShopDialog;

public class LimitedShopIcon extends LeafIcon {

	/**
	 * Built in the constructor, so it already exists for onSelectedChanged and setBlink.
	 */
	SpriteObject sp;
	private boolean isBlink;
	long start_time;

	public LimitedShopIcon() {
		super();
		this.isBlink = false;
		sp = new SpriteObject();
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = 786;
		// Placed 53 units above the bottom edge of the game area.
		y = ro.game_height - 53;

		sp.x = 0;
		sp.y = 0;
		sp.scaleX = scale40(1.6f);
		sp.scaleY = scale40(1.6f);
		sp.key = "common_089.png";
		addChild(sp);
		// Blinking phase is measured from attach time; setBlink(true) does not reset it.
		start_time = System.currentTimeMillis();
	}

	@Override
	public void run() {
		super.run();
		if(isBlink) {
			long now = System.currentTimeMillis();
			// Example: 1300 ms after attach, 1300 % 1000 = 300 is under 500, so the normal image
			// is shown, and at 1700 ms the alternate one.
			if((now - start_time) % 1000L < 500) {
				key = "common_012.png";
			} else {
				key = "common_098.png";
			}
		}
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		// Leaf and overlay are both enlarged by 10% together, so the overlay keeps its size
		// relative to the leaf.
		if(isSelected) {
			scaleX = scale40(2f * 1.1f);
			scaleY = scale40(2f * 1.1f);

			sp.scaleX = scale40(1.6f * 1.1f);
			sp.scaleY = scale40(1.6f * 1.1f);
		} else {
			scaleX = scale40(2f);
			scaleY = scale40(2f);

			sp.scaleX = scale40(1.6f);
			sp.scaleY = scale40(1.6f);
		}
	}

	@Override
	public void onClick() {
		final RootObject ro = (RootObject) getRootObject();
		// Empty branch: clicks do nothing while the tutorial is enabled.
		if(ro.userData.isTutorialEnabled) {

		} else {
			ro.soundManager.playSE("menuClose_Open.wav");
			final LimitedShopDialog dialog = new LimitedShopDialog() {
				@Override
				public void onAttach() {
					super.onAttach();
					final DrawObject iconLayer = ro.game.iconLayer;
					final DrawObject farmLayer = ro.game.farmLayer;
					// These three changes are reversed in onDetach. The pair keeps the farm
					// stopped and hidden only while the shop dialog is on screen.
					ro.game.isFarmRunnable = false;
					farmLayer.isVisible = false;
					iconLayer.isVisible = false;
				};
				@Override
				public void onDetach() {
					super.onDetach();
					final DrawObject iconLayer = ro.game.iconLayer;
					final DrawObject farmLayer = ro.game.farmLayer;
					ro.game.isFarmRunnable = true;
					farmLayer.isVisible = true;
					iconLayer.isVisible = true;
				};
			};
			ModalLayer layer = new ModalLayer(100, dialog);
			ro.game.windowQueue.postWindow(layer);
			setBlink(false);
		}
	}


	@Override
	public int getTouchPriority() {
		return 0;
	}

	public void setBlink(boolean isBlink) {
		this.isBlink = isBlink;
		if(!isBlink) {
			// Turning blinking off resets the image at once, because run no longer touches key and
			// would otherwise leave the alternate frame showing.
			key = "common_012.png";
		}
	}
}
