/*
 * Pre-game instruction window for minigame 3. onAttach builds it from a window sprite with an
 * image, a title, some text, a play button and a close button. It must sit directly inside a
 * ModalLayer, which closeDialog() removes. Play closes the window and calls the parent's
 * logic.start(). The close button asks for confirmation in a SelectDialog; on OK it closes both
 * this window and the minigame dialog. The back action closes both without asking.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.util.LocalizableStrings;

public class MG3InstructionDialog extends SpriteObject implements DialogBack {
	private final MiniGame3Dialog parent;

	public MG3InstructionDialog(final MiniGame3Dialog miniGame3Dialog) {
		this.parent = miniGame3Dialog;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		{ // Dialog base
			this.key = "window.png";
			this.x = 480;
			// Centred vertically on the game height; x 480 is fixed.
			this.y = ro.game_height / 2;
			this.scaleX = dialogF40(2f);
			this.scaleY = dialogF40(2f);
		}
		final LocalizableStrings ls = ro.dataHolders.localizableStrings;
		{ // Instruction
			final SpriteObject inst = new SpriteObject();
			inst.key = "howtoplay2.png";
			inst.x = dialogI(0f);
			inst.y = dialogI(0f);
			inst.scaleX = dialogF(2f);
			inst.scaleY = dialogF(2f);
			this.addChild(inst);
		}
		{ // Title Label
			final TextObject title = new TextObject();
			title.align = 1;
			title.text = ls.getText("titleString1", "");
			title.x = dialogI(-125f);
			title.y = dialogI(-205f);
			title.color = 0xFF000000;
			title.size = dialogF(54f);
			addChild(title);
		}
		{// Instruction Text
			final TextObject text = new TextObject();
			text.text = ls.getText("titleString2", "");
			text.x = dialogI(-60f);
			text.y = dialogI(150f);
			text.width = dialogI(900f);
			text.color = 0xFF000000;
			text.size = dialogF(56f);
			addChild(text);
		}
		{ // Play Button
			final SpriteButtonObject play = new SpriteButtonObject() {
				// Returned as is by getTouchArea().
				private final int[] area = new int[] { -90, -40, 180, 80 };

				@Override
				public int getTouchPriority() {
					return 152;
				}

				@Override
				public void onSelectedChanged(final boolean isSelected) {
					// Swaps between the pressed image and the normal image.
					if (isSelected) {
						this.key = "play_b.png";
					} else {
						this.key = "play_a.png";
					}
				}

				@Override
				public int[] getTouchArea() {
					return this.area;
				}

				@Override
				public void onClick() {
					// Removes this window first, then starts the game logic.
					MG3InstructionDialog.this.closeDialog();
					MG3InstructionDialog.this.parent.logic.start();
				}
			};
			play.key = "play_a.png";
			play.scaleX = dialogF(2f);
			play.scaleY = dialogF(2f);
			play.x = dialogI(-230);
			play.y = dialogI(188);
			addChild(play);
		}
		{ // Close Button
			final CloseButton close = new CloseButton();
			// Given priority 151, against 152 for the play button.
			close.touchPriority = 151;
			close.x = dialogI(420);
			close.y = dialogI(-270);
			close.click = new Runnable() {
				@Override
				public void run() {
					// The two keys pick the confirmation's title and body text.
					final SelectDialog dialog = new SelectDialog("n48title", "n48content") {
						@Override
						public void onOk() {
							MG3InstructionDialog.this.closeDialog();
							MG3InstructionDialog.this.parent.closeDialog();
						}

						// Cancel leaves both dialogs open.
						@Override
						public void onCancel() {
						}
					};
					dialog.show(ro);
				}
			};
			addChild(close);
		}
	}

	private void closeDialog() {
		// The cast fails if the parent is not a ModalLayer. Removing the layer takes this window
		// with it.
		final ModalLayer layer = (ModalLayer) getParentObject();
		layer.getParentObject().removeChild(layer);
	}

	@Override
	public int onBack() {
		// Closes without the confirmation that the close button asks for.
		closeDialog();
		this.parent.closeDialog();
		return 1;
	}

}
