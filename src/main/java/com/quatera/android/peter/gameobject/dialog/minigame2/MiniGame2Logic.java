/*
 * Runs the timed jump minigame, and run() is called each frame. While isGamePlaying is set, it
 * checks the player against every flying obstacle and vegetable, adds score and takes a time
 * penalty on hits. It also launches obstacles or vegetable throws from a fixed table read in
 * half-second slots. The clock starts on the first playing frame after start(), and
 * onSuspend/onResume move it forward so paused time does not count. When the time left falls below
 * zero, timeUp() turns the score into xp and coin outside practice and shows the result dialog.
 * end() switches the music back. Every object it drives hangs off the owning dialog.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class MiniGame2Logic {
	/**
	 * Round length in milliseconds, before penalties are taken off.
	 */
	static final int GAME_TIME = 60000;
	private static final int TIME_FLAG_VEGETABLE = 1;
	private static final int TIME_FLAG_OBSTACLE = 2;
	private final Random random = new Random();
	int score;
	int xp;
	int coin;
	/**
	 * -1 means the clock has not started; run() sets it on the first frame while playing.
	 */
	private long startTime = -1;
	/**
	 * Starts at -1 so that slot 0 of the table fires on the very first frame.
	 */
	private int prevTimeTableIndex = -1;
	/**
	 * Milliseconds taken off the remaining time; each hit adds 10000.
	 */
	private int penalty;
	private long startSuspendingTime;
	private final MiniGame2Dialog dialog;
	/**
	 * One entry per 500 ms slot: 0 does nothing, TIME_FLAG_VEGETABLE queues a throw and
	 * TIME_FLAG_OBSTACLE launches an obstacle. The 122 entries cover 61 seconds.
	 */
	private final int[] timeTable = new int[] {
			0, 2, 0, 0, 0, 0, 0, // 0.0 - 3.0
			2, 0, 0, 1, 0, 2, 0, // 3.5 - 6.5
			0, 2, 0, 0, 1, 0, 2, // 7.0 - 10.0
			0, 0, 0, 0, 2, 2, 0, // 10.5 - 13.5
			1, 0, 2, 0, 0, 2, 0, // 14.0 - 17.0
			0, 2, 2, 1, 0, 0, 0, // 17.5 - 20.5
			2, 0, 2, 0, 0, 1, 2, // 21.0 - 24.0
			0, 2, 0, 0, 0, 2, 0, // 24.5 - 27.5
			2, 0, 2, 0, 1, 2, 2, // 28.0 - 31.0
			0, 1, 0, 2, 2, 2, 0, // 31.5 - 34.5
			1, 0, 2, 0, 1, 0, 2, // 35.0 - 38.0
			2, 0, 0, 0, 0, 2, 1, // 38.5 - 41.5
			0, 2, 1, 2, 1, 0, 0, // 42.0 - 45.0
			0, 2, 1, 0, 2, 1, 2, // 45.5 - 48.5
			1, 0, 0, 1, 0, 2, 0, // 49.0 - 52.0
			1, 0, 0, 2, 0, 2, 0, // 52.5 - 55.5
			1, 2, 0, 0, 2, 0, 1, // 56.0 - 59.0
			0, 0, 0, // 59.5 - 60.5
	};

	/**
	 * Makes the first three launched obstacles types 0, 1 and 2 in that order, before random picks
	 * take over.
	 */
	private final Queue<MG2Obstacle> firstThreeObstacles = new LinkedList<MG2Obstacle>();

	public MiniGame2Logic(final MiniGame2Dialog dialog) {
		this.firstThreeObstacles.add(new MG2Obstacle(0));
		this.firstThreeObstacles.add(new MG2Obstacle(1));
		this.firstThreeObstacles.add(new MG2Obstacle(2));
		this.dialog = dialog;
	}

	public void calcScore() {
		// One xp and one coin per full 200 points; for example, 5000 points gives 25 of each and
		// 199 gives 0.
		this.xp = this.coin = this.score / 200;
	}

	public void start() {
		final RootObject ro = (RootObject) dialog.getRootObject();
		this.isGamePlaying = true;
		// Practice runs neither stamp the tile time nor trigger a save.
		if (!dialog.isPractice) {
			dialog.td.time = new Date();
			ro.dataHolders.saveDataManager.requestSave();
		}
		dialog.peter.resetY();
		ro.soundManager.playBGM("MinigameBGM.m4a");
	}

	boolean isGamePlaying;

	public void run() {
		final long now = System.currentTimeMillis();
		if (this.isGamePlaying) {
			if (this.startTime < 0) {
				this.startTime = now;
			}
			final long elapsed = now - this.startTime;

			{ // obstacles
				int i;
				final int size = dialog.obstacles.size();
				// Walks backwards so that remove(i) only shifts entries already visited.
				for (i = size - 1; i > -1; i--) {
					final MG2Obstacle o = dialog.obstacles.get(i);
					// A hit starts invincibility, adds 10 seconds of penalty and turns the time
					// text red.
					if (dialog.peter.hit(o)) {
						dialog.peter.startInvincible(now);
						this.penalty += 10000;
						dialog.timeText.startChangingRed(now);
					}
					if (dialog.peter.goUnder(o)) {
						o.isPassed = true;
						// Passing while invincible still marks the obstacle passed but scores
						// nothing; going under is worth 200 and going over is worth 800.
						if (!dialog.peter.isInvincible) {
							final MG2ScoreText st = new MG2ScoreText(
									0,
									o.x,
									o.y);
							dialog.addChild(st);
							this.score += 200;
						}
					}
					if (dialog.peter.goOver(o)) {
						o.isPassed = true;
						if (!dialog.peter.isInvincible) {
							final MG2ScoreText st = new MG2ScoreText(
									1,
									o.x,
									o.y);
							dialog.addChild(st);
							this.score += 800;
						}
					}
					if (o.isFadedOut()) {
						dialog.obstacles.remove(i);
					}
				}
			}

			// For example, 20000 ms elapsed with one hit gives 60000 - 20000 - 10000 = 30000 ms
			// left.
			int timeLeft = (int) (GAME_TIME - elapsed) - this.penalty;
			if (timeLeft < 0) {
				timeLeft = 0;
				// Clearing the flag keeps later frames out of this block, so timeUp() runs once;
				// the rest of this frame still completes with timeLeft at 0.
				this.isGamePlaying = false;
				this.timeUp();
			}

			{ // vegetables
				int i;
				final int len = dialog.vegetables.length;
				for (i = 0; i < len; i++) {
					final MG2Vegetable v = dialog.vegetables[i];
					if (dialog.peter.catchVegetable(v)) {
						v.startFadingOut(now);
						final MG2ScoreText st = new MG2ScoreText(
								0,
								v.x,
								v.y);
						dialog.addChild(st);
						this.score += 200;
					}
				}
			}

			dialog.timeText.setTimeLeft(timeLeft);
			dialog.refreshScore(this.score);
			// Slot number, for example 1234 ms falls in slot 2. The check below fires each slot
			// once, even though run() is called many times per slot; a slot skipped between two
			// frames is not replayed.
			final int timeTableIndex = (int) (elapsed / 500);
			// processing timetable
			if (timeTableIndex != this.prevTimeTableIndex) {
				this.prevTimeTableIndex = timeTableIndex;
				// Past the end of the table nothing more is launched.
				if (timeTableIndex < this.timeTable.length) {
					final int event = this.timeTable[timeTableIndex];
					switch (event) {
					case 0:
						break;
					case TIME_FLAG_VEGETABLE:
						// No vegetables are queued once one second or less remains.
						if (timeLeft > 1000) {
							dialog.benjamin.addThrowQueue(dialog.vegetables);
						}
						break;
					case TIME_FLAG_OBSTACLE:
						final MG2Obstacle o = createRandomObstacle();
						dialog.obstacles.add(o);
						dialog.addChild(o);
						o.startFlying(now);
						break;
					}
				}
			}
		}
	}

	private MG2Obstacle createRandomObstacle() {
		// poll() returns null once the three preset obstacles are used up; after that, types 0, 1
		// and 2 are picked with equal chance.
		MG2Obstacle obstacle = this.firstThreeObstacles.poll();
		if (obstacle == null) {
			final int i = this.random.nextInt(3);
			switch (i) {
			case 0:
				obstacle = new MG2Obstacle(0);
				break;
			case 1:
				obstacle = new MG2Obstacle(1);
				break;
			default:
				obstacle = new MG2Obstacle(2);
				break;
			}
		}
		return obstacle;
	}

	public void timeUp() {
		Platform.debugLog("time up minigame2");
		// In practice, xp and coin are not computed here.
		if (!dialog.isPractice) {
			this.calcScore();
		}
		final RootObject ro = (RootObject) dialog.getRootObject();
		final MG2ResultDialog result = new MG2ResultDialog(dialog);
		final ModalLayer modal = new ModalLayer(
				150,
				result);
		ro.game.dialogLayer.addChild(modal);
	}

	public void end() {
		final RootObject ro = (RootObject) dialog.getRootObject();
		// Switches back to the farm music; nothing else is reset here.
		ro.soundManager.playBGM("FarmBGM.m4a");
	}

	public void onSuspend() {
		Platform.debugLog("on suspend minigame2");
		this.isGamePlaying = false;
		// Recorded so that onResume can push startTime forward by the paused span.
		this.startSuspendingTime = System.currentTimeMillis();

		{ // pause obstacles
			int i;
			final int size = dialog.obstacles.size();
			for (i = 0; i < size; i++) {
				final MG2Obstacle o = dialog.obstacles.get(i);
				o.onSuspend();
			}
		}

		{ // pause vegetables
			int i;
			final int len = dialog.vegetables.length;
			for (i = 0; i < len; i++) {
				final MG2Vegetable v = dialog.vegetables[i];
				v.onSuspend();
			}
		}

		dialog.peter.onSuspend();
		dialog.benjamin.onSuspend();
	}

	public void onResume() {
		Platform.debugLog("on resume minigame2");
		this.isGamePlaying = true;
		// Shifting only once the clock has started keeps the -1 marker intact. For example, a 5000
		// ms pause moves startTime 5000 ms later, so elapsed is unchanged.
		if (this.startTime >= 0) {
			this.startTime += System.currentTimeMillis() - this.startSuspendingTime;
		}

		{ // resume obstacles
			int i;
			final int size = dialog.obstacles.size();
			for (i = 0; i < size; i++) {
				final MG2Obstacle o = dialog.obstacles.get(i);
				o.onResume();
			}
		}

		{ // resume vegetables
			int i;
			final int len = dialog.vegetables.length;
			for (i = 0; i < len; i++) {
				final MG2Vegetable v = dialog.vegetables[i];
				v.onResume();
			}
		}

		dialog.peter.onResume();
		dialog.benjamin.onResume();
	}

	void onTouch() {
		final long now = System.currentTimeMillis();
		// The jump is timed from the moment of the touch.
		dialog.peter.startJumping(now);
	}
}
