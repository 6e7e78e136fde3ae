/*
 * Shows a limited series' roulette and runs a spin paid in candy. onAttach builds the title, a
 * countdown to the end of the sale, a close button, a scrolled list of the series' decorations,
 * the wheel, the price and the spin button. spin checks the player's candy, picks an id with draw,
 * charges PLAY_CANDY, stores the result as roulette_deco and requests a save. It then closes this
 * dialog and the parent shop and starts the move tool with the drawn decoration. closeDialog
 * removes the object this dialog is attached to, so the dialog has to sit inside a layer of its
 * own.
 */
package com.quatera.android.peter.gameobject.dialog.limited.roulette;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.limited.LimitedShopDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.DecoRoulette;
import com.quatera.android.peter.model.data.DecoSeries;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.util.TextFormatter;

import java.util.Random;

/**
 * The limited deco roulette: the decorations of its series and a spin for candy. A spin draws one
 * decoration, weighted by the roulette's amounts (amounts[i] for deco_list[i]), and hands it
 * straight to the move tool in limited deco mode, where it is placed or sold.
 */
public class LimitedRouletteDialog extends SpriteObject implements DialogBack {
	/** Candy for one spin. */
	public static final int PLAY_CANDY = 10;

	/**
	 * Null when the dialog is opened outside a shop; spin then closes only this dialog.
	 */
	private final LimitedShopDialog parent;
	private final DecoSeries series;
	private final DecoRoulette roulette;

	/**
	 * @param parent the limited shop it was opened from; null for the start-up popup
	 */
	public LimitedRouletteDialog(LimitedShopDialog parent, DecoSeries series, DecoRoulette roulette) {
		this.parent = parent;
		this.series = series;
		this.roulette = roulette;
	}

	/**
	 * Removes this dialog's parent from the grandparent, so the whole layer goes, not only the
	 * dialog.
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
		title.text = series.getTitle(ro.game);
		addChild(title);

		// The sale ends sale_hour hours after updated_at, in milliseconds; sale_hour 24 adds 24 *
		// 3,600,000 = 86,400,000 ms. The long literals make the product a long.
		final long limitDate = roulette.updated_at.getTime() + roulette.sale_hour * 60L * 60L * 1000L;
		// Recomputes the remaining time every frame so the countdown moves; the assignment below
		// gives it text before the first run.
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

		LimitedRouletteScrollArea scrollArea = new LimitedRouletteScrollArea(this, new LimitedRouletteList(series));
		scrollArea.x = -480;
		scrollArea.y = dialogI(-160);
		scrollArea.w = 960;
		scrollArea.h = dialogI(300);
		addChild(scrollArea);

		SpriteObject wheel = new SpriteObject();
		wheel.key = "roulette-256x256.png";
		wheel.scaleX = wheel.scaleY = dialogF(0.5f);
		wheel.x = dialogI(-300);
		wheel.y = dialogI(200);
		addChild(wheel);

		SpriteObject candy = new SpriteObject();
		candy.key = "common_024.png";
		candy.scaleX = candy.scaleY = dialogF40(1.5f);
		candy.x = dialogI(-140);
		candy.y = dialogI(200);
		addChild(candy);

		TextObject price = new TextObject();
		price.color = 0xFF000000;
		price.size = dialogF(32);
		price.x = dialogI(-110);
		price.y = dialogI(180);
		price.text = Integer.toString(PLAY_CANDY);
		addChild(price);

		CommonButton spin = new CommonButton(151, ro.dataHolders.localizableStrings.getText("roulette_text1"), new Runnable() {
			@Override
			public void run() {
				spin();
			}
		}, true);
		spin.x = dialogI(120);
		spin.y = dialogI(200);
		addChild(spin);
	}

	/**
	 * One deco id of the series, weighted by amounts; every deco alike when no amount is set.
	 */
	int draw(Random random) {
		int[] list = series.deco_list;
		int total = 0;
		// Only indexes present in both arrays count: a decoration beyond the end of amounts has no
		// weight, and extra amounts are ignored.
		for (int i = 0; i < list.length && i < roulette.amounts.length; i++) {
			total += roulette.amounts[i];
		}
		if (total <= 0) {
			return list[random.nextInt(list.length)];
		}
		// r falls in [0, total), and subtracting the weights in turn stops at the first decoration
		// whose running sum passes r. With amounts {1, 3}, total is 4: r 0 gives deco_list[0], and
		// r 1 to 3 give deco_list[1].
		int r = random.nextInt(total);
		for (int i = 0; i < list.length && i < roulette.amounts.length; i++) {
			r -= roulette.amounts[i];
			if (r < 0) {
				return list[i];
			}
		}
		// The loop always returns before this point: r starts below total, so it is negative by
		// the last weight at the latest.
		return list[0];
	}

	void spin() {
		final RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		// With too little candy nothing is drawn or charged; the top-up offer opens, and the
		// status text refreshes when it closes.
		if (ro.userData.candy < PLAY_CANDY) {
			ShortCandyDialog dialog = new ShortCandyDialog(ro) {
				@Override
				public void onJewelDialogDetach() {
					ro.game.statusWindow.statusWindowText.refresh(ro.userData);
				}
			};
			dialog.show(ro);
			return;
		}
		// msd is used without a null check, so every id in deco_list needs an entry in
		// marketSdHolder.
		MarketSd msd = ro.dataHolders.marketSdHolder.findById(draw(new Random()));
		// The charge, the pending decoration and the limited mode flag are all set before the save
		// request, so they are saved together.
		ro.userData.candy -= PLAY_CANDY;
		ro.userData.roulette_deco = msd.id;
		ro.game.isLimitedDecoMode = true;
		ro.dataHolders.saveDataManager.requestSave();
		ro.game.statusWindow.statusWindowText.refresh(ro.userData);

		// The dialogs go first, so the farm and icons they hid are back before the move tool
		// hides the icons again.
		closeDialog();
		if (parent != null) {
			parent.closeDialog();
		}
		ro.soundManager.playSE("bell.wav");
		ro.game.isInstallation = true;
		ro.game.startMoveTool(ro, msd, false, 0, 0);
	}

	@Override
	public int onBack() {
		// Back closes only this dialog and leaves the parent shop open.
		closeDialog();
		return 1;
	}
}
