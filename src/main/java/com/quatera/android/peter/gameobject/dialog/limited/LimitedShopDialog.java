/*
 * Builds the limited shop panel in the middle of the game area and then checks three offers in a
 * fixed order: the deco roulette, the premium roulette and the active sale. Each offer that
 * applies gets a button in the next free slot, and a placeholder text appears when none apply. A
 * button runs open, which stacks the offer's dialog in its own ModalLayer on messageDialogLayer
 * above the shop. The shop passes itself to each offer so the offer can call closeDialog later.
 * The static isOpen holds the time rule for both roulettes.
 */
package com.quatera.android.peter.gameobject.dialog.limited;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.limited.premium.PremiumRouletteDialog;
import com.quatera.android.peter.gameobject.dialog.limited.roulette.LimitedRouletteDialog;
import com.quatera.android.peter.gameobject.dialog.limited.sale.SaleDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.AbstractRoulette;
import com.quatera.android.peter.model.data.DecoRoulette;
import com.quatera.android.peter.model.data.DecoSeries;
import com.quatera.android.peter.model.data.PremiumRoulette;

/**
 * The limited shop behind the present box: one button for each offer running today, the limited
 * deco roulette, the premium roulette and the sale. The icon puts it on a 100 layer, so its
 * controls listen at 101.
 */
public class LimitedShopDialog extends SpriteObject implements DialogBack {

	/**
	 * Removes the enclosing ModalLayer; the offers call it when they lead away from the shop.
	 */
	public void closeDialog() {
		// The parent is not cast to ModalLayer here, so whatever object holds this dialog is
		// removed from its own parent, and this dialog goes with it.
		DrawObject layer = getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	/**
	 * True between updated_at and sale_hour hours later, the window the start-up popups use.
	 */
	public static boolean isOpen(AbstractRoulette roulette) {
		long now = System.currentTimeMillis();
		long from = roulette.updated_at.getTime();
		// The 60L factors make the product a long, so large hour counts cannot overflow int; for
		// example, sale_hour 24 gives 86,400,000 ms after updated_at.
		long limit = from + roulette.sale_hour * 60L * 60L * 1000L;
		// Both ends are inclusive, and a roulette whose updated_at still lies in the future counts
		// as closed.
		return from <= now && now <= limit;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		key = "limited_shop-512x512.png";
		scaleX = dialogF(2.21875f);
		scaleY = dialogF(1.25f);
		x = ro.game_width / 2;
		y = ro.game_height / 2;

		TextObject title = new TextObject();
		title.align = 1;
		title.color = 0xFF000000;
		title.size = dialogF(40);
		title.y = dialogI(-260);
		title.text = ro.dataHolders.localizableStrings.getText("limited_text1");
		addChild(title);

		CloseButton close = new CloseButton(true);
		close.touchPriority = 101;
		close.x = dialogI(425);
		close.y = dialogI(-260);
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		addChild(close);

		// count is both the number of buttons added so far and the slot index of the next one, so
		// skipped offers leave no gap.
		int count = 0;

		final DecoRoulette decoRoulette = ro.dataHolders.decoRouletteManager.getDecoRoulette();
		// The null check must come first, because isOpen reads updated_at without checking it.
		if (decoRoulette != null && isOpen(decoRoulette)) {
			final DecoSeries series = ro.dataHolders.decoSeriesHolder.findById(decoRoulette.series_id);
			// An open roulette whose series id is not found gets no button and takes no slot.
			if (series != null) {
				addOffer(count++, "limited_text2", new Runnable() {
					@Override
					public void run() {
						// The roulette dialog goes on a 150 layer, above the shop's 100 layer,
						// while the shop stays open beneath it.
						open(new LimitedRouletteDialog(LimitedShopDialog.this, series, decoRoulette), 150);
					}
				});
			}
		}

		final PremiumRoulette premiumRoulette = ro.dataHolders.premiumRouletteManager.getPremiumRoulette();
		if (premiumRoulette != null && isOpen(premiumRoulette)) {
			final DecoSeries series = ro.dataHolders.decoSeriesHolder.findById(premiumRoulette.series_id);
			if (series != null) {
				addOffer(count++, "limited_text3", new Runnable() {
					@Override
					public void run() {
						open(new PremiumRouletteDialog(LimitedShopDialog.this, series, premiumRoulette), 150);
					}
				});
			}
		}

		// The sale has no time window check here; showing its button depends only on getActiveSale
		// returning non-null.
		if (ro.dataHolders.saleManager.getActiveSale() != null) {
			addOffer(count++, "limited_text4", new Runnable() {
				@Override
				public void run() {
					// SaleDialog's controls listen at 201.
					open(new SaleDialog(LimitedShopDialog.this), 200);
				}
			});
		}

		// A zero count means all three checks failed, so the panel would otherwise hold only the
		// title and the close button.
		if (count == 0) {
			TextObject none = new TextObject();
			none.align = 1;
			none.color = 0xFF000000;
			none.size = dialogF(28);
			none.y = dialogI(-20);
			none.text = ro.dataHolders.localizableStrings.getText("limited_text5");
			addChild(none);
		}
	}

	private void addOffer(int index, String textKey, Runnable action) {
		RootObject ro = (RootObject) getRootObject();
		CommonButton button = new CommonButton(101, ro.dataHolders.localizableStrings.getText(textKey), action, true, 4, 2);
		// Slots are 130 units apart from -120; with all three offers, the buttons sit at y -120,
		// 10 and 140 before dialogI scaling.
		button.y = dialogI(-120 + index * 130);
		addChild(button);
	}

	/**
	 * open does not close the shop, so backing out of the offer returns to it.
	 */
	private void open(DrawObject dialog, int priority) {
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		ro.game.messageDialogLayer.addChild(new ModalLayer(priority, dialog));
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
