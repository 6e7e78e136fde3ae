/*
 * Shows an account-transfer dialog with two paths: issuing a transfer ID for this device's save
 * data, or entering another device's ID to pull that save in. Both paths hand the network work to
 * DataMoveUtil and report results in message or network-error dialogs. refreshMoveId switches the
 * layout between "no ID yet" and "ID issued" states after attach and after each successful
 * request, reading the ID from ro.userData.dataMoveId. The dialog removes its enclosing modal from
 * the tree when closed by the × button or the back key.
 */
package com.quatera.android.peter.gameobject.option;

import com.quatera.android.peter.framework.InputTextDialog;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.dialog.InputBackBlockObject;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.model.DialogBack;

public class DataMove extends SpriteObject implements DialogBack {
	/**
	 * Kept as fields so refreshMoveId can toggle their visibility and move the cautions text after
	 * the ID state changes.
	 */
	CommonButton moveIdButton;
	TextObject moveIdTextObject = new TextObject();
	TextObject note = new TextObject();
	TextObject cautions = new TextObject();
	
	
	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) this.getRootObject();
		this.key = "common_030.png";
		// The remaining children are sized and placed through dialogI/dialogF relative to this
		// sprite's centre, so x and y below are offsets from it.
		this.scaleX = this.scaleY = scale40(3f);
		this.x = 480;
		this.y = ro.game_height / 2;


		TextObject title = new TextObject();
		title.text = ro.dataHolders.localizableStrings.getText("datamove_title2", "");
		title.color = -16777216;
		title.align = 1;
		addChild(title);
		title.size = dialogF(28f);
		title.x = dialogI(0f);
		title.y = dialogI(-270f);

		note.text = ro.dataHolders.localizableStrings.getText("datamove_content1");
		note.color = -16777216;
		note.align = 0;
		addChild(note);
		note.size = dialogF(22f);
		note.width = dialogI(750f);
		note.x = dialogI(-380f);
		note.y = dialogI(-240f);

		cautions.text = ro.dataHolders.localizableStrings.getText("datamove_content2");
		cautions.color = -65536;
		cautions.align = 0;
		addChild(cautions);
		cautions.size = dialogF(22f);
		cautions.width = dialogI(750f);
		cautions.x = dialogI(-380f);
		cautions.y = dialogI(30f);

		//右上の×ボタン
		CloseButton closeButton = new CloseButton(true);
		closeButton.x = dialogI(416f);
		closeButton.y = dialogI(-270f);
        // Same touch priority as the two CommonButtons (210), so all three controls sit at one
        // input level above the dialog.
        closeButton.touchPriority = 210;
		closeButton.click = new Runnable() {
			@Override
			public void run() {
				Platform.debugLog("close");
				closeDialog();
			}
		};
		addChild(closeButton);
		
		String dataMoveId = ro.userData.dataMoveId;
		// Left empty here; refreshMoveId fills it in if an ID already exists.
		moveIdTextObject.text = "";
		moveIdTextObject.color = -16777216;
		moveIdTextObject.align = 1;
		moveIdTextObject.size = dialogF(32f);
		moveIdTextObject.x = dialogI(200f);
		moveIdTextObject.y = dialogI(220f);
		addChild(moveIdTextObject);
		
		{
			String text = ro.dataHolders.localizableStrings.getText("datamove_title4", "");
			// Issuing an ID goes through two confirmation dialogs first (see confirmMove) rather
			// than calling the server directly.
			moveIdButton = new CommonButton(210, text, new Runnable() {
                @Override
                public void run() {
                    confirmMove(ro);
                }
            }, true, 2.8f, 1.6f);
			moveIdButton.setTextSize(18f);
			moveIdButton.x = dialogI(200f);
			moveIdButton.y = dialogI(250f);
			this.addChild(moveIdButton);
		}
		// Must run after moveIdButton is created, because refreshMoveId sets its visibility and
		// would fail on a null field.
		refreshMoveId(ro);
		
		{
			String text = ro.dataHolders.localizableStrings.getText("datamove_title3", "");
			CommonButton moveButton = new CommonButton(210, text, new Runnable() {
                @Override
                public void run() {
                    // The blocker sits on the input-blocker layer for as long as the text dialog
                    // is open, and is removed in the result callback.
                    final InputBackBlockObject bbo = new InputBackBlockObject();
                    ro.game.inputBlockerLayer.addChild(bbo);
                    ro.inputTextDialog.show(ro, 70, "", new InputTextDialog.InputTextResult() {
                        @Override
                        public void run(String str) {
                            // The blocker is closed before the input is checked, so an empty entry
                            // still unblocks input.
                            bbo.closeDialog();
                            Platform.debugLog(str);
                            // Hyphens are stripped so the displayed form is accepted, e.g.
                            // "ABCD-1234" becomes "ABCD1234"; an entry that is empty after
                            // stripping sends no request.
                            String s = str.replace("-", "");
                            if (!s.isEmpty()) {
                                new DataMoveUtil(ro).loadData(s, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loaded save replaces ro.userData, so the layout is
                                        // refreshed from the transferred data's ID state before
                                        // the completion message is shown.
                                        refreshMoveId(ro);
                                        String text = ro.dataHolders.localizableStrings.getText("datamove_content6", "");
                                        MessageDialog dialog = new MessageDialog("", text) {
                                            @Override
                                            public void onOk() {
                                            }
                                        };
                                        dialog.show(ro);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        NetworkErrorMessage msg = new NetworkErrorMessage(ro);
                                        msg.show(ro);
                                    }
                                });
                            }
                        }
                    });
                }
                }, true, 2.8f, 1.6f);
			moveButton.setTextSize(18f);
			moveButton.x = dialogI(-200f);
			moveButton.y = dialogI(250f);
			this.addChild(moveButton);
		}
	}
	
	
	/**
	 * The back key closes the dialog the same way as the × button.
	 */
	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
	
	private void closeDialog() {
		// DataMove is expected to sit inside a modal container; removing that container from its
		// own parent closes the whole dialog.
		DrawObject modal = this.getParentObject();
		modal.getParentObject().removeChild(modal);
	}
	
	/**
	 * An ID is requested only if both successive prompts are confirmed; cancelling either one ends
	 * the flow with no request.
	 */
	private void confirmMove(final RootObject ro) {
		String text = ro.dataHolders.localizableStrings.getText("datamove_content3", "");
		SelectDialog select = new SelectDialog("", text, false) {
			@Override
			public void onOk() {
				String text = ro.dataHolders.localizableStrings.getText("datamove_content4", "");
				SelectDialog select = new SelectDialog("", text,  false) {
					@Override
					public void onOk() {
						makeMoveId(ro);
					}
                    @Override
                    public void onCancel() {
                    }
				};
				select.show(ro);
			}
            @Override
            public void onCancel() {
            }
		};
		select.show(ro);
	}
	
	/**
	 * On success the new ID is already stored in ro.userData by DataMoveUtil, so refreshMoveId
	 * alone switches the display to it.
	 */
	private void makeMoveId(final RootObject ro) {
		new DataMoveUtil(ro).createMoveId(new Runnable() {
			@Override
			public void run() {
				refreshMoveId(ro);
			}
		}, new Runnable() {
			@Override
			public void run() {
				NetworkErrorMessage msg = new NetworkErrorMessage(ro);
				msg.show(ro);
			}
		});
	}
	
	private void refreshMoveId(RootObject ro) {
		// A null or empty ID counts as "not issued": the issue button and explanatory note are
		// shown and the cautions text stays lower down.
		if (ro.userData.dataMoveId != null && !ro.userData.dataMoveId.isEmpty()) {
			// Shows the ID as its first four characters, a hyphen, then the rest, e.g. "ABCD1234"
			// becomes "ABCD-1234". An ID shorter than four characters would throw
			// StringIndexOutOfBoundsException.
			this.moveIdTextObject.text = ro.dataHolders.localizableStrings.getText("datamove_title5", "")
					+ ":"
					+ ro.userData.dataMoveId.substring(0, 4)
					+ "-"
					+ ro.userData.dataMoveId.substring(4);
			this.moveIdTextObject.isVisible = true;
			this.moveIdButton.isVisible = false;
			this.note.isVisible = false;
			// Moved up to fill the space left by the hidden note.
			this.cautions.y = dialogI(-200f);
		} else {
			this.moveIdTextObject.isVisible = false;
			this.moveIdButton.isVisible = true;
			this.note.isVisible = true;
			this.cautions.y = dialogI(0f);
		}
	}

}
