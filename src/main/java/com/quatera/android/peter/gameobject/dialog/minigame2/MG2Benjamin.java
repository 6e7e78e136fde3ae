/*
 * Moves a thrower sprite between an off-window position and a throwing position, and launches
 * queued groups of vegetables from there. Each frame, run advances a state machine: idle and out
 * of window, then appearing, then throwing up to three groups, then disappearing. Callers add
 * groups with addThrowQueue, and a non-empty queue is what starts an appearance. All timing uses
 * wall-clock timestamps, so onSuspend freezes run and onResume shifts every timestamp by the
 * paused span.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

import java.util.LinkedList;
import java.util.Queue;

public class MG2Benjamin extends SpriteObject {
	private static final String WALK_KEY_FORMAT = "benjamin_walk_%d.png";
	private static final int ANIME_SPEED = 80;
	private static final int DURATION = 400;

	private static final int MAX_THROW_CNT = 3;

	private int START_X;
	private int THROW_X;
	private final int START_RAW_Y = 400;
	private final int THROW_RAW_Y = 190;

	private long startAnimationTime = -1;

	private boolean isAppearing = false;
	private boolean isDisappearing = false;
	private boolean isOutOfWindow = true;
	private long startMovingTime = -1;

	private long startThrowingTime = -1;
	private int throwCnt = 0;

	private long startSuspendingTime = 0;

	private final Queue<MG2Vegetable[]> throwQueue = new LinkedList<>();

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();

		// Start and throw x depend on the game width; the throw spot is 120 scaled units left of
		// the start, and processMoving covers that gap in DURATION.
		START_X = ro.game_width / 2 + dialogI(60);
		THROW_X = START_X - dialogI(120);

		key = String.format(WALK_KEY_FORMAT, 1);
		scaleX = dialogF(1.6f);
		scaleY = dialogF(1.6f);

		x = START_X;
		y = dialogI(START_RAW_Y);
	}

	@Override
	public void run() {
		super.run();
		long now = System.currentTimeMillis();
		// A non-zero suspend time freezes every state; onResume clears it back to 0.
		if (startSuspendingTime > 0) {
			return;
		}

		//put animation
		processAnimation(now);

		//determine of throw
		if (!throwQueue.isEmpty() && isOutOfWindow && !isAppearing && !isDisappearing) {
			startAppearing(now);
		}

		//process for appearing
		if (isAppearing) {
			processAppearing(now);
		}

		//throw
		if (!isOutOfWindow && !isAppearing && !isDisappearing) {
			// A new group is thrown only after DURATION + 1100 = 1500 ms since the previous throw;
			// startThrowingTime begins at -1, so the first throw is immediate. Once three groups
			// have gone out, the rest of the queue is dropped while waiting, so after the wait
			// poll returns null and disappearing begins.
			if (now - startThrowingTime < DURATION + 1100) {
				if (throwCnt < MAX_THROW_CNT) {
					return;
				} else if (throwCnt >= MAX_THROW_CNT) {
					throwQueue.clear();
					return;
				}
			}
			// A null result means the queue was emptied, so control falls through to start
			// disappearing in the same frame.
			MG2Vegetable[] vegetables = throwQueue.poll();
			if (vegetables != null) {
				throwVegetables(vegetables, now);
				return;
			}
		}

		//process for disappearing
		if (throwQueue.isEmpty() && !isOutOfWindow && !isAppearing && !isDisappearing) {
			startDisappearing(now);
		}

		if (isDisappearing) {
			processDisappearing(now);
		}
	}

	private void processAnimation(long now) {
		if (startAnimationTime < 0) {
			startAnimationTime = now;
		}
		// Eight 80 ms frames make a 640 ms walk cycle; for example, 700 ms elapsed gives 700 % 640
		// = 60, which is index 0 and frame 1.
		int frameTime = (int) ((now - startAnimationTime) % (ANIME_SPEED * 8));
		int index = frameTime / ANIME_SPEED;
		key = String.format(WALK_KEY_FORMAT, index + 1);
	}

	/*
	 * put vegetable
	 */
	void throwVegetables(MG2Vegetable[] vegetables, long now) {
		int len = vegetables.length;
		// Only the last vegetable of the group is checked. If it is still busy, the whole group
		// goes back to the tail of the queue, no throw is counted, and the 1500 ms wait does not
		// restart.
		MG2Vegetable v = vegetables[len - 1];
		if (v.isFlying || v.isFadingOut) {
			addThrowQueue(vegetables);
		} else {
			for (int i = 0; i < len; i++) {
				// Vegetables in a group launch 500 ms apart by passing start times in the future.
				vegetables[i].startFlying(now + 500 * i);
			}
			startThrowingTime = now;
			throwCnt++;
		}
	}

	void addThrowQueue(MG2Vegetable[] vegetables) {
		throwQueue.add(vegetables);
	}

	private void startAppearing(long now) {
		isAppearing = true;
		startMovingTime = now;
	}

	private void startDisappearing(long now) {
		isDisappearing = true;
		startMovingTime = now;
	}

	private void processAppearing(long now) {
		//moving
		if (now - startMovingTime <= DURATION) {
			processMoving(now, true);
		} else {
			//finished moving
			y = dialogI(THROW_RAW_Y);
			// Clearing throwCnt on arrival gives each appearance its own allowance of three
			// throws.
			isAppearing = false;
			isOutOfWindow = false;
			//clear flag
			throwCnt = 0;
		}
	}

	private void processDisappearing(long now) {
		long elapsed = now - startMovingTime;
		isFlip = false;
		// The sprite moves for 400 ms and then holds still until 1400 ms, so at least a 1000 ms
		// gap separates leaving from the next appearance.
		if (elapsed <= DURATION) {
			//moving
			processMoving(now, false);
		} else if (elapsed > 1400) {
			//finished moving
			y = dialogI(START_RAW_Y);
			isDisappearing = false;
			isOutOfWindow = true;
		}
	}

	private void processMoving(long now, boolean isForward) {
		long elapsed = now - startMovingTime;
		isFlip = !isForward;
		// Y moves at 0.525 raw units per ms, so after 400 ms it has covered 210 = 400 - 190, which
		// is exactly the distance between the start and throw rows.
		float speedX = (START_X - THROW_X) / (float) DURATION;
		int deltaX = (int) (elapsed * speedX);
		x = isForward ? START_X - deltaX : THROW_X + deltaX;

		float speedY = 0.525f;
		int rawDeltaY = (int) (elapsed * speedY);
		y = isForward ? dialogI(400 - rawDeltaY) : dialogI(190 + rawDeltaY);
	}

	void onSuspend() {
		startSuspendingTime = System.currentTimeMillis();
	}

	void onResume() {
		long elapsed = System.currentTimeMillis() - startSuspendingTime;
		// Shifting the start times by the paused span makes the elapsed values resume where they
		// stopped.
		startAnimationTime += elapsed;
		startMovingTime += elapsed;
		startThrowingTime += elapsed;
		startSuspendingTime = 0;
	}
}
