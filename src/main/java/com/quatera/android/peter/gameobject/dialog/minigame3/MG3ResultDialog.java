/*
 * End-of-game summary for minigame 3. onAttach lays out the score, best combo, coins and xp read
 * from the parent's logic, plus an OK button. Closing through OK or back removes the hosting
 * ModalLayer. When xp is positive, it also credits xp and coins to the user, requests a save,
 * refreshes the status window and shows a harvest popup over the minigame's tile. The minigame
 * dialog is then closed too.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.HarvestInfo;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.util.LocalizableStrings;

public class MG3ResultDialog extends SpriteObject implements DialogBack {
	/**
	 * Label followed by the number; for example, label "Score" and 1200 give "Score 1200".
	 */
	private static final String RESULT_FORMAT = "%s %d";
	private final MiniGame3Dialog parent;

	public MG3ResultDialog(final MiniGame3Dialog miniGame3Dialog) {
		this.parent = miniGame3Dialog;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		{ // Dialog base
			this.key = "window.png";
			this.x = 480;
			this.y = ro.game_height / 2;
			this.scaleX = dialogF40(2f);
			this.scaleY = dialogF40(2f);
		}
		final LocalizableStrings ls = ro.dataHolders.localizableStrings;
		{ // Title Label
			final TextObject text = new TextObject();
			text.text = ls.getText("resultString", "");
			text.size = dialogF(58f);
			text.color = 0xFF4B3219;
			text.x = dialogI(-190f);
			text.y = dialogI(-180);
			text.align = 1;
			addChild(text);
		}
		{ // Result image
			final SpriteObject pic = new SpriteObject();
			pic.key = "end.png";
			pic.scaleX = pic.scaleY = dialogF(2f);
			pic.x = dialogI(175f);
			pic.y = dialogI(-60);
			addChild(pic);
		}
		{ // Result strings
			final TextObject text = new TextObject();
			String label = ls.getText("pointsGot", "");
			// Values are read once, at attach, so later changes to the logic are not shown.
			text.text = String.format(RESULT_FORMAT, label, this.parent.logic.score);
			text.size = dialogF(44f);
			text.color = 0xFF4B3219;
			text.x = dialogI(-320);
			text.y = dialogI(-100f);
			addChild(text);

			final TextObject text2 = new TextObject();
			label = ls.getText("bestCombo", "");
			text2.text = String.format(RESULT_FORMAT, label, this.parent.logic.maxCombo);
			text2.size = dialogF(44f);
			text2.color = 0xFF4B3219;
			text2.x = dialogI(-320f);
			text2.y = dialogI(-40f);
			addChild(text2);

			final TextObject text3 = new TextObject();
			label = ls.getText("coinsGot", "");
			text3.text = String.format(RESULT_FORMAT, label, this.parent.logic.coin);
			text3.size = dialogF(44f);
			text3.color = 0xFF4B3219;
			text3.x = dialogI(-320f);
			text3.y = dialogI(20f);
			addChild(text3);

			final TextObject text4 = new TextObject();
			label = ls.getText("xpGot", "");
			text4.text = String.format(RESULT_FORMAT, label, this.parent.logic.xp);
			text4.size = dialogF(44f);
			text4.color = 0xFF4B3219;
			text4.x = dialogI(-320f);
			text4.y = dialogI(80f);
			addChild(text4);
		}
		{ // OK Button
			final String ok = ls.getText("button1_OK", "");
			final CommonButton btn = new CommonButton(
					151,
					ok,
					new Runnable() {
						@Override
						public void run() {
							// Rewards are credited inside closeDialog(), before the minigame
							// dialog closes.
							MG3ResultDialog.this.closeDialog();
							MG3ResultDialog.this.parent.closeDialog();
						}
					}, true);
			btn.setTextSize(dialogF(60f));

			btn.x = dialogI(210f);
			btn.y = dialogI(170f);
			addChild(btn);
		}
	}

	private void closeDialog() {
		final ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
		// Coins are only credited together with xp; with 0 xp, any coins earned are not added.
		if (this.parent.logic.xp > 0) {
			final RootObject ro = (RootObject) getRootObject();
			ro.userData.addXp(ro, this.parent.logic.xp);
			ro.userData.coin += this.parent.logic.coin;
			ro.dataHolders.saveDataManager.requestSave();
			ro.game.statusWindow.statusWindowText.refresh(ro.userData);
			final HarvestInfo hi = new HarvestInfo(this.parent.logic.xp, this.parent.logic.coin, 0, 0);
			final TileData td = this.parent.td;
			// Maps the tile's grid position into the farm view. x uses the difference of the tile
			// indices times 40 and y uses their sum times 20; both are then offset by the farm
			// position and scaled. For example, td.x 2 and td.y 1 give x = (1512 - farm_x) *
			// farm_scale and y = (-708 - farm_y) * farm_scale.
			hi.x = (int) ((1472f - ro.game.farm_x + td.x * 40 - td.y * 40) * ro.game.farm_scale);
			hi.y = (int) ((-768f - ro.game.farm_y + td.x * 20 + td.y * 20) * ro.game.farm_scale);
			ro.game.harvestLayer.addChild(hi);
		}
	}

	@Override
	public int onBack() {
		// Same path as the OK button, so rewards are credited whichever way the dialog closes.
		closeDialog();
		this.parent.closeDialog();
		return 1;
	}

}
