/*
 * Flipped leaf button at the bottom-left, with a sprite on top, that opens the sell dialog as a
 * modal window. During the tutorial it reacts only at step 42. In debug mode with crop fill on, a
 * click first raises the harvest to the basket limit.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.sell.SellDialog;
import com.quatera.android.peter.model.UserData;

public class SellIcon extends LeafIcon {

	SpriteObject sp;

	public SellIcon() {
		super();
		sp = new SpriteObject();
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = 60;
		y = ro.game_height - 53;
		// The leaf is mirrored; the overlay sprite is a separate child with its own scale.
		isFlip = true;

		sp.x = 5;
		sp.y = 2;
		sp.scaleX = scale40(2.0f);
		sp.scaleY = scale40(2.0f);
		sp.key = "common_056.png";
		addChild(sp);
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		// Leaf and overlay both grow by 10% while pressed.
		if(isSelected) {
			scaleX = scale40(2f * 1.1f);
			scaleY = scale40(2f * 1.1f);
			sp.scaleX = scale40(2.0f * 1.1f);
			sp.scaleY = scale40(2.0f * 1.1f);
		} else {
			scaleX = scale40(2f);
			scaleY = scale40(2f);
			sp.scaleX = scale40(2.0f);
			sp.scaleY = scale40(2.0f);
		}
	}

	@Override
	public void onClick() {
		final RootObject ro = (RootObject) getRootObject();
		if(ro.userData.isTutorialEnabled) {
			// Only tutorial step 42 lets the click through; any other step returns without effect.
			switch (ro.game.tutorial.progress) {
			case 42:
				break;
			default:
				return;
			}
		}

		/**
		 * デバッグ用 穀物が足りないときはくれる !!!
		 */
		{
			UserData user = ro.userData;
			if(user.isDebugMode()) {
				if(user.isCropFill) {
					int limit = user.basket.crop_limit;
					// Only raises the harvest: with limit 100, a harvest of 40 becomes 100, while
					// 120 stays 120. The status text is refreshed only when the window exists.
					if(user.harvest < limit) {
						user.harvest = limit;
						if(ro.game.statusWindow != null) {
							ro.game.statusWindow.statusWindowText.refresh(user);
						}
					}
				}
			}
		}

		ro.soundManager.playSE("menuClose_Open.wav");

		// Stored on the game before posting; the override advances the tutorial once the dialog is
		// attached.
		ro.game.sellDialog = new SellDialog() {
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

	@Override
	public int getTouchPriority() {
		return 0;
	}
}
