/*
 * Runs one round. start picks the mode, builds the timeline and starts music. run, called every
 * frame, counts a 40 s countdown down by wall time, moves Peter while the screen is held, applies
 * the guard timeline and collects items. Walking longer than MISS_TIME while the guard is red
 * counts a miss. Three misses or passing the goal stop play and set isDialogWait, and the result
 * dialog appears two seconds after redStartTime. Running out of time shows the time-up result
 * instead.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;

import java.util.Date;

public class MiniGame1Logic {
	/**
	 * Milliseconds the player may keep walking after the guard turns red before a miss is counted.
	 */
	public static final int MISS_TIME = 450;

	/**
	 * Stays -1 until moveMcGregor first applies a timeline state.
	 */
	public int currentStateIndex = -1;
	public int getItemCount;
	public float distance;
	public boolean isWalk;
	public int miss;
	public int score;
	public float speed;
	public McGregorState[] stageData;
	public boolean isGamePlaying;
	public long redStartTime;
	public boolean isDialogWait;
	public int coin;
	public int xp;
	private int mode;
	public int gameTime;

	private long oldTime = -1;
	/**
	 * 40000 ms matches the 40000 limit the timeline is built up to.
	 */
	public int lastTime = 40000;

	private final MiniGame1Dialog dialog;

	public MiniGame1Logic(MiniGame1Dialog dialog) {
		this.dialog = dialog;
	}

	public void calcScore() {
		int getScore;
		switch(this.mode) {
		case 1:
			getScore = 100;
			break;
		case 2:
			getScore = 125;
			break;
		case 3:
			getScore = 150;
			break;
		default:
			getScore = 50;
			break;
		}
		// Example in mode 1 with 5 items and 1 miss: 500 - 200 = 300, giving coin = xp = 12.
		// Practice rounds leave coin and xp untouched.
		this.score = this.getItemCount * getScore - this.miss * getScore * 2;
		if(this.score < 0) {
			this.score = 0;
		}

		if(!this.dialog.isPractice) {
			xp = coin = this.score  / 25;
		}
		this.dialog.refreshScore(score);
	}


	public void start(int mode) {
		RootObject ro = (RootObject)this.dialog.getRootObject();

		Platform.debugLog("start minigame1-mode=" + mode);
		this.mode = mode;
		this.isGamePlaying = true;
		this.stageData = MGDifficultyMatrix.createStageData(mode);

		System.out.println(this.dialog.td);
		if(!this.dialog.isPractice) {
			this.dialog.td.time = new Date();
			ro.dataHolders.saveDataManager.requestSave();
		}
		ro.soundManager.playBGM("MinigameBGM.m4a");
	}

	public void run() {
		final RootObject ro = (RootObject)this.dialog.getRootObject();
		long now = System.currentTimeMillis();
		// 2秒後にクリア表示
		if(this.isDialogWait && now - this.redStartTime > 2000) {
			this.isDialogWait = false;
			if(this.miss >= 3) {
				gameOver();
			} else {
				gameClear();
			}
		} else if(this.isGamePlaying) {
			if(this.oldTime < 0) {
				this.oldTime = now;
			}
			// On the first frame oldTime equals now, so nothing is deducted.
			this.lastTime -= now - oldTime;
			if(this.lastTime < 0) {
				this.lastTime = 0;
			}
			this.dialog.setSky(40000 - this.lastTime);
			if(this.isWalk) {
				McGregorState data = this.stageData[this.currentStateIndex];
				if(data.state == McGregorState.STATE_RED) {
					// redStartTime is not reset after a miss, so pressing again in the same red
					// phase counts another miss at once.
					if(now - redStartTime > MISS_TIME) {
						this.miss++;
						if(this.miss > 3) {
							this.miss = 3;
						}
						this.calcScore();
						this.dialog.mcGregor.setAlert(this.miss);
						if(this.miss >= 3) {
							this.isGamePlaying = false;
							this.isDialogWait = true;
							return;
						}
						this.onRelease();
					}

				}
				this.distance += this.speed;
				this.dialog.setScroll(distance);
				// Frame length measured in 1/70 s units: a 14 ms frame gives 0.98, so speed grows
				// by about 0.0196. oldTime is only updated after this.
				float timeScale = ((now - oldTime) / 1000f) / (1f / 70f);
				this.speed += timeScale * 0.02 * 1;
			}

			// The scan breaks at the first visible item, so only the nearest uncollected one is
			// tested. The goal check runs before the visibility check.
			for(int i = 0; i < 12; i++) {
				SpriteObject so = this.dialog.items[i];
				if(i == 5) continue;
				if(i == 11) {
					if(this.distance > 400 + 249.999f * i * 2) {
						this.isGamePlaying = false;
						this.isDialogWait = true;
						this.redStartTime = now - 300;
						return;
					}
				}
				if(so.isVisible) {
					if(this.distance > 400 + 249.999f * i * 2) {
						so.isVisible = false;
						ro.soundManager.playSE("bell.wav");
						this.getItemCount++;
						this.calcScore();
					}
					break;
				}
			}
			moveMcGregor();
			this.oldTime = now;

			// Checked after the guard update, so the last frame still applies its state.
			if(this.lastTime <= 0) {
				this.isGamePlaying = false;
				timeUp();
			}
		}
	}

	/**
	 * MG1ResultDialog gets 1 here, 0 from gameClear and 2 from gameOver.
	 */
	public void timeUp() {
		Platform.debugLog("time up minigame1");
		RootObject ro = (RootObject)this.dialog.getRootObject();
		MG1ResultDialog result = new MG1ResultDialog(this.dialog, 1);
		ModalLayer modal = new ModalLayer(150, result);
		ro.game.dialogLayer.addChild(modal);
	}

	public void gameClear() {
		Platform.debugLog("clear minigame1");
		RootObject ro = (RootObject)this.dialog.getRootObject();
		// Clearing counts as 20 extra items; in mode 1 that adds 2000 before misses are
		// subtracted.
		this.getItemCount += 20;
		this.calcScore();
		MG1ResultDialog result = new MG1ResultDialog(this.dialog, 0);
		ModalLayer modal = new ModalLayer(150, result);
		ro.game.dialogLayer.addChild(modal);
	}

	public void gameOver() {
		Platform.debugLog("gameover minigame1");
		RootObject ro = (RootObject)this.dialog.getRootObject();
		MG1ResultDialog result = new MG1ResultDialog(this.dialog, 2);
		ModalLayer modal = new ModalLayer(150, result);
		ro.game.dialogLayer.addChild(modal);
	}

	public void end() {
		RootObject ro = (RootObject)this.dialog.getRootObject();
		ro.soundManager.playBGM("FarmBGM.m4a");
	}

	public void onSuspend() {
		Platform.debugLog("on suspend minigame1");
		this.isGamePlaying = false;
	}

	public void onResume() {
		Platform.debugLog("on resume minigame1");
		this.isGamePlaying = true;
		// Resets the frame clock so paused time is not taken off the countdown.
		this.oldTime = System.currentTimeMillis();
	}

	public void onPush() {
		if(this.isGamePlaying) {
			this.isWalk = true;
			// Each press restarts speed at 1.2; release drops it to zero.
			this.speed = 1.2f;
			this.dialog.peter.walk();
		}
	}

	public void onRelease() {
		if(this.isGamePlaying) {
			this.isWalk = false;
			this.speed = 0.f;
			this.dialog.peter.creep();
		}
	}

	private void moveMcGregor() {
		RootObject rootObject = (RootObject)this.dialog.getRootObject();
		// elapsed game time in ms; the latest state whose start has passed is applied
		final int time = 40000 - this.lastTime;
		// Scans backwards for the latest state whose start has passed. It acts only when that
		// index changes, and entering red records redStartTime for the miss check.
		for(int i = this.stageData.length - 1; i >= 0; i--) {
			McGregorState data = this.stageData[i];
			if(time >= data.startTime) {
				if(this.currentStateIndex != i) {
					switch(data.state) {
					case McGregorState.STATE_YELLOW:
						this.dialog.mcGregor.toYellow();
						break;
					case McGregorState.STATE_RED:
						this.dialog.mcGregor.toRed();
						this.redStartTime = System.currentTimeMillis();
						break;
					default:
						this.dialog.mcGregor.toBlue();
						break;
					}
					this.currentStateIndex = i;
				}
				break;
			}
		}
	}
}
