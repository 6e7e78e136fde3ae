/*
 * Builds one round's timeline of guard states (blue, yellow, red) from one of four parameter rows.
 * createStageData picks a row by difficulty, then setStageData starts with blue and keeps
 * appending states, each pushing a running millisecond clock forward by a duration from calcBlue,
 * calcYellow or calcRed. After blue or red the next state is always yellow; after yellow, blue or
 * red is drawn at random, weighted by how much of each colour's time budget is left. The clock and
 * per-colour sums are instance fields, so one instance builds exactly one timeline.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.Platform;

import java.util.ArrayList;
import java.util.Random;

public class MGDifficultyMatrix {
	/**
	 * Columns are blue budget, red budget, blue minimum, blue maximum, yellow minimum and yellow
	 * maximum, all in seconds, read by index in the constructor.
	 */
	private static final int[] easy = {8, 12, 2, 4, 3, 4};
	private static final int[] normal = {7, 13, 2, 3, 2, 4};
	private static final int[] hard = {6, 14, 1, 3, 2, 3};
	private static final int[] veryhard = {4, 16, 1, 2, 1, 3};

	private final int blueLeftSeconds;
	private final int redLeftSeconds;
	private final int redNum = 2;
	private final int yellowLeftSeconds = 20;

	private final int blueRandNumMin;
	private final int blueRandNumMax;
	private final int yellowRandNumMin;
	private final int yellowRandNumMax;

	private int time = 0;
	private int blueSum = 0;
	private int yellowSum = 0;
	private int redSum = 0;
	private int currentState;

	MGDifficultyMatrix(int[] matrix) {
		this.blueLeftSeconds = matrix[0];
		this.redLeftSeconds = matrix[1];
		this.blueRandNumMin = matrix[2];
		this.blueRandNumMax = matrix[3];
		this.yellowRandNumMin = matrix[4];
		this.yellowRandNumMax = matrix[5];
	}

	/**
	 * Difficulty 0 is easy, 2 hard and 3 very hard; 1 and any other value fall through to normal.
	 */
	public static McGregorState[] createStageData(int diffculty) {
		MGDifficultyMatrix matrix;
		switch (diffculty) {
		case 0:
			matrix = new MGDifficultyMatrix(easy);
			break;
		case 2:
			matrix = new MGDifficultyMatrix(hard);
			break;
		case 3:
			matrix = new MGDifficultyMatrix(veryhard);
			break;
		default:
			matrix = new MGDifficultyMatrix(normal);
			break;
		}

		ArrayList<McGregorState> state = new ArrayList<McGregorState>();
		matrix.setStageData(state);
		return state.toArray(new McGregorState[]{});
	}

	private void setStageData(ArrayList<McGregorState> stateList) {
		McGregorState state = new McGregorState();
		state.state = McGregorState.STATE_BLUE;
		this.currentState = McGregorState.STATE_BLUE;
		state.startTime = this.time;
		stateList.add(state);

		this.calcBlue();

		// The limit works out to 40000 ms; a state may still start at exactly 40000, and its
		// duration can run past that.
		while (this.time <= 55 * 1000 - 15 * 1000) {
			int nextState = this.selectState();
			McGregorState state1 = new McGregorState();
			state1.state = nextState;
			this.currentState = nextState;
			state1.startTime = this.time;
			stateList.add(state1);

			switch (nextState) {
			case McGregorState.STATE_YELLOW:
				this.calcYellow();
				break;
			case McGregorState.STATE_RED:
				this.calcRed();
				break;
			default:
				this.calcBlue();
				break;
			}
		}
	}

	/**
	 * One generator shared by every instance.
	 */
	static Random rand = new Random();

	private int selectState() {
		int next = McGregorState.STATE_YELLOW;
		switch (this.currentState) {
		case McGregorState.STATE_YELLOW:
				int blue = this.blueLeftSeconds * 1000 - this.blueSum;
				int red = this.redLeftSeconds * 1000 - this.redSum;
				// Example on normal with blueSum 5000: blue = 2000, red = 13000, so blue wins with
				// odds 2000 in 15001. Once both budgets are spent, the bound is 1, r is 0 and red
				// is chosen.
				int r = rand.nextInt(blue + red + 1);
				next = r < blue? McGregorState.STATE_BLUE: McGregorState.STATE_RED;
			break;
		default:
			break;
		}

		return next;
	}

	private void calcBlue() {
		// Draws a duration in [min, max) seconds as milliseconds. nextInt needs a positive bound,
		// so every row must keep max above min. It is capped at the remaining budget but never
		// below the minimum. Example on easy with blueSum 7000 and a draw of 3500: max is 1000,
		// below 2000, so 2000 is used. The sum then clamps to 8000, while the clock still advances
		// by the full 2000.
		int addTime = rand.nextInt((this.blueRandNumMax - this.blueRandNumMin) * 1000) + this.blueRandNumMin * 1000;
		int max = this.blueLeftSeconds * 1000 - this.blueSum;
		if(addTime > max) {
			addTime = max;
			if(max < this.blueRandNumMin * 1000) {
				addTime = this.blueRandNumMin * 1000;
			}
		}

		this.blueSum += addTime;
		if(this.blueSum > this.blueLeftSeconds * 1000) {
			this.blueSum = this.blueLeftSeconds * 1000;
		}
		this.time += addTime;

		Platform.debugLog("blue:" + addTime + "/left=" + (this.blueLeftSeconds * 1000 - this.blueSum));
	}

	private void calcYellow() {
		int addTime = rand.nextInt((this.yellowRandNumMax - this.yellowRandNumMin) * 1000) + this.yellowRandNumMin * 1000;
		int max = this.yellowLeftSeconds * 1000 - this.yellowSum;
		if(addTime > max) {
			addTime = max;
			if(max < this.yellowRandNumMin * 1000) {
				addTime = this.yellowRandNumMin * 1000;
			}
		}

		this.yellowSum += addTime;
		if(this.yellowSum > this.yellowLeftSeconds * 1000) {
			this.yellowSum = this.yellowLeftSeconds * 1000;
		}
		this.time += addTime;

		Platform.debugLog("yellow:" + addTime + "/left=" + (this.yellowLeftSeconds * 1000 - this.yellowSum));
	}

	private void calcRed() {
		// Red always lasts a fixed 2000 ms, whatever the budget.
		int addTime = 2000;

		this.redSum += addTime;
		if(this.redSum > this.redLeftSeconds * 1000) {
			this.redSum = this.redLeftSeconds * 1000;
		}
		this.time += addTime;
		Platform.debugLog("red:" + addTime + "/left=" + (this.redLeftSeconds * 1000 - this.redSum));
	}
}
