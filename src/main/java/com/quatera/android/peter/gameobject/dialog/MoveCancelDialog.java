/*
 * Asks the player to confirm moving a given character, showing a face sprite, a title and a body
 * built from the character's name, and Yes and No buttons. Yes first checks the candy count: with
 * fewer than 5 it opens a shortage dialog instead, otherwise it calls userData.move, and the
 * callback closes this dialog and queues a Move window for the character. No and the back action
 * only close the dialog. While the dialog is attached, run closes it as soon as the character
 * appears in living_chara.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.scout.Move;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Chara;

public class MoveCancelDialog extends DrawObject implements DialogBack {
	private final Chara chara;

	public MoveCancelDialog(Chara chara) {
		this.chara = chara;
	}

	@Override
	public void onAttach() {
		super.onAttach();

		final RootObject ro = (RootObject) getRootObject();
		w = dialogI(960);
		h = dialogI(640);
		x = 480;
		y = ro.game_height/2;

		final SpriteObject bg = new SpriteObject();
		bg.key = "common_029.png";
		bg.scaleX = bg.scaleY = dialogF40(2.0F);
		y = dialogI(486);
		addChild(bg);
		{
			final SpriteObject o = new SpriteObject();
			o.key = "face1.png";
			o.x = dialogI(-350f);
			o.y = dialogI(6f);
			o.isFlip = true;
			o.scaleX = o.scaleY = dialogF(2);
			bg.addChild(o);
		}
		{
			final TextObject o = new TextObject();
			o.text = ro.dataHolders.localizableStrings.getText("n25title", chara.getName(ro));
			o.color = -16777216;
			o.size = dialogF(30);
			o.align = 0;
			o.x = dialogI(-260);
			o.y = dialogI(-120);
			bg.addChild(o);
		}
		{
			final TextObject o = new TextObject();
			o.text = ro.dataHolders.localizableStrings.getText("n25content", chara.getName(ro));
			o.color = -16777216;
			o.size = dialogF(20);
			o.width = dialogI(600);
			o.align = 0;
			o.x = dialogI(-220);
			o.y = dialogI(-60);
			bg.addChild(o);
		}
		{
			final CommonButton yes = new CommonButton(151, ro.dataHolders.localizableStrings.getText("button21_YES"), new Runnable() {

				@Override
				public void run() {
					final RootObject ro = (RootObject) getRootObject();
					// Example: with candy at 4 the ShortCandyDialog opens and this dialog stays
					// open; with candy at 5 the move goes ahead.
					if (ro.userData.candy < 5) {
						ShortCandyDialog dialog = new ShortCandyDialog(ro) {
							@Override
							public void onJewelDialogDetach() {
								// Refreshes the status window text when the shortage dialog
								// detaches, so it matches the user data at that point.
								ro.game.statusWindow.statusWindowText.refresh(ro.userData);
							}
						};
						dialog.show(ro);
						return;
					}
					ro.userData.move(ro, chara, true, new Runnable() {
						@Override
						public void run() {
							// Closing and queueing happen only inside the move callback, so this
							// dialog stays open until that callback runs.
							closeDialog();

							ModalLayer modal = new ModalLayer(190, new Move(chara));
							ro.game.windowQueue.postWindow(modal);
						}
					});
				}
			}, true);
			yes.x = dialogI(120);
			yes.y = dialogI(90);
			bg.addChild(yes);
			{
				final SpriteObject o = new SpriteObject();
				o.key = "common_024.png";
				o.scaleX = o.scaleY = dialogF(1.0F) * ro.TEXTURE_SCALE40;
				o.x = dialogI(80);
				yes.addChild(o);
			}
		}
		{
			final String s = ro.dataHolders.localizableStrings.getText("button13_NO");
			final CommonButton no = new CommonButton(151, s, new Runnable() {
				@Override
				public void run() {
					closeDialog();
				}
			}, true);
			no.x = dialogI(320);
			no.y = dialogI(90);
			bg.addChild(no);
		}
		// Starts hidden; run makes it visible on its first pass, after the living_chara check has
		// had its chance to close it.
		isVisible = false;
	}

	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject) getRootObject();
		// close if the chara already lives here
		for (Chara chara : ro.userData.living_chara) {
			if (chara.id.intValue() == this.chara.id.intValue()) {
				closeDialog();
				break;
			}
		}
		isVisible = true;
	}

	public void closeDialog() {
		ModalLayer modal = (ModalLayer) getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
