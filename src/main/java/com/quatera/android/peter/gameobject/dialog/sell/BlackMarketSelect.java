/*
 * Shows the offer window for the dialog's chosen item: its name, its sprite, the list cost above
 * the discounted cost, and buy and cancel buttons. Buying checks the user's coins against the
 * discounted cost; with too few it opens a coin shortage dialog and stays open, otherwise it calls
 * onBuy and then closes, while cancel calls onCancel and closes.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.dialog.common.ShortCoinDialog;

public abstract class BlackMarketSelect extends SpriteObject {

	/**
	 * Copied from parent.targetCost at construction, so the parent must have run onAttach before
	 * this window is built.
	 */
	private final int cost;

	public BlackMarketSelect(final BlackMarketDialog parent) {
		this.parent = parent;
		cost = parent.targetCost;
	}

	private BlackMarketDialog parent;

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = 480;
		y = ro.game_height / 2;
		scaleX = scaleY = ro.TEXTURE_SCALE40 * 1.4f;
		key = "window.png";

		final TextObject name = new TextObject();
		name.y = -170;
		name.text = parent.targetDeco.getName(ro);
		name.size = 20;
		name.align = 1;
		name.color = 0xFF000000;
		addChild(name);

		final SpriteObject image = new SpriteObject();
		image.x = -130;
		image.y = -30;
		image.scaleY = image.scaleX = 1;
		image.key = parent.targetDeco.anime1_file;
		addChild(image);

		final CommonButton buy = new CommonButton(161, ro.dataHolders.localizableStrings.getText("button15_BUY"), new Runnable() {
			@Override
			public void run() {
				// Coins equal to the cost are enough; with a cost of 187, 186 coins open the
				// shortage dialog.
				if (ro.userData.coin < cost) {
					final ShortCoinDialog coinDialog = new ShortCoinDialog(ro) {
						@Override
						public void onJewelDialogDetach() {
							// When ShortCoinDialog calls onJewelDialogDetach, the parent dialog's
							// status display is refreshed.
							BlackMarketSelect.this.parent.status.refresh();
						}
					};
					coinDialog.show(ro);
				} else {
					// onBuy runs before closeWindow, so whatever it adds to the dialog is in place
					// before this layer is removed.
					onBuy();
					closeWindow();
				}
			}
		}) {
			{
				x = -130;
				y = 130;
			}
		};

		final CommonButton cancel = new CommonButton(161, ro.dataHolders.localizableStrings.getText("button2_CANCEL"), new Runnable() {
			@Override
			public void run() {
				onCancel();
				closeWindow();
			}
		}) {
			{
				x = 130;
				y = 130;
			}
		};

		final SpriteObject coin1 = new SpriteObject();
		coin1.key = "common_022.png";
		coin1.x = 50;
		coin1.y = -80;
		coin1.scaleX = coin1.scaleY = ro.TEXTURE_SCALE40 * 1.0f;
		addChild(coin1);

		final TextObject before = new TextObject();
		before.x = 90;
		before.y = -87;
		before.text = Integer.toString(parent.targetDeco.cost);
		before.size = 20;
		before.align = 0;
		before.color = 0xFF000000;
		addChild(before);

		final SpriteObject coin2 = new SpriteObject();
		coin2.key = "common_022.png";
		coin2.x = 50;
		coin2.y = 10;
		coin2.scaleX = coin2.scaleY = ro.TEXTURE_SCALE40 * 1.3f;
		addChild(coin2);

		final TextObject after = new TextObject();
		after.x = 90;
		after.y = -3;
		// The larger lower figure is the discounted price, with the arrow between the two amounts.
		after.text = Integer.toString(parent.targetCost);
		after.size = 26;
		after.align = 0;
		after.color = 0xFF000000;
		addChild(after);

		final TextObject arrow = new TextObject();
		arrow.x = 100;
		arrow.y = -40;
		arrow.text = "↓";
		arrow.size = 20;
		arrow.align = 1;
		arrow.color = 0xFF000000;
		addChild(arrow);

		addChild(buy);
		addChild(cancel);
	}

	public abstract void onBuy();

	public abstract void onCancel();

	public void closeWindow() {
		// Removes the wrapping layer from its parent, taking this window with it.
		getParentObject().getParentObject().removeChild(getParentObject());
	}
}
