/*
 * Shows a message dialog on a background sprite, with a face sprite, left-aligned title and body
 * text, and an OK button, and it can stay hidden for a set number of milliseconds. onAttach builds
 * the children, records the start time and hides the parent; run reveals the parent once the delay
 * has passed. The OK button and the back action play a sound and call onOk but do not close the
 * dialog, so closing is left to the subclass through closeDialog.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

public abstract class MotherMessageDialog extends DrawObject implements DialogBack {
	private final String title;
	private final String text;
	/**
	 * Milliseconds to keep the dialog hidden after attach; the two-argument constructor passes 0,
	 * so the dialog becomes visible on the first run.
	 */
	private final int delay;
	private long startTime;

	public MotherMessageDialog(String title, String text) {
		this(title, text, 0);
	}

	public MotherMessageDialog(String title, String text, int delay) {
		this.title = title;
		this.text = text;
		this.delay = delay;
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
			o.key = "face2.png";
			o.x = dialogI(-324f);
			o.y = dialogI(-20f);
			o.isFlip = true;
			o.scaleX = o.scaleY = dialogF(2);
			bg.addChild(o);
		}
		{
			final TextObject o = new TextObject();
			o.text = title;
			o.color = -16777216;
			o.size = dialogF(30);
			o.align = 0;
			o.x = dialogI(-260);
			o.y = dialogI(-120);
			bg.addChild(o);
		}
		{
			TextObject o = new TextObject();
			o.text = text;
			o.color = -16777216;
			o.size = dialogF(20);
			o.width = dialogI(600);
			o.align = 0;
			o.x = dialogI(-220);
			o.y = dialogI(-60);
			bg.addChild(o);
		}
		{
			final CommonButton ok = new CommonButton(151, ro.dataHolders.localizableStrings.getText("button1_OK"), new Runnable() {

				@Override
				public void run() {
					ro.soundManager.playSE("menuClose_Open.wav");
					onOk();
				}
			});
			ok.x = dialogI(320);
			ok.y = dialogI(90);
			bg.addChild(ok);
		}
		// Hiding the parent rather than this object hides the whole ModalLayer, so the parent must
		// already be set when onAttach runs.
		startTime = System.currentTimeMillis();
		// hidden until the delay has passed
		getParentObject().isVisible = false;
	}

	@Override
	public void run() {
		super.run();
		// Example: with delay 1500 and attach at time T, the check fails until T+1500 and then the
		// parent turns visible; the isVisible test stops it being set again on every later frame.
		if (getParentObject().isVisible == false && System.currentTimeMillis() - startTime >= delay) {
			getParentObject().isVisible = true;
		}
	}

	public void closeDialog() {
		ModalLayer modal = (ModalLayer) getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	public abstract void onOk();

	@Override
	public int onBack() {
		RootObject ro = (RootObject) getRootObject();
		ro.soundManager.playSE("menuClose_Open.wav");
		onOk();
		return 1;
	}
}
