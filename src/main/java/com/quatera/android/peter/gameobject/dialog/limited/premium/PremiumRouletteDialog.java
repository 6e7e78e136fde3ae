/*
 * Shows one premium roulette: the series title, a live countdown to the roulette's end, a
 * scrolling strip of the series decorations, and two play buttons. The buttons are for one spin at
 * price1 and five spins at price5. Every control listens at 151, one above the 150 layer the shop
 * opens this dialog on. A play first compares the user's candy with the price. Only when there is
 * enough candy does it stack the result dialog on a 180 layer, and the status window is refreshed
 * once that result is detached.
 */
package com.quatera.android.peter.gameobject.dialog.limited.premium;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.limited.LimitedShopDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.DecoSeries;
import com.quatera.android.peter.model.data.PremiumRoulette;
import com.quatera.android.peter.util.TextFormatter;

/**
 * The premium roulette: the decorations of its series and two plays, one spin or five, for the
 * candy the roulette names. A play opens PremiumRouletteResultDialog, which takes the candy and
 * spins.
 */
public class PremiumRouletteDialog extends SpriteObject implements DialogBack {
	/**
	 * This is kept only to hand on to PremiumRouletteResultDialog; this dialog itself never calls
	 * it.
	 */
	private final LimitedShopDialog shopDialog;
	public final DecoSeries currentSeries;
	public final PremiumRoulette premiumRoulette;

	public PremiumRouletteDialog(LimitedShopDialog shopDialog, DecoSeries currentSeries, PremiumRoulette premiumRoulette) {
		this.shopDialog = shopDialog;
		this.currentSeries = currentSeries;
		this.premiumRoulette = premiumRoulette;
	}

	/**
	 * This removes the enclosing layer from its parent, and this dialog with it, while the shop
	 * beneath stays.
	 */
	private void closeDialog() {
		DrawObject layer = getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		key = "PK_031.png";
		scaleX = scaleY = dialogF40(2.0f);
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		TextObject title = new TextObject();
		title.align = 1;
		title.color = 0xFF000000;
		title.size = dialogF(32);
		title.y = dialogI(-230);
		title.text = currentSeries.getTitle(ro.game);
		addChild(title);

		// This is the same end time that LimitedShopDialog.isOpen uses, so the countdown runs out
		// when the shop stops listing this roulette; for example, sale_hour 6 ends 21,600,000 ms
		// after updated_at.
		final long limitDate = premiumRoulette.updated_at.getTime() + premiumRoulette.sale_hour * 60L * 60L * 1000L;
		// The text is recomputed on every run call so the remaining time keeps counting down; the
		// assignment after this block gives it text before run is first called.
		TextObject time = new TextObject() {
			@Override
			public void run() {
				super.run();
				text = TextFormatter.getLastTimeString(ro, limitDate);
			}
		};
		time.align = 1;
		time.color = 0xFFFF0000;
		time.size = dialogF(24);
		time.y = dialogI(-190);
		time.text = TextFormatter.getLastTimeString(ro, limitDate);
		addChild(time);

		CloseButton close = new CloseButton(true);
		close.touchPriority = 151;
		close.x = dialogI(400);
		close.y = dialogI(-220);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		addChild(close);

		PremiumRouletteScrollArea scrollArea = new PremiumRouletteScrollArea(this, new PremiumRouletteList(currentSeries));
		// The x and w values are raw 480 and 960, not passed through dialogI like y and h, so the
		// strip spans the full 960-unit width centered on the dialog.
		scrollArea.x = -480;
		scrollArea.y = dialogI(-160);
		scrollArea.w = 960;
		scrollArea.h = dialogI(300);
		addChild(scrollArea);

		// The two prices come straight from the roulette, and price5 is not derived from price1 in
		// this code.
		addPlay(1, premiumRoulette.price1, -220);
		addPlay(5, premiumRoulette.price5, 220);
	}

	/**
	 * A play button with its candy price, at x.
	 */
	private void addPlay(final int playCount, final int consume, int x) {
		RootObject ro = (RootObject) getRootObject();
		CommonButton play = new CommonButton(151, ro.dataHolders.localizableStrings.getText("roulette_text2", playCount), new Runnable() {
			@Override
			public void run() {
				play(consume, playCount);
			}
		}, true);
		// Each play lays out its candy icon at x-120, its price at x-95 and its button at x+60;
		// for the one-spin play at -220, these come to -340, -315 and -160.
		play.x = dialogI(x + 60);
		play.y = dialogI(200);
		addChild(play);

		SpriteObject candy = new SpriteObject();
		candy.key = "common_024.png";
		candy.scaleX = candy.scaleY = dialogF40(1.5f);
		candy.x = dialogI(x - 120);
		candy.y = dialogI(200);
		addChild(candy);

		TextObject price = new TextObject();
		price.color = 0xFF000000;
		price.size = dialogF(32);
		price.x = dialogI(x - 95);
		price.y = dialogI(180);
		price.text = Integer.toString(consume);
		addChild(price);
	}

	/**
	 * With too little candy the top-up offer opens; otherwise the result dialog, which charges the
	 * candy and spins when it attaches.
	 */
	void play(int consume, int playCount) {
		final RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		// Holding exactly the price is enough, and the return keeps a short player from reaching
		// the result dialog.
		if (ro.userData.candy < consume) {
			ShortCandyDialog dialog = new ShortCandyDialog(ro) {
				@Override
				public void onJewelDialogDetach() {
					// Refreshing when the jewel dialog detaches shows any candy bought there.
					ro.game.statusWindow.statusWindowText.refresh(ro.userData);
				}
			};
			dialog.show(ro);
			return;
		}
		PremiumRouletteResultDialog result = new PremiumRouletteResultDialog(shopDialog, this, consume, playCount) {
			@Override
			public void onDetach() {
				super.onDetach();
				// The refresh runs after the result is removed, so the status window shows the
				// candy left after the charge.
				ro.game.statusWindow.statusWindowText.refresh(ro.userData);
			}
		};
		// The result's OK button listens at 181.
		ro.game.messageDialogLayer.addChild(new ModalLayer(180, result));
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
