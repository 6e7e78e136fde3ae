/*
 * Shows a two-button confirm dialog on a background sprite, with a centred title, a wrapped body,
 * an OK button on the right and a cancel button on the left. show wraps it in a ModalLayer on the
 * message layer. OK plays a sound, calls onOk and closes the dialog; cancel and the back action go
 * through cancelImpl, which plays a sound, calls onCancel and closes. Subclasses supply onOk and
 * onCancel.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

public abstract class SelectDialog extends SpriteObject implements DialogBack {
	private final String title;
	private final String text;
	private final String okKey;
	private final String cancelKey;
	/**
	 * When true, title and text are string keys looked up in localizableStrings; when false they
	 * are shown as given. Button labels are always looked up as keys.
	 */
	private final boolean isKey;

	public SelectDialog(String titleKey, String textKey) {
		// Example: SelectDialog("a", "b") ends with okKey button1_OK, cancelKey button2_CANCEL and
		// isKey true through the chained constructors.
		this(titleKey, textKey, true);
	}

	public SelectDialog(String titleKey, String textKey, boolean isKey) {
		this(titleKey, textKey, "button1_OK", "button2_CANCEL", isKey);
	}

	public SelectDialog(String titleKey, String textKey, String okKey, String cancelKey) {
		this(titleKey, textKey, okKey, cancelKey, true);
	}

	public SelectDialog(String titleKey, String textKey, String okKey, String cancelKey, boolean isKey) {
		this.title = titleKey;
		this.text = textKey;
		this.okKey = okKey;
		this.cancelKey = cancelKey;
		this.isKey = isKey;
	}

	@Override
	public void onAttach() {
		super.onAttach();

		final RootObject ro = (RootObject) getRootObject();
		key = "common_030.png";
		scaleX = scaleY = scale40(2.0F);
		x = 480;
		y = ro.game_height/2;

		{
			final TextObject o = new TextObject();
			if (isKey) {
				o.text = ro.dataHolders.localizableStrings.getText(title);
			} else {
				o.text = title;
			}
			o.y = -150;
			o.size = 30;
			o.color = -16777216;
			o.align = 1;
			addChild(o);
		}
		{
			final TextObject o = new TextObject();
			if (isKey) {
				o.text = ro.dataHolders.localizableStrings.getText(text);
			} else {
				o.text = text;
			}
			o.y = -100;
			o.size = 20;
			o.color = -16777216;
			o.align = 1;
			o.width = 420;
			addChild(o);
		}
		{
			String s = ro.dataHolders.localizableStrings.getText(okKey);
			final CommonButton ok = new CommonButton(1001, s, new Runnable() {
				@Override
				public void run() {
					ro.soundManager.playSE("menuClose_Open.wav");
					onOk();
					closeDialog();
				}
			});
			ok.y = 120;
			ok.x = 100;
			addChild(ok);
		}
		{
			String s = ro.dataHolders.localizableStrings.getText(cancelKey);
			final CommonButton ok = new CommonButton(1001, s, new Runnable() {
				@Override
				public void run() {
					cancelImpl();
				}
			});
			ok.y = 120;
			ok.x = -100;
			addChild(ok);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void show(RootObject ro) {
		ro.soundManager.playSE("menuClose_Open.wav");
		ModalLayer modal = new ModalLayer(1000, this);
		ro.game.messageDialogLayer.addChild(modal);
	}


	private void closeDialog() {
		// Assumes the dialog was shown through show, so its parent is the ModalLayer to remove.
		ModalLayer modal = (ModalLayer) getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	private void cancelImpl() {
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		// onCancel runs while the dialog is still attached, before its ModalLayer is removed.
		onCancel();
		closeDialog();
	}

	@Override
	public int onBack() {
		cancelImpl();
		return 1;
	}

	public abstract void onOk();

	public abstract void onCancel();
}
