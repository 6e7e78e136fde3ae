/*
 * Shows the how-to-play panel for the second mini game, with an image, a localized title and text,
 * a start button and a close button. The panel is expected to sit directly inside a ModalLayer,
 * and closing it removes that whole layer. Start closes the panel and then starts the parent
 * dialog's logic. Close asks for confirmation through a SelectDialog before closing both this
 * panel and the parent mini-game dialog, while the back key closes both without asking.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.util.LocalizableStrings;

public class MG2InstructionDialog extends SpriteObject implements DialogBack {
	private final MiniGame2Dialog parent;

	public MG2InstructionDialog(MiniGame2Dialog parent) {
		this.parent = parent;
	}

	@Override
	public void onAttach() {
		super.onAttach();

		final RootObject ro = (RootObject) getRootObject();

		key = "window.png";
		x = ro.game_width / 2;
		y = ro.game_height / 2;
		scaleX = dialogF40(2);
		scaleY = dialogF40(2);

		LocalizableStrings ls = ro.dataHolders.localizableStrings;

		//HowToPlay image
		SpriteObject inst = new SpriteObject();
		inst.key = "howtoplay.png";
		inst.x = dialogI(0);
		inst.y = dialogI(-64);
		inst.scaleX = dialogF(2);
		inst.scaleY = dialogF(2);
		addChild(inst);

		//title
		TextObject title = new TextObject();
		title.align = 1;
		title.text = ls.getText("bee2subject", "");
		title.y = dialogI(-256);
		title.color = 0xff000000;
		title.size = dialogF(52);
		addChild(title);

		//descriptions
		TextObject text = new TextObject();
		text.text = ls.getText("bee2text1", "");
		text.x = dialogI(-330);
		text.y = dialogI(80);
		text.width = dialogI(900);
		text.color = 0xff000000;
		text.size = dialogF(24);
		addChild(text);

		final String text1 = ls.getText("button8_START", "");
		// The start button and the close button share touch priority 151. The panel is removed
		// before the game logic is started.
		CommonButton start = new CommonButton(151, text1, new Runnable() {
			@Override
			public void run() {
				closeDialog();
				parent.logic.start();
			}
		});
		start.y = dialogI(224);
		addChild(start);

		//close button
		CloseButton close = new CloseButton();
		close.touchPriority = 151;
		close.x = dialogI(420);
		close.y = dialogI(-270);
		close.click = new Runnable() {
			@Override
			public void run() {
				// Only OK closes anything; cancel leaves the instruction panel open.
				SelectDialog dialog = new SelectDialog("n48title", "n48content") {
					@Override
					public void onOk() {
						closeDialog();
						parent.closeDialog();
					}

					@Override
					public void onCancel() {
						return;
					}
				};
				dialog.show(ro);
			}
		};
		addChild(close);
	}

	private void closeDialog() {
		// The cast requires the direct parent to be a ModalLayer. Removing the layer from its own
		// parent takes this panel away with it.
		ModalLayer layer = (ModalLayer) getParentObject();
		DrawObject root = layer.getParentObject();
		root.removeChild(layer);
	}

	@Override
	public int onBack() {
		// Back skips the confirmation that the close button asks for.
		closeDialog();
		parent.closeDialog();
		return 1;
	}
}
