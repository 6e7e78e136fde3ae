/*
 * Bottom panel that describes one farm tile. show() fills it from the tile and the tile's market
 * data, starts it just below the screen and highlights the tile on the farm; close() hides it
 * again and restores the game's icons. While the panel is visible, run() slides it upward and
 * redraws the growth bar and remaining time each frame from td.time and td.timeLeft. Depending on
 * the item, the panel offers a candy button that spends candy to finish the timer at once, or a
 * start button that opens one of three mini-game dialogs in play or practice mode. td and msd are
 * set by show() and cleared by close(), so every handler depends on show() having run first.
 */
package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.gameobject.dialog.minigame1.MiniGame1Dialog;
import com.quatera.android.peter.gameobject.dialog.minigame2.MiniGame2Dialog;
import com.quatera.android.peter.gameobject.dialog.minigame3.MiniGame3Dialog;
import com.quatera.android.peter.gameobject.dialog.story.StoryDialog;
import com.quatera.android.peter.gameobject.main.Farm;
import com.quatera.android.peter.model.GameState;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Story;
import com.quatera.android.peter.model.log.S3OperationLog;

import java.util.ArrayList;
import java.util.Date;

public class CropInfoWindow extends SpriteButtonObject {

	/**
	 * Touch rectangle {x, y, width, height} of 960 by 170, which is twice w and h.
	 */
	int[] area;
	TextObject name = new TextObject();
	SpriteObject icon = new SpriteObject();
	SpriteObject progress = new SpriteObject();
	TextObject progressText = new TextObject();
	TextObject timeText = new TextObject();
	TextObject note = new TextObject();
	TextObject startText = new TextObject();
	TextObject timeLabel = new TextObject();
	SpriteObject progress_bg = new SpriteObject();
	/**
	 * Resting y of the panel. It is h*2 = 170 above the off-screen start y that show() uses, so
	 * the panel rises by its full doubled height.
	 */
	int scroll_target;
	/**
	 * Tile currently shown. show() sets it and close() sets it back to null.
	 */
	TileData td;
	SpriteButtonObject startButton;
	SpriteButtonObject candy;
	TextObject candyLabel = new TextObject();
	/**
	 * Market entry looked up from td.id. Its effect_code, sd_type and generate_frequency choose
	 * which controls show() makes visible.
	 */
	MarketSd msd;
	/**
	 * Set by show() when a mini-game timer has not yet run out. It is passed to the mini-game
	 * dialog so the game starts in practice mode.
	 */
	boolean isPractice;

	public CropInfoWindow() {
		this.w = 480;
		this.h = 85;
		area = new int[]{0, 0, w * 2, h * 2};
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();

		this.key = "common_031.png";
		this.isDirectPosition = true;
		this.isVisible = false;

		this.scaleX = scale40(2f);
		this.scaleY = scale40(2f);
		scroll_target = ro.game_height + 8 - 170;

		icon.x = 100;
		icon.y = 84;
		icon.scaleX = scale40(1.2f);
		icon.scaleY = scale40(1.2f);
		this.addChild(icon);

		// The close, start and candy buttons all use touch priority 51, one above the panel's own
		// 50.
		CloseButton close = new CloseButton();
		close.x = 900;
		close.y = 26;
		close.touchPriority = 51;
		close.click = new Runnable() {
			@Override
			public void run() {
				CropInfoWindow.this.close();
			}
		};
		this.addChild(close);

		startButton = new SpriteButtonObject() {
			final int[] area = new int[]{-104, -36, 208, 72};

			@Override
			public int getTouchPriority() {
				return 51;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if (isSelected) {
					// The button is tinted grey while pressed and returns to untinted white when
					// released.
					color = 0xff888888;
				} else {
					color = 0xffffffff;
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				RootObject ro = (RootObject) getRootObject();
				// The branch is chosen from the msd of the tile that show() last set. Any other
				// effect_code does nothing.
				switch (msd.effect_code) {
					case 0x1e: // ミニゲーム1
						startMinigame1(ro);
						break;
					case 0x1f: // ミニゲーム2
						// Mini-game 2 plays the level-201 story first, once only. The flag is set
						// and saved only after the story dialog detaches, and the game then starts
						// from that callback. If the story list is empty, the click does nothing.
						if (!ro.userData.isMiniGame2Story) {
							ArrayList<Story> story = ro.dataHolders.storyHolder.findByLv(201);
							if (story.size() > 0) {
								StoryDialog dialog = new StoryDialog(story) {

									@Override
									public void onDetach() {
										super.onDetach();
										ro.userData.isMiniGame2Story = true;
										ro.dataHolders.saveDataManager.requestSave();
										Platform.debugLog("start mini game 2");
										startMinigame2(ro);
									}
								};
								// The story is posted to the window queue, while the mini-game
								// modals are added straight to dialogLayer.
								ModalLayer layer = new ModalLayer(100, dialog);
								ro.game.windowQueue.postWindow(layer);
							}
						} else {
							Platform.debugLog("start mini game 2");
							startMinigame2(ro);
						}
						break;
					case 0x20: // ミニゲーム3
						Platform.debugLog("start mini game 3");
						startMinigame3(ro);
				}
			}
		};
		startButton.key = "common_035.png";
		startButton.scaleX = startButton.scaleY = scale40(2f);
		startButton.x = 600;
		startButton.y = 100;
		this.addChild(startButton);
		startText.text = ro.dataHolders.localizableStrings.getText("play");
		startText.align = 1;
		startText.y = -20;
		startText.color = 0xff000000;
		startText.size = 28;
		startButton.addChild(startText);

		// The candy button finishes the current timer at once when the player has at least
		// getCandyCount() candy. It grows from 2 to 2.2 scale while pressed.
		candy = new SpriteButtonObject() {
			int[] area = new int[]{-50, -50, 100, 100};

			@Override
			public int getTouchPriority() {
				return 51;
			}

			@Override
			public void onSelectedChanged(boolean isSelected) {
				if (isSelected) {
					scaleX = scale40(2.2f);
					scaleY = scale40(2.2f);
				} else {
					scaleX = scale40(2f);
					scaleY = scale40(2f);
				}
			}

			@Override
			public int[] getTouchArea() {
				return area;
			}

			@Override
			public void onClick() {
				RootObject ro = (RootObject) getRootObject();
				if (ro.userData.candy >= getCandyCount(ro)) {
					// Backdating the start time by exactly timeLeft seconds makes the elapsed time
					// equal timeLeft. refreshProgress then shows 100%, and show() treats a
					// mini-game as ready to play.
					td.time = new Date(System.currentTimeMillis() - td.timeLeft * 1000);
					ro.userData.candy -= getCandyCount(ro);

                    // A free use is logged as 800. A paid use is logged as 804 plus the cost, so a
                    // cost of 2 logs 806. While free_candy is positive, getCandyCount returns 0,
                    // so the subtraction above takes nothing.
                    if (ro.userData.free_candy > 0) {
                        ro.userData.free_candy--;
                        S3OperationLog.sendLog(ro, 800, 0, 0, 0, 0);
                    } else {
                        int useCandy = getCandyCount(ro);
                        int id = 804 + useCandy;
                        S3OperationLog.sendLog(ro, id, 0, useCandy, 0, 0);
                    }

					ro.game.statusWindow.statusWindowText.refresh(ro.userData);
					// Only the first active quest of type 10 moves forward, and only by one step.
					for (UserData.QuestProgress qp : ro.userData.getActiveQuest()) {
						if (qp.quest.quest_type == 10) {
							ro.userData.progressQuest(ro, qp, 1);
							break;
						}
					}
					ro.dataHolders.saveDataManager.requestSave();
					ro.soundManager.playSE("upgrade.wav");
					close();
				} else {
					// If the player has too little candy, the shortage dialog opens instead, with
					// its jewel-detach hook left empty.
					ShortCandyDialog dialog = new ShortCandyDialog(ro) {
						@Override
						public void onJewelDialogDetach() {
						}
					};
					dialog.show(ro);
				}
			}
		};
		candy.x = 780;
		candy.y = 86;
		candy.scaleX = scale40(2f);
		candy.scaleY = scale40(2f);
		candy.key = "common_041.png";
		this.addChild(candy);
		candyLabel.x = -16 - 10;
		candyLabel.y = 10;
		candyLabel.color = 0xff000000;
		candyLabel.size = 30;
		candyLabel.align = 1;
		candy.addChild(candyLabel);

		name.x = 185;
		name.y = 30;
		name.color = 0xff000000;
		name.size = 24;
		name.text = "";
		this.addChild(name);
		progress_bg.x = 190;
		progress_bg.y = 70;
		progress_bg.scaleX = scale40(2f);
		progress_bg.scaleY = scale40(2f);
		progress_bg.key = "common_042.png";
		progress_bg.isDirectPosition = true;
		this.addChild(progress_bg);
		// This scaleX is only a start value. refreshProgress replaces it with ritu / 100 * 2, so a
		// full bar has scaleX 2.
		progress.scaleX = 1.36f;
		progress.scaleY = 2f;
		progress.x = 195;
		progress.y = 74;
		progress.key = "PM_001.png";
		progress.isDirectPosition = true;
		this.addChild(progress);

		note.x = 500;
		note.y = 36;
		note.color = 0xff000000;
		note.size = 24;
		note.text = "";
		note.width = 200;
		this.addChild(note);

		progressText.x = 420;
		progressText.y = 62;
		progressText.color = 0xff000000;
		progressText.size = 26;
		progressText.text = "";
		this.addChild(progressText);

		timeLabel.x = 190;
		timeLabel.y = 94;
		timeLabel.color = 0xff000000;
		timeLabel.size = 24;
		timeLabel.text = ro.dataHolders.localizableStrings.getText("remaining");
		this.addChild(timeLabel);

		timeText.x = 320;
		timeText.y = 94;
		timeText.color = 0xff000000;
		timeText.size = 24;
		timeText.text = "";
		this.addChild(timeText);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public int getTouchPriority() {
		return 50;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}

	@Override
	public void onClick() {
	}

	@Override
	public void run() {
		super.run();
		if (isVisible) {
			// Each frame the panel moves a third of the remaining distance plus 1, and is clamped
			// at scroll_target. With 170 to go, the step is 57, which leaves 113.
			y = y - (y - scroll_target) / 3 - 1;
			if (y <= scroll_target) {
				y = scroll_target;
			}
			// The timer text is redrawn each frame only for items whose progress row is visible.
			if (progress.isVisible) {
				RootObject ro = (RootObject) getRootObject();
				refreshProgress(ro);
			}
		}
	}

	/**
	 * Calls made while the panel is visible do nothing, so close() must run before another tile
	 * can be shown.
	 */
	public void show(TileData td, int tileX, int tileY) {
		if (!isVisible) {
			RootObject ro = (RootObject) getRootObject();
			ro.soundManager.playSE("menuClose_Open.wav");
			// Centres a panel 960 wide: game_width / 2 minus w.
			x = ro.game_width / 2 - w * 2 / 2;
			// Starts the panel 8 below the bottom edge so that run() slides it up into view.
			y = ro.game_height + 8;
			isVisible = true;
			this.td = td;

			ro.game.isShowCropInfo = true;
			msd = ro.dataHolders.marketSdHolder.findById(td.id);
			// Items of sd_type 4 are animated decorations. Their icon is the first frame key of
			// the decoration named by thmb_file.
			if (msd.sd_type == 4) {
				this.icon.key = ro.animationDecoManager.animationDecos.get(msd.thmb_file).keys[0];
			} else {
				icon.key = msd.thmb_file;
			}
			name.text = msd.getName(ro);
			name.y = 30;
			startButton.isVisible = false;
			progress.isVisible = true;
			progress_bg.isVisible = true;
			progressText.isVisible = true;
			timeLabel.isVisible = true;
			timeText.isVisible = true;
			if (msd.effect_code >= 0x1e && msd.effect_code <= 0x20) { // ミニゲーム
				note.text = "";
				note.width = 300;
				candy.isVisible = false;
				icon.scaleX = icon.scaleY = 0.75f;
				startButton.isVisible = true;

				long now = System.currentTimeMillis();

				// The timer is ready when start time + timeLeft seconds has passed. With timeLeft
				// 60, Play appears once now reaches td.time + 60000 ms; before that, Practice is
				// shown together with the candy cost.
				if (td.time.getTime() + td.timeLeft * 1000 <= now) {
					candy.isVisible = false;
					startText.text = ro.dataHolders.localizableStrings.getText("button7_PLAY");
					isPractice = false;
				} else {
					candy.isVisible = true;
					startText.text = ro.dataHolders.localizableStrings.getText("button9_PRACTICE");
					candyLabel.text = Integer.toString(getCandyCount(ro));
					isPractice = true;
				}
			} else if (msd.generate_frequency > 0) {
				note.text = msd.getDesc(ro);
				note.width = 300;
				candy.isVisible = false;
				icon.scaleX = icon.scaleY = 0.75f;
			} else if (msd.sd_type == 1) {
				if (ro.userData.free_candy > 0) {
					note.text = ro.dataHolders.localizableStrings.getText("fa1farmbar2");
				} else {
					note.text = ro.dataHolders.localizableStrings.getText("fa1farmbar");
				}
				note.width = 220;
				candy.isVisible = true;
				candyLabel.text = Integer.toString(getCandyCount(ro));
				icon.scaleX = icon.scaleY = 1.2f;
			} else { // その他
				note.text = msd.getDesc(ro);
				note.width = 300;
				candy.isVisible = false;
				icon.scaleX = icon.scaleY = 0.75f;
				name.y = 65;
				progress.isVisible = progress_bg.isVisible = progressText.isVisible = timeLabel.isVisible =
						timeText.isVisible = false;
			}
			if (progress.isVisible) {
				refreshProgress(ro);
			}
			// Full-screen mode is turned off and the status window is shown. The quest, event and
			// full-screen icons are hidden, and close() makes them visible again.
			ro.game.setFullScreenMode(ro, false);
			ro.game.statusWindow.isVisible = true;
			ro.game.questIcon.isVisible = false;
			ro.game.limitedEventIcon.isVisible = false;
			ro.game.fullscreenIcon.isVisible = false;
			ro.game.fullscreenIcon.refresh();

			ro.game.farm.selectTile.isVisible = true;
			// Places the tile highlight on an isometric grid: x = (tileX - tileY) * 40 + 1472 and
			// y = (tileX + tileY) * 20 - 728. Tile (3, 1) gives x 1552 and y -648.
			ro.game.farm.selectTile.x = tileX * 40 - tileY * 40 + 1600 - 128;
			ro.game.farm.selectTile.y = tileX * 20 + tileY * 20 - 320 * 2 - 128 + 40;
			ro.game.farm.selectTile.scaleX = ro.game.farm.selectTile.scaleY = scale40(1);

			if (msd.size == 11) { // サイズ11は選択タイルの画像と位置が異なる
				ro.game.farm.selectTile.key = "common_073.png";
				ro.game.farm.selectTile.y += 20;
			} else {
				ro.game.farm.selectTile.key = "common_072.png";
			}

		}
	}

	/**
	 * Clearing td and msd makes refreshProgress return early. close() does not restore the status
	 * window or full-screen mode that show() changed.
	 */
	public void close() {
		RootObject ro = (RootObject) getRootObject();
		isVisible = false;
		ro.game.isShowCropInfo = false;
		ro.game.farm.selectTile.isVisible = false;
		ro.game.questIcon.isVisible = true;
		ro.game.fullscreenIcon.isVisible = true;
		ro.game.limitedEventIcon.isVisible = true;
		ro.game.fullscreenIcon.refresh();
		td = null;
		msd = null;
	}

	/**
	 * Draws the percentage, the bar width and the remaining time from td.time, which is the start,
	 * and td.timeLeft, which is the duration in seconds.
	 */
	private void refreshProgress(RootObject ro) {
		if (td == null || msd == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// Percentage = (int)(100 * elapsed ms / 1000) / timeLeft. With 30000 ms elapsed and
		// timeLeft 60, this gives 3000 / 60 = 50%. The result is clamped to 0–100.
		int ritu = (int) (100f * ((float) (now - td.time.getTime())) / 1000) / td.timeLeft;
		if (ritu > 100) {
			ritu = 100;
		}
		if (ritu < 0) {
			ritu = 0;
		}
		progressText.text = ritu + "%";
		progress.scaleX = ritu / 100f * 2f;

		// Remaining seconds are split into hours, minutes and seconds. 3725 gives "1H,2M,5S", 125
		// gives "2M,5S" and 45 gives "45S". Minutes are printed whenever there are hours, even
		// when they are zero.
		int last_sec = (int) (td.timeLeft - (now - td.time.getTime()) / 1000);
		StringBuilder text = new StringBuilder();
		// Once the timer has run out, a localized "finished" text replaces the countdown.
		if (last_sec <= 0) {
			text.append(ro.dataHolders.localizableStrings.getText("fa1_text4"));
		} else {
			int hh = last_sec / (60 * 60);
			last_sec -= hh * 60 * 60;
			int mm = last_sec / 60;
			last_sec -= mm * 60;
			int ss = last_sec;

			if (hh > 0) {
				text.append(hh).append('H');
			}
			if (mm > 0 || hh > 0) {
				if (text.length() > 0) {
					text.append(',');
				}
				text.append(mm).append('M');
			}
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(ss).append('S');
		}
		timeText.text = text.toString();
	}

	/**
	 * Cost is 0 while the player has free candy. Otherwise it is set by the duration in seconds:
	 * up to 10800 costs 1, up to 43200 costs 2, and more costs 3. Mini-games use
	 * generate_frequency as the duration, so 20000 costs 2.
	 */
	private int getCandyCount(RootObject ro) {
        int cost = 0;

        if (ro.userData.free_candy > 0) {
            cost = 0;

        } else {

            int seconds = msd.seconds;
            if (msd.effect_code >= 0x1e && msd.effect_code <= 0x20) {
                seconds = msd.generate_frequency;
            }

            if (seconds <= 10800) {
                cost = 1;
            } else if (seconds <= 43200) {
                cost = 2;
            } else {
                cost = 3;
            }
        }
        return cost;
	}

	private void startMinigame1(RootObject ro) {
		// The weather is checked when the game starts, so on detach rain sound resumes only if it
		// was raining at that time.
		final boolean isRain = (ro.userData.currentWeather % 3 == 1);

		// The dialog receives td before close() below sets the field to null.
		MiniGame1Dialog dialog = new MiniGame1Dialog(isPractice, td);
		// While the mini-game is attached, the farm and weather layer are hidden, farm updates
		// stop and rain sound is paused; detaching reverses all of these.
		ModalLayer modal = new ModalLayer(100, dialog) {
			@Override
			public void onAttach() {
				super.onAttach();
				if (isRain) {
					ro.soundManager.stopRain();
				}

				GameState game = ro.game;
				Farm farm = ro.game.farm;
				ro.game.weatherLayer.isVisible = false;
				farm.isVisible = false;
				game.isFarmRunnable = false;
			}

			@Override
			public void onDetach() {
				super.onDetach();
				if (isRain) {
					ro.soundManager.playRain();
				}

				GameState game = ro.game;
				Farm farm = ro.game.farm;
				ro.game.weatherLayer.isVisible = true;
				farm.isVisible = true;
				game.isFarmRunnable = true;
			}
		};
		// Unlike the story dialog, the modal is added directly to dialogLayer, and the info panel
		// closes right after.
		ro.game.dialogLayer.addChild(modal);
		close();
	}

	private void startMinigame2(RootObject ro) {
		final boolean isRain = (ro.userData.currentWeather % 3 == 1);

		MiniGame2Dialog dialog = new MiniGame2Dialog(isPractice, td);
		ModalLayer modal = new ModalLayer(100, dialog) {
			@Override
			public void onAttach() {
				super.onAttach();
				if (isRain) {
					ro.soundManager.stopRain();
				}

				GameState game = ro.game;
				Farm farm = ro.game.farm;
				ro.game.weatherLayer.isVisible = false;
				farm.isVisible = false;
				game.isFarmRunnable = false;
			}

			@Override
			public void onDetach() {
				super.onDetach();
				if (isRain) {
					ro.soundManager.playRain();
				}

				GameState game = ro.game;
				Farm farm = ro.game.farm;
				ro.game.weatherLayer.isVisible = true;
				farm.isVisible = true;
				game.isFarmRunnable = true;
			}
		};
		ro.game.dialogLayer.addChild(modal);
		close();
	}

	private void startMinigame3(RootObject ro) {
		final boolean isRain = (ro.userData.currentWeather % 3 == 1);

		MiniGame3Dialog dialog = new MiniGame3Dialog(isPractice, td);
		ModalLayer modal = new ModalLayer(100, dialog) {
			@Override
			public void onAttach() {
				super.onAttach();
				if (isRain) {
					ro.soundManager.stopRain();
				}

				GameState game = ro.game;
				Farm farm = ro.game.farm;
				ro.game.weatherLayer.isVisible = false;
				farm.isVisible = false;
				game.isFarmRunnable = false;
			}

			@Override
			public void onDetach() {
				super.onDetach();
				if (isRain) {
					ro.soundManager.playRain();
				}

				GameState game = ro.game;
				Farm farm = ro.game.farm;
				ro.game.weatherLayer.isVisible = true;
				farm.isVisible = true;
				game.isFarmRunnable = true;
			}
		};
		ro.game.dialogLayer.addChild(modal);
		close();
	}
}
