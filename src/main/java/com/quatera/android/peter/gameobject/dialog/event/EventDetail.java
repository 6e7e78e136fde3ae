/*
 * Shows an animated result dialog for a limited event: the character, the support character, the
 * earned point breakdown, the crop reward, and a stage-clear popup when one applies. onAttach
 * builds the static layout under bg2. run() then adds the timed elements frame by frame, measured
 * from the first frame. Each PointLabel fades in and can fire a callback that places a
 * GoodGreatStamp beside it. The close button and StageClearRewardDialog appear only after the
 * animation has run.
 */
package com.quatera.android.peter.gameobject.dialog.event;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RotateSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.event.data.EventProperty;
import com.quatera.android.peter.gameobject.dialog.event.data.EventSupport;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Chara;
import com.quatera.android.peter.model.data.LimitedEvent;
import com.quatera.android.peter.model.data.MarketSd;

public class EventDetail extends DrawObject implements DialogBack {

	/**
	 * Panel that every label, stamp and face is added to, so their offsets are relative to it.
	 */
	SpriteObject bg2 = new SpriteObject();
	TextObject currentPoint = new TextObject();
	CloseButton close = new CloseButton();
	/**
	 * Created at most once, and only when the event progress crossed a hundred boundary.
	 */
	ClearStamp clear;
	StageClearRewardDialog clearRewardDialog;

	PointLabel basePoint;
	/**
	 * Replaces currentPoint at 3300 ms and shows the new total, oldPoint plus all three parts of
	 * points.
	 */
	PointLabel currentPoint2;
	TextObject supportPoint;
	TextObject decoPoint;
	TextObject totalPoint;
	GoodGreatStamp stamp1;
	GoodGreatStamp stamp2;
	GoodGreatStamp stamp3;

	/**
	 * Zero until the first run() call, which records the time and adds nothing else.
	 */
	long startTime;
	private final LimitedEvent limitedEvent;
	private final EventSupport eventSupport;
	private final EventProperty eventProperty;
	/**
	 * Three point parts shown in order: points[0] on the base label, points[1] on the support
	 * label, points[2] on the deco label.
	 */
	private final int points[];
	private final int oldPoint;
	/**
	 * Progress before this result, compared by hundreds against the stored progress to detect a
	 * stage clear.
	 */
	private final int oldProgress;
	private final int decoCount;
	private final int addCandy;
	private final int addDeco;

	public EventDetail(final LimitedEvent limitedEvent, final EventSupport eventSupport, final EventProperty eventProperty,
			final int points[], final int oldPoint, final int oldProgress, final int decoCount,
			final int addCandy, final int addDeco) {
		this.limitedEvent = limitedEvent;
		this.eventSupport = eventSupport;
		this.eventProperty = eventProperty;
		this.points = points;
		this.oldPoint = oldPoint;
		this.oldProgress = oldProgress;
		this.decoCount = decoCount;
		this.addCandy = addCandy;
		this.addDeco = addDeco;
	}

	/**
	 * Each frame compares the elapsed time with fixed thresholds: base at 500 ms, support at 1200,
	 * deco at 1900, total at 2600, new total and clear stamp at 3300, close button and popup at
	 * 4500. Null checks make each element get created once, and later frames only pass through.
	 */
	@Override
	public void run() {
		super.run();
		final long time = System.currentTimeMillis();
		final RootObject ro = (RootObject) getRootObject();
		if (startTime <= 0) {
			startTime = time;
		} else {
			final long dt = (time - startTime);
			if (dt >= 4500) {
				close.isVisible = true;
				final int progress = ro.userData.eventData.progress.get(ro.userData.eventData.eventId);
				// Integer division puts progress into blocks of a hundred. For example,
				// oldProgress 250 and progress 310 give 2 and 3, so the popup opens. It opens only
				// once, because showPopup checks for an existing dialog.
				if ((progress / 100) != (oldProgress / 100)) {
					showPopup();
				}
			}
			if (dt >= 3300) {
				if (clear == null) {
					final int progress = ro.userData.eventData.progress.get(ro.userData.eventData.eventId);
					if ((progress / 100) != (oldProgress / 100)) {
						clear = new ClearStamp();
						bg2.addChild(clear);
					}
				}
				// The old value is hidden but kept, because its position is copied to the new
				// total label.
				currentPoint.isVisible = false;
				if (currentPoint2 == null) {
					currentPoint2 = new PointLabel(Integer.toString(oldPoint + points[0] + points[1] + points[2]));
					currentPoint2.x = currentPoint.x;
					currentPoint2.y = currentPoint.y;
					bg2.addChild(currentPoint2);
				}
			}
			if (dt >= 2600 && totalPoint == null) {
				totalPoint = new PointLabel("+" + (points[0] + points[1] + points[2]));
				totalPoint.x = dialogI(150);
				totalPoint.y = dialogI(30);
				bg2.addChild(totalPoint);
			}
			if (dt >= 1900 && decoPoint == null) {
				// The callback fires 500 ms after this label attaches and picks a stamp from
				// decoCount times the rank parsed from paid_series_effect. For example, 4 times
				// 5000 is 20000, which reaches 16000, so it shows great. Any product of 1 or more
				// shows good, and zero or less shows no stamp.
				decoPoint = new PointLabel("+" + points[2], 500, new Runnable() {
					@Override
					public void run() {
						int stampMode = 0;
						final int decorank = Integer.parseInt(eventProperty.paid_series_effect);
						if ((decoCount * decorank) >= 16000) {
							stampMode = 2;
						} else if ((decoCount * decorank) >= 1) {
							stampMode = 1;
						}
						if (stampMode > 0) {
							stamp3 = new GoodGreatStamp(stampMode == 2);
							stamp3.x = dialogI(170);
							stamp3.y = dialogI(-10);
							bg2.addChild(stamp3);
						}
					}
				});
				decoPoint.x = dialogI(150);
				decoPoint.y = dialogI(-20);
				bg2.addChild(decoPoint);
			}
			if (dt >= 1200 && supportPoint == null) {
				supportPoint = new PointLabel("+" + points[1], 500, new Runnable() {
					@Override
					public void run() {
						int stampMode = 0;
						// The support character id, also used in onAttach to find the right-hand
						// face.
						final int select = Integer.parseInt(eventSupport.saler);
						int effect = 0;
						try {
							// Character ids index character_effect starting at one. A bad index,
							// null or non-numeric entry lands in the catch, effect stays 0, and no
							// stamp is shown.
							effect = Integer.parseInt(eventProperty.character_effect[select - 1]);
						} catch (final Exception e) {
						}
						// An effect of 2000 or more shows great, 1000 to 1999 shows good, and
						// anything lower shows nothing.
						if (effect >= 2000) {
							stampMode = 2;
						} else if (effect >= 1000) {
							stampMode = 1;
						}
						if (stampMode > 0) {
							stamp2 = new GoodGreatStamp(stampMode == 2);
							stamp2.x = dialogI(170);
							stamp2.y = dialogI(-50);
							bg2.addChild(stamp2);
						}
					}
				});
				supportPoint.x = dialogI(150);
				supportPoint.y = dialogI(-60);
				bg2.addChild(supportPoint);
			}
			if (dt >= 500 && basePoint == null) {
				basePoint = new PointLabel("+" + points[0], 500, new Runnable() {
					@Override
					public void run() {
						int stampMode = 0;
						// The base stamp uses the selected character, while the support stamp uses
						// the saler id.
						final int select = ro.userData.eventData.selectedCharaId;
						int effect = 0;
						try {
							effect = Integer.parseInt(eventProperty.character_effect[select - 1]);
						} catch (final Exception e) {
						}
						if (effect >= 2000) {
							stampMode = 2;
						} else if (effect >= 1000) {
							stampMode = 1;
						}
						if (stampMode > 0) {
							stamp1 = new GoodGreatStamp(stampMode == 2);
							stamp1.x = dialogI(170);
							stamp1.y = dialogI(-90);
							bg2.addChild(stamp1);
						}
					}
				});
				basePoint.x = dialogI(150);
				basePoint.y = dialogI(-100);
				bg2.addChild(basePoint);
			}
		}
	}

	/**
	 * Builds the fixed layout once when attached. The dialog is centred at x 480 and half the game
	 * height, and all offsets go through dialogI and dialogF40.
	 */
	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject) getRootObject();
		x = 480;
		y = ro.game_height / 2;
		// The selected character supplies the name label and the centre face.
		final Chara chara = ro.dataHolders.charaHolder.findById(ro.userData.eventData.selectedCharaId);
		final SpriteObject bg = new SpriteObject();
		bg.key = "EventBackground.png";
		addChild(bg);

		bg2.key = "common_067.png";
		bg2.y = dialogI(-24);
		bg2.scaleX = dialogF40(2.5f);
		bg2.scaleY = dialogF40(2.0f);
		bg.addChild(bg2);

		final TextObject to = new TextObject();
		to.text = ro.dataHolders.localizableStrings.getText("resultString", "");
		to.x = dialogI(0);
		to.y = dialogI(-170);
		to.size = 34;
		to.color = Color.BLACK;
		to.align = 1;
		bg2.addChild(to);

		final TextObject to1 = new TextObject();
		to1.text = chara.getName(ro);
		to1.x = dialogI(50);
		to1.y = dialogI(-100);
		to1.size = 20;
		to1.color = Color.BLACK;
		to1.align = 2;
		bg2.addChild(to1);

		final TextObject to2 = new TextObject();
		to2.text = ro.dataHolders.localizableStrings.getText("limited_event19", limitedEvent.title_of_main_charater_ja);
		to2.x = dialogI(50);
		to2.y = dialogI(-60);
		to2.size = 20;
		to2.color = Color.BLACK;
		to2.align = 2;
		bg2.addChild(to2);

		final TextObject to3 = new TextObject();
		to3.text = ro.dataHolders.localizableStrings.getText("limited_event20", "");
		to3.x = dialogI(50);
		to3.y = dialogI(-20);
		to3.size = 20;
		to3.color = Color.BLACK;
		to3.align = 2;
		bg2.addChild(to3);

		final SpriteObject line = new SpriteObject();
		line.key = "common_074.png";
		line.x = dialogI(0);
		line.y = dialogI(-20);
		line.scaleY = line.scaleX = dialogF40(1.5f);
		bg2.addChild(line);

		final TextObject to4 = new TextObject();
		to4.text = ro.dataHolders.localizableStrings.getText("limited_event21", "");
		to4.x = dialogI(50);
		to4.y = dialogI(30);
		to4.size = 20;
		to4.color = Color.BLACK;
		to4.align = 2;
		bg2.addChild(to4);

		final SpriteObject frame = new SpriteObject();
		frame.key = "story_frame2.png";
		frame.y = dialogI(150);
		frame.scaleY = frame.scaleX = dialogF40(1.5f);
		bg2.addChild(frame);

		final TextObject to5 = new TextObject();
		to5.text = ro.dataHolders.localizableStrings.getText("limited_event22", limitedEvent.name_of_score_ja);
		to5.x = dialogI(50);
		to5.y = dialogI(125);
		to5.size = 20;
		to5.color = Color.BLACK;
		to5.align = 2;
		bg2.addChild(to5);

		currentPoint.color = Color.BLACK;
		// Starts at the pre-result total, and run() swaps it out later.
		currentPoint.text = Integer.toString(oldPoint);
		currentPoint.x = dialogI(150);
		currentPoint.y = dialogI(150);
		currentPoint.size = 24;
		currentPoint.color = Color.BLACK;
		currentPoint.align = 2;
		bg2.addChild(currentPoint);

		// need_crops
		long crop = 0;
		try {
			// A missing or non-numeric need_crops value gives 0, so the coin reward shows +0.
			crop = Integer.parseInt(eventProperty.need_crops);
		} catch (final java.lang.NumberFormatException e) {
			crop = 0;
		}
		// The product uses long arithmetic because crop is long. For example, crop_limit 500 and
		// need_crops "20" give 500 * 20 / 100 = 100.
		final int addCoin = (int) (ro.userData.basket.crop_limit * crop / 100);
		final SpriteObject coin = new SpriteObject();
		coin.key = "common_022.png";
		coin.x = dialogI(50);
		coin.y = dialogI(220);
		coin.scaleY = coin.scaleX = dialogF40(1.0f);
		bg2.addChild(coin);

		final TextObject to6 = new TextObject();
		to6.text = "+" + addCoin;
		to6.x = dialogI(150);
		to6.y = dialogI(210);
		to6.size = 20;
		to6.color = Color.BLACK;
		to6.align = 2;
		bg2.addChild(to6);

		close.touchPriority = 301;
		close.x = (int) (425 * ro.DIALOG_SCALE) - w / 2;
		close.y = (int) (-ro.game_height / 2 + 50 * ro.DIALOG_SCALE) - h / 2;
		close.click = new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		};
		// Kept hidden until 4500 ms so the dialog cannot be closed during the animation.
		close.isVisible = false;
		bg.addChild(close);

		// キャラクター表示
		final SpriteObject face = new SpriteObject();
		face.key = chara.face_image;
		Texture tex = ro.textureManager.findTexture(face.key);
		face.x = dialogI(-230);
		face.scaleY = face.scaleX = dialogF(1.5f);
		// Places the face so its bottom edge, scaled by 1.5, sits near the bottom of the screen.
		// For example, game_height 640 and sp_h 200 give 320 - 150 + 58 = 228 before dialogI.
		face.y = dialogI(ro.game_height / 2 - tex.sp_h * 1.0f * 1.5f / 2 + 58);
		face.isFlip = true;
		bg2.addChild(face);

		final SpriteObject face1 = new SpriteObject();
		face1.key = "face1.png";
		tex = ro.textureManager.findTexture(face1.key);
		face1.x = dialogI(-370);
		face1.scaleY = face1.scaleX = dialogF(1.5f);
		face1.y = dialogI(ro.game_height / 2 - tex.sp_h * 1.0f * 1.5f / 2 + 58);
		face1.isFlip = true;
		bg2.addChild(face1);

		// Integer.parseInt throws here if saler is not numeric.
		final int charaId = Integer.parseInt(eventSupport.saler);
		final Chara support = ro.dataHolders.charaHolder.findById(charaId);
		final SpriteObject face2 = new SpriteObject();
		face2.key = support.face_image;
		tex = ro.textureManager.findTexture(face2.key);
		face2.x = dialogI(370);
		face2.scaleY = face2.scaleX = dialogF(1.5f);
		face2.y = dialogI(ro.game_height / 2 - tex.sp_h * 1.0f * 1.5f / 2 + 58);
		bg2.addChild(face2);
	}

	/**
	 * Returns 0 without acting, while the nested reward dialog closes itself and returns 1.
	 */
	@Override
	public int onBack() {
		return 0;
	}

	/**
	 * Assumes this dialog is the child of a ModalLayer. It removes that layer from its parent, and
	 * any other parent fails the cast.
	 */
	private void closeDialog() {
		final ModalLayer modal = (ModalLayer) getParentObject();
		modal.getParentObject().removeChild(modal);
	}

	private void showPopup() {
		if (clearRewardDialog == null) {
			final RootObject root = (RootObject) getRootObject();
			clearRewardDialog = new StageClearRewardDialog();
			clearRewardDialog.show(root);
		}
	}

	/**
	 * A non-static inner class, so it reads addCandy and addDeco from the enclosing result.
	 */
	public class StageClearRewardDialog extends SpriteObject implements DialogBack {

		protected CommonButton ok;

		@Override
		public void onAttach() {
			super.onAttach();
			final RootObject ro = (RootObject) getRootObject();
			key = "common_030.png";
			scaleX = scaleY = scale40(2.0f);
			x = 480;
			y = ro.game_height / 2;

			final TextObject to = new TextObject();
			to.text = ro.dataHolders.localizableStrings.getText("limited_event23", "");
			to.y = dialogI(-150);
			to.size = 30;
			to.color = Color.BLACK;
			to.align = 1;
			addChild(to);

			// キャンディーの読み込み
			final SpriteObject candy = new SpriteObject();
			candy.key = "common_024.png";
			candy.x = dialogI(-20);
			candy.y = dialogI(-50);
			candy.scaleY = candy.scaleX = dialogF40(2.0f);
			addChild(candy);

			final TextObject to1 = new TextObject();
			to1.text = Integer.toString(addCandy);
			to1.x = dialogI(50);
			to1.size = 30;
			to1.color = Color.BLACK;
			to1.align = 0;
			candy.addChild(to1);

			// With a deco reward, the candy moves left so the deco image can sit to its right.
			if (addDeco > 0) {
				final MarketSd msd = ro.dataHolders.marketSdHolder.findById(addDeco);
				candy.x = dialogI(-100);
				final SpriteObject deco = new SpriteObject();
				deco.key = msd.getDefaultImageKey();
				deco.x = dialogI(100);
				deco.y = dialogI(-50);
				// Items of size 22 are drawn at 0.8 and all others at 1.6.
				if (msd.size == 22) {
					deco.scaleX = deco.scaleY = dialogF(0.8f);
				} else {
					deco.scaleX = deco.scaleY = dialogF(1.6f);
				}
				addChild(deco);
			}

			// Picks one of two message keys: limited_event26 with the candy count and deco name
			// when there is a deco reward, otherwise limited_event25 with the candy count alone.
			final TextObject to2 = new TextObject();
			if (addDeco > 0) {
				final MarketSd msd = ro.dataHolders.marketSdHolder.findById(addDeco);
				to2.text = ro.dataHolders.localizableStrings.getText("limited_event26", addCandy, msd.getName(ro));
			} else {
				to2.text = ro.dataHolders.localizableStrings.getText("limited_event25", addCandy);
			}
			to2.y = dialogI(50);
			to2.size = 20;
			to2.color = Color.BLACK;
			to2.align = 1;
			to2.width = 420;
			addChild(to2);

			final String buttonText = ro.dataHolders.localizableStrings.getText("button1_OK");
			ok = new CommonButton(1001, buttonText, new Runnable() {
				@Override
				public void run() {
					okButtonClick();
				}
			});
			ok.y = dialogI(120);
			addChild(ok);
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		/**
		 * Plays the open sound and wraps the dialog in a ModalLayer on the message layer.
		 * closeDialog later relies on that parent.
		 */
		public void show(final RootObject ro) {
			ro.soundManager.playSE("menuClose_Open.wav");
			final ModalLayer modal = new ModalLayer(1000, this);
			ro.game.messageDialogLayer.addChild(modal);
		}

		protected void closeDialog() {
			final ModalLayer layer = (ModalLayer) getParentObject();
			layer.getParentObject().removeChild(layer);
		}

		/**
		 * The back key acts like pressing OK and returns 1, unlike EventDetail's onBack.
		 */
		@Override
		public int onBack() {
			okButtonClick();
			return 1;
		}

		private void okButtonClick() {
			final RootObject ro = (RootObject) getRootObject();
			ro.soundManager.playSE("menuClose_Open.wav");
			closeDialog();
		}
	}

	/**
	 * A text label that fades in from transparent black and can run one callback after a delay
	 * measured from its own attach time.
	 */
	class PointLabel extends TextObject {
		private final Runnable nextRun;
		/**
		 * Zero or less means no callback is pending. It is set to -1 after the callback runs so it
		 * fires only once.
		 */
		private int nextTime;
		long startTime;

		public PointLabel(final String str) {
			// Uses -1 and no callback, so run() only fades the text.
			this(str, -1, null);
		}

		public PointLabel(final String str, final int nextTime, final Runnable nextRun) {
			text = str;
			this.nextTime = nextTime;
			this.nextRun = nextRun;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			color = 0;
			size = 24;
			align = 2;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			super.run();
			final long time = System.currentTimeMillis();
			final long dt = time - startTime;
			// The alpha rises linearly over 500 ms into the top byte and the colour stays black.
			// For example, dt 250 gives 127, so color is 0x7F000000.
			if (dt < 500) {
				final int alpha = (int) ((255 * dt) / 500);
				color = alpha << 24;
			} else {
				// 0xff << 24 is opaque black stored as a negative int.
				color = 0xff << 24;
			}

			if (nextTime > 0 && dt >= nextTime) {
				nextRun.run();
				nextTime = -1;
			}
		}
	}

	/**
	 * A rotated stamp that grows in from scale 4 to scale 2 and from invisible to opaque over 200
	 * ms, using the great or good image.
	 */
	class GoodGreatStamp extends RotateSpriteObject {
		long startTime;
		private final boolean isGreat;

		public GoodGreatStamp(final boolean isGreat) {
			this.isGreat = isGreat;
		}

		@Override
		public void onAttach() {
			super.onAttach();
			if (isGreat) {
				key = "LEStamp_great.png";
			} else {
				key = "LEStamp_good.png";
			}
			scale = dialogF40(4.0f);
			angle = 25;
			alpha = 0;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			super.run();
			final long time = System.currentTimeMillis();
			final long dt = time - startTime;
			// For example, dt 100 gives alpha 0.5 and a scale of dialogF40(3.0).
			if (dt < 200) {
				alpha = (float) dt / 200.0f;
				scale = dialogF40(4.0f - ((2 * dt) / 200.0f));
			} else {
				alpha = 1.0f;
				scale = dialogF40(2.0f);
			}
		}
	}

	/**
	 * The stage-clear stamp over the character face, added once by run() at 3300 ms when a hundred
	 * boundary was crossed.
	 */
	class ClearStamp extends RotateSpriteObject {
		long startTime;

		@Override
		public void onAttach() {
			super.onAttach();

			key = "LEStageClear.png";
			x = dialogI(-230);
			y = dialogI(-110);
			scale = dialogF40(3f);
			angle = 335;
			alpha = 0;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			super.run();
			final long time = System.currentTimeMillis();
			final long dt = time - startTime;
			// It shrinks from 3 to 2 and fades in over 500 ms. For example, dt 250 gives alpha 0.5
			// and a scale of dialogF40(2.5).
			if (dt < 500) {
				alpha = (float) dt / 500.0f;
				scale = dialogF40(3.0f - ((float) dt / 500.0f));
			} else {
				alpha = 1.0f;
				scale = dialogF40(2.0f);
			}
		}

	}
}
