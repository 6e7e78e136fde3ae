/*
 * Shows the current and the next basket inside a ModalLayer and lets the player buy the next one.
 * onAttach draws the frame, title and close button once, then refresh fills body from
 * userData.basket and nextBasket. The buy button runs upgrade, which either opens a message or
 * top-up dialog, or pays, saves, redraws the status window and calls refresh again, so after each
 * purchase the dialog shows the basket after the new one.
 */
package com.quatera.android.peter.gameobject.dialog.basket;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCoinDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Basket;

/**
 * Basket upgrade: the current basket, the next one of the Basket table (in required level order)
 * with its level and price, and a button that buys it into userData.basket.
 */
public class BasketDialog extends DrawObject implements DialogBack {
	/** Contents rebuilt by refresh after each upgrade. */
	private final DrawObject body = new DrawObject();

	/**
	 * Expects to sit directly inside a ModalLayer and removes that whole layer.
	 */
	private void closeDialog() {
		ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		SpriteObject bg = new SpriteObject();
		bg.key = "common_030.png";
		bg.scaleX = dialogF40(2.8f);
		bg.scaleY = dialogF40(2.4f);
		addChild(bg);

		TextObject title = new TextObject();
		title.align = 1;
		title.color = 0xFF000000;
		title.size = dialogF(32);
		title.y = dialogI(-230);
		title.text = ro.dataHolders.localizableStrings.getText("basket_text1");
		addChild(title);

		CloseButton close = new CloseButton(true);
		close.touchPriority = 151;
		close.x = dialogI(330);
		close.y = dialogI(-220);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		addChild(close);

		addChild(body);
		refresh();
	}

	/**
	 * The basket after the current one, or null when the current one is the largest.
	 */
	Basket nextBasket(RootObject ro) {
		boolean isCurrent = false;
		// Relies on findAll's values coming in required level order; the loop returns the entry
		// after the one whose id matches the current basket. If the current basket is the last
		// entry, or no entry matches its id, the result is null and refresh shows the
		// largest-basket text.
		for (Basket basket : ro.dataHolders.basketHolder.findAll().values()) {
			if (isCurrent) {
				return basket;
			}
			isCurrent = basket.id.intValue() == ro.userData.basket.id.intValue();
		}
		return null;
	}

	private void refresh() {
		final RootObject ro = (RootObject) getRootObject();
		// Clears the previous contents first, so repeated calls replace the texts and the buy
		// button instead of stacking them.
		body.clearChild();
		Basket now = ro.userData.basket;
		final Basket next = nextBasket(ro);

		SpriteObject icon = new SpriteObject();
		icon.key = "common_033.png";
		icon.scaleX = icon.scaleY = dialogF40(2.5f);
		icon.x = dialogI(-200);
		icon.y = dialogI(-20);
		body.addChild(icon);

		TextObject nowText = new TextObject();
		nowText.color = 0xFF000000;
		nowText.size = dialogF(24);
		nowText.x = dialogI(-80);
		nowText.y = dialogI(-150);
		nowText.text = ro.dataHolders.localizableStrings.getText("basket_text2", now.getName(ro), now.crop_limit);
		body.addChild(nowText);

		if (next == null) {
			TextObject maxText = new TextObject();
			maxText.color = 0xFF000000;
			maxText.size = dialogF(24);
			maxText.x = dialogI(-80);
			maxText.y = dialogI(-60);
			maxText.text = ro.dataHolders.localizableStrings.getText("basket_text5");
			body.addChild(maxText);
			// Nothing left to buy: no price and no buy button are added.
			return;
		}

		TextObject nextText = new TextObject();
		nextText.color = 0xFF000000;
		nextText.size = dialogF(24);
		nextText.x = dialogI(-80);
		nextText.y = dialogI(-80);
		nextText.text = ro.dataHolders.localizableStrings.getText("basket_text3", next.getName(ro), next.crop_limit);
		body.addChild(nextText);

		TextObject lvText = new TextObject();
		// Red while the player's level is below the requirement, for example lv 4 against
		// required_lv 5.
		lvText.color = ro.userData.lv < next.required_lv ? 0xFFFF0000 : 0xFF000000;
		lvText.size = dialogF(24);
		lvText.x = dialogI(-80);
		lvText.y = dialogI(-30);
		lvText.text = ro.dataHolders.localizableStrings.getText("basket_text4", next.required_lv);
		body.addChild(lvText);

		// Shown in candy when the basket has a candy price, else in coins, as in the level-up list.
		SpriteObject priceIcon = new SpriteObject();
		priceIcon.key = next.jewel > 0 ? "common_024.png" : "common_022.png";
		priceIcon.scaleX = priceIcon.scaleY = dialogF40(1.25f);
		priceIcon.x = dialogI(-60);
		priceIcon.y = dialogI(40);
		body.addChild(priceIcon);

		TextObject priceText = new TextObject();
		priceText.color = 0xFF000000;
		priceText.size = dialogF(26);
		priceText.x = dialogI(-30);
		priceText.y = dialogI(25);
		// Example: jewel 3 and cost 500 show "3" beside the candy icon; jewel 0 and cost 500 show
		// "500" beside the coin icon. upgrade still checks and deducts both fields.
		priceText.text = Integer.toString(next.jewel > 0 ? next.jewel : next.cost);
		body.addChild(priceText);

		CommonButton buy = new CommonButton(151, ro.dataHolders.localizableStrings.getText("button15_BUY"), new Runnable() {
			@Override
			public void run() {
				// next is captured when the button is built; refresh builds a new button after
				// each purchase, so the captured basket is always the one shown.
				upgrade(next);
			}
		}, true);
		buy.x = dialogI(100);
		buy.y = dialogI(150);
		body.addChild(buy);
	}

	/**
	 * Buys next: refused below its level, short coins or candy open the top-up dialogs, otherwise
	 * the price is paid and the basket replaced.
	 */
	void upgrade(Basket next) {
		final RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		// Checks run in this order, so a player short of both level and coins sees only the level
		// message, and one short of coins and candy sees only the coin dialog.
		if (ro.userData.lv < next.required_lv) {
			MessageDialog m = new MessageDialog(ro.dataHolders.localizableStrings.getText("n3title"),
					ro.dataHolders.localizableStrings.getText("n3content")) {
				@Override
				public void onOk() {
				}
			};
			m.show(ro);
		} else if (ro.userData.coin < next.cost) {
			ShortCoinDialog dialog = new ShortCoinDialog(ro) {
				@Override
				public void onJewelDialogDetach() {
					// Redraws the status window text from userData once the top-up dialog
					// detaches.
					ro.game.statusWindow.statusWindowText.refresh(ro.userData);
				}
			};
			dialog.show(ro);
		} else if (ro.userData.candy < next.jewel) {
			ShortCandyDialog dialog = new ShortCandyDialog(ro) {
				@Override
				public void onJewelDialogDetach() {
					ro.game.statusWindow.statusWindowText.refresh(ro.userData);
				}
			};
			dialog.show(ro);
		} else {
			// Both prices are taken, so a basket with cost 500 and jewel 0 removes 500 coins and
			// no candy.
			ro.userData.coin -= next.cost;
			ro.userData.candy -= next.jewel;
			ro.userData.basket = next;
			// The save is only requested here; the status window and this dialog are then redrawn
			// with the new balances and basket.
			ro.dataHolders.saveDataManager.requestSave();
			ro.game.statusWindow.statusWindowText.refresh(ro.userData);
			refresh();
		}
	}

	@Override
	public int onBack() {
		closeDialog();
		// Closes the same way as the close button.
		return 1;
	}
}
