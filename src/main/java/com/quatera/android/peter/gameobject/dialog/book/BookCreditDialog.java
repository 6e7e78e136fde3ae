/*
 * Shows a credits panel listing four book titles and a translator line, with a link button and a
 * close button. The panel slides in from one game height above its resting spot and slides back
 * out the same way. onAttach builds the child texts and buttons once. run, called repeatedly,
 * drives the mode field: 0 slides in, 1 rests, and 2 slides out and then removes the enclosing
 * layer. The close button and onBack both enter mode 2 by stamping start_time, which run reads to
 * measure elapsed time.
 */
package com.quatera.android.peter.gameobject.dialog.book;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.model.DialogBack;

public class BookCreditDialog extends SpriteObject implements DialogBack {

	@Override
	public void onAttach() {
		super.onAttach();

		RootObject ro = (RootObject) getRootObject();

		this.key = "common_067.png";
		this.scaleX = this.scaleY = dialogF40(2);
		this.x = 480;
		this.y = -dialogI(800);
		// Resting position; run overwrites y from its first call in mode 0, so this value holds
		// only until the slide-in starts.
		this.y = ro.game_height / 2 - dialogI(40);

		{
			TextObject child = new TextObject();
			child.text = "絵本のクレジット";
			child.color = 0xFF000000;
			child.size = dialogI(28);
			child.align = 1;
			child.x = 0;
			child.y = dialogI(-160);
			addChild(child);
		}
		{
			TextObject child = new TextObject();
			child.text = "・あなうさピーターのはなし";
			child.color = 0xFF000000;
			child.size = dialogI(20);
			child.x = -120;
			child.y = dialogI(-40);
			addChild(child);
		}
		{
			TextObject child = new TextObject();
			child.text = "・ばにばにベンジャミンのはなし";
			child.color = 0xFF000000;
			child.size = dialogI(20);
			child.x = -120;
			child.y = dialogI(-10);
			addChild(child);
		}
		{
			TextObject child = new TextObject();
			child.text = "・ばにばにきょうだいのはなし";
			child.color = 0xFF000000;
			child.size = dialogI(20);
			child.x = -120;
			child.y = dialogI(20);
			addChild(child);
		}
		{
			TextObject child = new TextObject();
			child.text = "・つりびとジェレミーのはなし";
			child.color = 0xFF000000;
			child.size = dialogI(20);
			child.x = -120;
			child.y = dialogI(50);
			addChild(child);
		}
		{
			TextObject child = new TextObject();
			child.text = "翻訳者　山田 はなこ";
			child.color = 0xFF000000;
			child.size = dialogI(20);
			child.align = 1;
			child.x = 0;
			child.y = dialogI(110);
			addChild(child);
		}

		{
			// The link button uses touch priority 121, the same as the close button and one above
			// the 120 of the ModalLayer that BookSelectDialog wraps this dialog in.
			CommonButton child = new CommonButton(121,
					"Translation Workshop", new Runnable() {
						@Override
						public void run() {
							RootObject ro = (RootObject) getRootObject();
							ro.browserManager.show("http://www.translator.example/");
						}
					}, true, 4, 2);
			child.x = 0;
			child.y = dialogI(210);
			addChild(child);
		}

		{
			CloseButton child = new CloseButton(true);
			child.x = dialogI(260);
			child.y = dialogI(-220);
			child.touchPriority = 121;
			child.click = new Runnable() {
				@Override
				public void run() {
					// Restamping the clock makes run measure the 400 ms slide-out from this click.
					start_time = System.currentTimeMillis();
					mode = 2;
				}
			};
			addChild(child);
		}
	}

	/**
	 * -1 means the slide-in clock has not started; run sets it on its first call in mode 0.
	 */
	private long start_time = -1;
	int mode = 0;

	@Override
	public void run() {
		super.run();
		RootObject ro = (RootObject) getRootObject();
		final long now = System.currentTimeMillis();
		final int time;
		final double angle;

		// mode 0: slide in over 400ms, mode 2: slide out over 400ms and close
		switch (mode) {
		case 0:
			if (start_time == -1) {
				start_time = now;
			}
			time = (int) (now - start_time);
			// Maps 0–400 ms onto 0–90 degrees. At 200 ms the angle is 45 degrees and sin is about
			// 0.707, so y ≈ 0.707·H − H/2 − dialogI(40), where H is game_height. That lies partway
			// from −H/2 − dialogI(40) to H/2 − dialogI(40).
			angle = Math.toRadians(time * 90 / 400f);
			y = (int) (Math.sin(angle) * ro.game_height) - ro.game_height / 2 - dialogI(40);

			if (time >= 400) {
				// Snaps to the exact resting y because the last call may land past 400 ms; mode 1
				// has no case, so y stays put from here on.
				y = ro.game_height / 2 - dialogI(40);
				mode = 1;
			}
			break;
		case 2:
			time = (int) (now - start_time);
			// The extra 90 degrees runs sin from 1 back down to 0, retracing the slide-in path in
			// reverse over the same 400 ms.
			angle = Math.toRadians(time * 90 / 400f + 90f);
			y = (int) (Math.sin(angle) * ro.game_height) - ro.game_height / 2 - dialogI(40);

			if (time >= 400) {
				closeDialog();
			}
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void closeDialog() {
		// The parent is the wrapping layer, so removing it from its own parent takes the layer and
		// this dialog out together.
		DrawObject parent = getParentObject();
		parent.getParentObject().removeChild(parent);
	}

	@Override
	public int onBack() {
		// The guard keeps a repeated back press during the slide-out from restarting its clock.
		if (mode != 2) {
			start_time = System.currentTimeMillis();
			mode = 2;
		}
		return 0;
	}
}
