/*
 * A thrown obstacle comes in three kinds (scoop, jam jar, lantern) that differ only in image,
 * scale and collision ranges. It stays invisible at the launch point until startFlying is called.
 * It then spins along a half-sine arc from the launch x toward a random end x, and once it lands
 * it fades out over one second and removes itself from its parent. Flight time, arc height and
 * spin speed are random for each instance.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RotateSpriteObject;
import com.quatera.android.peter.util.NumberUtil;

import java.util.Random;

class MG2Obstacle extends RotateSpriteObject {
	private static final String KEY_SCOOP = "scoop.png";
	private static final String KEY_JAM_JAR = "jamJar.png";
	private static final String KEY_LANTERN = "lantern.png";
	private static final int FADE_OUT_DURATION = 1_000;

	//base scale
	private static final float BASE_SCALE = 2.5f;

	static final int SCOOP = 0;
	static final int JAM_JAR = 1;
	static final int LANTERN = 2;

	int type;
	private int LAUNCH_X;
	private int START_X;
	private int endX;
	/**
	 * Each pair is {x, y} half-extents that MG2Peter adds to its own ranges; overlapping any one
	 * pair counts as a hit.
	 */
	static final int[][] COLLISION_SCOOP_RANGES = new int[][]{{60, 30}, {30, 70}};
	static final int[][] COLLISION_JAM_JAR_RANGES = new int[][]{{50, 30}, {30, 45}};
	static final int[][] COLLISION_LANTERN_RANGES = new int[][]{{35, 20}, {20, 40}};

	private static final int START_RAW_Y = 230;
	private float speedX;

	private final Random random = new Random();
	/**
	 * Random values for each instance: spin of 3 to 12 degrees per frame, flight time of 1800 to
	 * 2599 ms, and arc height of 230 to 449 raw units.
	 */
	private final int angleVelocity = random.nextInt(10) + 3;
	private final long duration = random.nextInt(800) + 1800;

	private final int power = random.nextInt(220) + 230;

	boolean isFlying = false;
	boolean isPassed = false;
	private long startFlyingTime = -1;

	private boolean isLaunched = false;

	private boolean isFadingOut = false;
	private long startFadingOutTime = -1;

	private long startSuspendingTime = 0;

	public MG2Obstacle(int type) {
		this.type = type;
		switch (type) {
		case SCOOP:
			key = KEY_SCOOP;
			break;
		case JAM_JAR:
			key = KEY_JAM_JAR;
			break;
		default:
			key = KEY_LANTERN;
			break;
		}
	}

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		LAUNCH_X = ro.game_width / 2 + 100;
		START_X = ro.game_width / 2 - 150;
		final int offset = 50;
		// The end x is uniform over [-game_width/2 + 50, START_X). For example, with width 1000
		// this gives nextInt(800) - 450, a range of -450 to 349. nextInt needs a positive bound,
		// so the game width must exceed 200.
		endX = random.nextInt(START_X - (-ro.game_width / 2 + offset)) + (-ro.game_width / 2 + offset);
		// The speed is chosen so that x reaches endX exactly when elapsed equals duration.
		speedX = (LAUNCH_X - endX) / (float) duration;

		switch (type) {
		case SCOOP:
			scale = dialogF(BASE_SCALE * 1.25f);
			break;
		case JAM_JAR:
			scale = dialogF(BASE_SCALE);
			break;
		default:
			scale = dialogF(BASE_SCALE * 0.75f);
			break;

		}

		x = LAUNCH_X;
		y = dialogI(START_RAW_Y);
		isVisible = false;
	}

	@Override
	public void run() {
		super.run();
		long now = System.currentTimeMillis();
		if (startSuspendingTime > 0) {
			return;
		}

		// isLaunched separates an obstacle that was never thrown, which must stay idle, from one
		// that has landed, which starts fading in the frame after its flight ends.
		if (isLaunched && !isFlying && !isFadingOut) {
			startFadingOut(now);
		}

		if (isFadingOut) {
			processFadingOut(now);
		}

		if (isFlying) {
			processFlying(now);
		}

	}

	/*
	 * fly
	 */
	void startFlying(long now) {
		angle = 0;
		isVisible = true;
		isFlying = true;
		isLaunched = true;
		startFlyingTime = now;
	}

	/*
	 * Fade out
	 */
	private void startFadingOut(long now) {
		isFadingOut = true;
		startFadingOutTime = now;
	}

	/*
	 * Fly along a sine arc.
	 */
	private void processFlying(long now) {
		long elapsed = now - startFlyingTime;

		angle += angleVelocity;

		float deltaX = speedX * elapsed;
		x = (int) (LAUNCH_X - deltaX);

		// The long division gives d from 0 to 180 over the flight time; for example, duration 2000
		// and elapsed 1000 give d = 90 and the full power height. The sine turns negative only
		// after d passes 180, which is how landing is detected.
		float d = 180L * elapsed / duration;
		float rawDeltaY = (float) Math.sin(Math.toRadians(d)) * power;
		y = dialogI(START_RAW_Y - rawDeltaY);

		//finish when touched ground.
		if (rawDeltaY < 0) {
			y = dialogI(START_RAW_Y);
			isFlying = false;
		}
	}

	/*
	 * process for fadeout
	 */
	private void processFadingOut(long now) {
		long elapsed = now - startFadingOutTime;
		if (elapsed <= FADE_OUT_DURATION) {
			// Alpha falls linearly from 1 to 0; at 500 ms it is 0.5.
			alpha = 1 - elapsed / (float) (FADE_OUT_DURATION);

		} else {
			alpha = 0f;
			DrawObject po = getParentObject();
			po.removeChild(this);
			isFadingOut = false;
		}
	}

	/*
	 * check Fadeout finished
	 */
	boolean isFadedOut() {
		// This becomes true once the fade has finished and set alpha to exactly 0.
		return NumberUtil.floatCompare(alpha, 0.0f) == 0;
	}

	void onSuspend() {
		startSuspendingTime = System.currentTimeMillis();
	}

	void onResume() {
		long elapsed = System.currentTimeMillis() - startSuspendingTime;
		// Shifting both start times keeps flight and fade progress continuous across a pause.
		startFlyingTime += elapsed;
		startFadingOutTime += elapsed;
		startSuspendingTime = 0;
	}
}
