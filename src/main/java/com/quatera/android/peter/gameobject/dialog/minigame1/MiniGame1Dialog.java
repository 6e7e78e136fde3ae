/*
 * Draws the mini-game screen and passes input to MiniGame1Logic. onAttach places the dialog,
 * registers it for touches, builds the layered scene, adds a close button, opens an instruction
 * dialog on top and stops the background music. Each frame, run advances the logic, which calls
 * back into setScroll, setSky and refreshScore and reads items, peter and mcGregor. Touch down and
 * up map to onPush and onRelease. The back key and the close button both go through suspendGame.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.TileData;

import java.util.Random;

public class MiniGame1Dialog extends DrawObject implements TouchListener, DialogBack {
	SpriteObject sky = new SpriteObject();
	TextObject scoreText = new TextObject();
	MG1Peter peter = new MG1Peter();
	MG1McGregeorObject mcGregor = new MG1McGregeorObject();
	DrawObject cabbage3Layer = new DrawObject();
	DrawObject cabbage2Layer = new DrawObject();
	DrawObject cabbage1Layer = new DrawObject();
	DrawObject grandLayer = new DrawObject();
	/**
	 * Indexes 0 to 10 hold pickups, with 5 a "half.png" marker, and 11 holds the goal. The logic
	 * walks all 12, skips 5 and treats 11 as the finish.
	 */
	SpriteObject[] items = new SpriteObject[12];
	MiniGame1Logic logic = new MiniGame1Logic(this);

	final boolean isPractice;
	final TileData td;

	public MiniGame1Dialog(boolean isPractice, TileData td) {
		this.isPractice = isPractice;
		this.td = td;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		final RootObject ro = (RootObject)this.getRootObject();
		this.x = 480;
		this.y = ro.game_height / 2;
		ro.eventManager.addListener(this, this, 101);
		this.setupGameObject();

		CloseButton close = new CloseButton();
		// Gets 102, one above the 101 the dialog registers itself with.
		close.touchPriority = 102;
		close.x = dialogI(420);
		close.y = dialogI(-260);
		close.click = new Runnable() {
			@Override public void run() {
				suspendGame();
			}
		};
		this.addChild(close);

		MG1InstructionDialog inst = new MG1InstructionDialog(this);
		ModalLayer modal = new ModalLayer(150, inst);
		ro.game.dialogLayer.addChild(modal);

		ro.soundManager.stopBGM();
	}

	@Override
	public void run() {
		super.run();
		this.logic.run();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.logic.end();
		RootObject ro = (RootObject)this.getRootObject();
		ro.eventManager.removeListener(this);
		// Frees the sky texture; this relies on sky.key having been set in setupGameObject.
		ro.textureManager.findTexture(this.sky.key).texFile.freeMemory();
	}

	/**
	 * Assumes the parent is a ModalLayer and removes that whole wrapper, not just this object.
	 */
	public void closeDialog() {
		ModalLayer layer = (ModalLayer)this.getParentObject();
		layer.getParentObject().removeChild(layer);
		Platform.debugLog("minigame1 close");
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		switch (event.type) {
		case DOWN:
			logic.onPush();
			break;
		case UP:
			logic.onRelease();
			break;
		default:
			break;
		}

		// Returns true for every event type, so no touch passes through this dialog.
		return true;
	}

	/**
	 * Parallax: far layers move slower. At scroll 1000 the back cabbage row shifts by -100 and the
	 * ground layer, which carries the items, by the full -1000.
	 */
	public void setScroll(float scroll) {
		this.cabbage3Layer.x = dialogI(-scroll * 0.1f);
		this.cabbage2Layer.x = dialogI(-scroll * 0.3f);
		this.cabbage1Layer.x = dialogI(-scroll * 0.4f);
		this.grandLayer.x = dialogI(-scroll * 1f);
	}

	public void setSky(int time) {
		// Slides the sky left as time grows. Time 0 gives 1500, and 40000 gives 1500 - 3076 =
		// -1576 after integer division.
		int dt = (1500 - time / 13);
		sky.x = dialogI(dt);
	}

	private void setupGameObject() {
		RootObject ro = (RootObject)this.getRootObject();
		this.sky.key = "game-sky.png";
		this.sky.scaleX = dialogF(5f);
		this.sky.scaleY = dialogF(5f);
		this.sky.x = dialogI(1500);
		this.sky.y = dialogI(-200);
		this.addChild(sky);

		SpriteObject bg;
		bg = new SpriteObject();
		bg.key = "bg-distant.png";
		bg.scaleX = dialogF(2.5f);
		bg.scaleY = dialogF(2.2f);
		bg.x = dialogI(0);
		bg.y = dialogI(20);
		this.addChild(bg);

		this.addChild(this.cabbage3Layer);
		for(int i = 0; i < 2; i++) {
			bg = new SpriteObject();
			bg.key = "bg-cabbage3-append.png";
			bg.scaleX = dialogF(2.f);
			bg.scaleY = dialogF(2.f);
			// Tiles step by 720*2 minus 2 per tile, so neighbours overlap slightly; i = 1 sits at
			// 1438.
			bg.x = dialogI(0 + i * 720 * 2 - i * 2);
			bg.y = dialogI(-24);
			this.cabbage3Layer.addChild(bg);
		}
		this.cabbage3Layer.addChild(mcGregor);

		this.addChild(this.cabbage2Layer);
		for(int i = 0; i < 3; i++) {
			bg = new SpriteObject();
			bg.key = "bg-cabbage2-append.png";
			bg.scaleX = dialogF(2.f);
			bg.scaleY = dialogF(2.f);
			bg.x = dialogI(0 + i * 720 * 2 - i * 2);
			bg.y = dialogI(80);
			this.cabbage2Layer.addChild(bg);
		}

		this.addChild(this.cabbage1Layer);
		for(int i = 0; i < 3; i++) {
			bg = new SpriteObject();
			bg.key = "bg-cabbage1-append.png";
			bg.scaleX = dialogF(1.8f);
			bg.scaleY = dialogF(1.8f);
			// Same tiling rule, using this row's 799 * 1.8 step.
			bg.x = dialogI(0f + i * 799 * 1.8f - i * 2);
			bg.y = dialogI(100);
			this.cabbage1Layer.addChild(bg);
		}

		this.addChild(this.grandLayer);
		for(int i = 0; i < 6; i++) {
			bg = new SpriteObject();
			bg.key = "bg-grand-append.png";
			bg.scaleX = dialogF(2f);
			bg.scaleY = dialogF(2f);
			bg.x = dialogI(0 + i * 720 * 2 - i * 2);
			bg.y = dialogI(260);
			this.grandLayer.addChild(bg);
		}
		for(int i = 0; i < 6; i++) {
			bg = new SpriteObject();
			bg.key = "bg-hedge-append.png";
			bg.scaleX = dialogF(2f);
			bg.scaleY = dialogF(2f);
			bg.x = dialogI(0 + i * 720 * 2 - i * 2);
			bg.y = dialogI(155);
			this.grandLayer.addChild(bg);
		}
		String[] itemKeys = {
				"carrot_icon.png",
				"radish_icon.png",
				"radish.png",
				"parsley_icon.png",
		};

		// アイテム出現
		Random rand = new Random();
		// Items sit at 400 + about 500*i. MiniGame1Logic uses the same formula as its pickup
		// threshold, so the two must stay in step. i = 0 sits at 400 and i = 1 near 900.
		for(int i = 0; i < 11; i++) {
			SpriteObject s = new SpriteObject();
			items[i] = s;
			s.scaleX = s.scaleY = dialogF(2f);
			if(i == 5) {
				s.key = "half.png";
				Texture tex = ro.textureManager.findTexture(s.key);
				// The y offset comes from the texture height, so sprites line up on the 255 row.
				// The marker and the goal are lifted 40 higher.
				s.y = dialogI(255 - tex.sp_h / 2 - 40);
			} else {
				// nextFloat() * 4 truncates to 0..3, one of the four keys.
				int r = (int)(rand.nextFloat() * 4);
				s.key = itemKeys[r];
				Texture tex = ro.textureManager.findTexture(s.key);
				s.y = dialogI(255 - tex.sp_h / 2);
			}
			s.x = dialogI(400 + 249.999f * i * 2);
			this.grandLayer.addChild(s);
		}
		{
			int i = 11;
			SpriteObject s = new SpriteObject();
			this.items[i] = s;
			s.key = "goal.png";
			s.scaleX = s.scaleY = dialogF(2f);
			// The goal lands at 400 + 249.999*22, about 5900.
			s.x = dialogI(400 + 249.999f * i * 2);
			Texture tex = ro.textureManager.findTexture(s.key);
			s.y = dialogI(255 - tex.sp_h / 2 - 40);
			this.grandLayer.addChild(s);
		}

		this.addChild(peter);

		this.scoreText.size = this.dialogF(40);
		this.scoreText.color = 0xff000000;
		this.scoreText.x = this.dialogI(-480);
		this.scoreText.y = this.dialogI(-320);
		this.addChild(this.scoreText);

		// Shows a score of 0 before the round starts.
		this.refreshScore(0);
	}

	public void refreshScore(int score) {
		final RootObject ro = (RootObject)this.getRootObject();
		this.scoreText.text = ro.dataHolders.localizableStrings.getText("minigame8", "") + ":" + score;
	}

	/**
	 * Acts only while a round is playing, so it does nothing during the instructions or the
	 * end-of-round wait. OK closes the dialog. Cancel resumes, and onResume resets the frame clock
	 * so the pause is not counted.
	 */
	private void suspendGame() {
		RootObject ro = (RootObject)this.getRootObject();
		if(this.logic.isGamePlaying) {
			logic.onSuspend();
			SelectDialog dialog = new SelectDialog("n48title", "n48content") {
				@Override
				public void onOk() {
					MiniGame1Dialog.this.closeDialog();
				}

				@Override
				public void onCancel() {
					MiniGame1Dialog.this.logic.onResume();
				}
			};
			dialog.show(ro);
		}
	}

	/**
	 * Always goes through the suspend path and returns 0 either way.
	 */
	@Override public int onBack() {
		this.suspendGame();
		return 0;
	}
}
