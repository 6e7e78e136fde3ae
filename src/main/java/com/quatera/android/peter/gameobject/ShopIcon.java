/*
 * Places the shop button near the bottom edge and enlarges it while selected. A click, or a call
 * to open, wraps a ShopDialog in a ModalLayer and posts it to the game's window queue. The layer's
 * attach pauses the farm and hides the farm and icon layers, and the dialog's detach undoes this
 * and clears ro.game.shopDialog. During the tutorial the same step numbers both allow opening and
 * advance the tutorial once the dialog attaches.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;

public class ShopIcon extends LeafIcon {

	SpriteObject sp = new SpriteObject();

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject)getRootObject();
		x = 903;
		// Anchored to the bottom: y sits 53 above game_height, so it follows the screen height
		// while x stays fixed at 903.
		y = ro.game_height - 53;
		sp.x = 0;
		sp.y = 0;
		sp.scaleX = scale40(2f);
		sp.scaleY = scale40(2f);
		sp.key = "common_014.png";
		addChild(sp);
	}
	@Override
	public void onSelectedChanged(final boolean isSelected) {
		if(isSelected) {
			// Both the icon and its child sprite are set to 2.2 while selected and back to 2
			// otherwise.
			scaleX = scale40(2.2f);
			scaleY = scale40(2.2f);
			sp.scaleX = scale40(2.2f);
			sp.scaleY = scale40(2.2f);
		} else {
			scaleX = scale40(2f);
			scaleY = scale40(2f);
			sp.scaleX = scale40(2f);
			sp.scaleY = scale40(2f);
		}
	}

	@Override
	public void onClick() {
		open(false);
	}

	/** isCropTab opens the shop on its crops, as a tap on an empty field does. */
	public void open(boolean isCropTab) {
		final RootObject ro = (RootObject)getRootObject();
		// While the tutorial runs, opening is refused at every step except the four listed.
		if(ro.userData.isTutorialEnabled) {
			switch(ro.game.tutorial.progress) {
			case 2:
			case 12:
			case 22:
			case 54:
				break;
			default:
				return;
			}
		}
		ro.soundManager.playSE("menuClose_Open.wav");
		// Stored in the shared game field before the layer is built, because the ModalLayer
		// constructor reads it from there.
		ro.game.shopDialog = new ShopDialog(isCropTab) {
			@Override
			public void onAttach() {
				super.onAttach();
				if(ro.userData.isTutorialEnabled) {
					switch(ro.game.tutorial.progress) {
					case 2:
					case 12:
					case 22:
					case 54:
						ro.game.tutorial.nextAction(ro);
						break;
					}
				}
			}
			@Override
			public void onDetach() {
				super.onDetach();
				status.refresh();
				ro.game.shopDialog = null;
				// The icon layer stays hidden while isInstallation is set, but the farm layer is
				// shown again in either case.
				if(!ro.game.isInstallation) {
					ro.game.iconLayer.isVisible = true;
				}
				ro.game.isFarmRunnable = true;
				ro.game.farmLayer.isVisible = true;
			}
		};
		final ModalLayer layer = new ModalLayer(100, ro.game.shopDialog) {
			@Override
			public void onAttach() {
				super.onAttach();
				ro.game.isFarmRunnable = false;
				ro.game.farmLayer.isVisible = false;
				ro.game.iconLayer.isVisible = false;
			}
		};
		ro.game.windowQueue.postWindow(layer);
	}
	@Override
	public int getTouchPriority() {
		return 0;
	}
}
