/*
 * Shows a one-button message dialog: onAttach lays out a background sprite, a centred title, a
 * wrapped body text and a localized OK button. show adds it in a ModalLayer straight to the
 * message layer, while showQueue posts it to the window queue. The OK button and the back action
 * both go through okButtonClick, which plays a sound, runs the subclass's onOk and then removes
 * the wrapping ModalLayer.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

public abstract class MessageDialog extends SpriteObject implements DialogBack {
	private final String title;
	private final String text;
	/**
	 * Protected so subclasses can reach the OK button, but it is null until onAttach has built it.
	 */
	protected CommonButton ok;

	public MessageDialog(String title, String text) {
		this.title = title;
		this.text = text;
	}

	@Override
	public void onAttach() {
		super.onAttach();

		RootObject ro = (RootObject) getRootObject();
		key = "common_030.png";
		scaleX = scaleY = scale40(2.0F);
		x = 480;
		y = ro.game_height/2;

		{
			TextObject o = new TextObject();
			o.text = title;
			o.y = -150;
			o.size = 30;
			o.color = -16777216;
			o.align = 1;
			addChild(o);
		}
		{
			TextObject o = new TextObject();
			o.text = text;
			o.y = -100 + 10;
			o.size = 20;
			o.color = -16777216;
			o.align = 1;
			o.width = 420;
			addChild(o);
		}
		{
			final String s = ro.dataHolders.localizableStrings.getText("button1_OK");
			ok = new CommonButton(1001, s, new Runnable() {
				@Override
				public void run() {
					okButtonClick();
				}
			});
			ok.y = 120;
			addChild(ok);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void show(RootObject ro) {
		ro.soundManager.playSE("menuClose_Open.wav");

		ModalLayer window = new ModalLayer(1000, this);
		ro.game.messageDialogLayer.addChild(window);
	}

	public void showQueue(RootObject ro) {
		ro.soundManager.playSE("menuClose_Open.wav");

		ModalLayer window = new ModalLayer(1000, this);
		ro.game.windowQueue.postWindow(window);
	}


	protected void closeDialog() {
		// Assumes the dialog was shown through show or showQueue, so its parent is the ModalLayer;
		// removing that layer takes the dialog with it.
		ModalLayer modal = (ModalLayer) getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	@Override
	public int onBack() {
		okButtonClick();
		return 1;
	}

	private void okButtonClick() {
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		// onOk runs before closeDialog, so it still sees the dialog attached and can reach the
		// root object.
		onOk();
		closeDialog();
	}

	public abstract void onOk();

}
