/*
 * Drives the player sprite from accelerometer input. Axis 1 moves it sideways within symmetric
 * bounds, and a sudden change on axis 0 against a running average starts a jump along a sine arc
 * that slows near the top and tilts the sprite. Other code calls catchVegetable, hit, goOver and
 * goUnder with the current vegetables and obstacles, and calls startInvincible after a hit, which
 * makes the sprite blink and ignore hits for two seconds. Suspend and resume shift the stored
 * timestamps by the paused span.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.MotionManager;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RotateSpriteObject;

public class MG2Peter extends RotateSpriteObject {
	private static final String WALK_KEY_FORMAT = "mg_peter_walk_%d.png";
	private static final int ANIME_SPEED = 80;
	private static final int INVINCIBLE_DURATION = 2000;
	private static final int JUMP_DURATION = 1100;

	private static final float JUMP_START_DIFF = 2f;
	private static final int POWER = 260;

	private static final int SPEED = 4;

	private int END_X;
	private static final int START_RAW_Y = 190;
	private static final int COLLISION_RANGE_X = 35;
	private static final int COLLISION_RANGE_Y = 50;

	private long startAnimationTime = -1;

	private boolean isJumping = false;
	private long startJumpingTime = -1;
	private long jumpElapsed = 0;
	private float angleF = 0;
	private float accSum = 0;
	private int accSumCnt = 0;
	private float accAvg = 0;

	private long startInvincibleTime = -1;

	private long startSuspendingTime = 0;

	boolean isInvincible = false;

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject) getRootObject();
		// X is clamped to ±END_X, so it is measured from the centre and stays 30 units inside each
		// half of the width.
		END_X = ro.game_width / 2 - 30;

		key = String.format(WALK_KEY_FORMAT, 1);
		scale = dialogF(1.6f);

		y = dialogI(START_RAW_Y);
	}

	@Override
	public void run() {
		super.run();
		long now = System.currentTimeMillis();
		if (startSuspendingTime > 0) {
			return;
		}

		//put animation
		processAnimation(now);

		RootObject ro = (RootObject) getRootObject();
		MotionManager mm = ro.motionManager;

		//control for left to right
		x += mm.getAccelerometer(1) * SPEED;
		if (x > END_X) {
			x = END_X;
		}
		if (x < -END_X) {
			x = -END_X;
		}

		//control for jumping
		if (isJumping) {
			processJumping(now);
		}
		// The average is refreshed every 10 samples. A jump fires when the current reading differs
		// from the average by more than 2 in magnitude; for example, an average of 9.8 and a
		// reading of 12.1 give 2.3, which starts a jump. startJumping ignores calls made during a
		// jump.
		float acc = mm.getAccelerometer(0);
		accSum += acc;
		accSumCnt += 1;
		if (accSumCnt > 9) {
			accAvg = accSum / accSumCnt;
			accSumCnt = 0;
			accSum = 0;
		}
		if (Math.abs(Math.abs(accAvg) - Math.abs(acc)) > JUMP_START_DIFF) {
			startJumping(now);
		}

		//Invincible
		if (isInvincible) {
			processInvinceble(now);
		}
	}

	private void processAnimation(long now) {
		if (startAnimationTime < 0) {
			startAnimationTime = now;
		}
		if (!isJumping) {
			RootObject ro = (RootObject) getRootObject();
			// Facing is frozen during a jump, so the tilt sign set below stays fixed for the whole
			// arc.
			isFlip = ro.motionManager.getAccelerometer(1) > 0;
		}
		int frameTime = (int) ((now - startAnimationTime) % (ANIME_SPEED * 8));
		int index = frameTime / ANIME_SPEED;
		key = String.format(WALK_KEY_FORMAT, index + 1);
	}

	/*
	 * Jump along a sine arc. Time passes slower around the top of the jump.
	 */
	private void processJumping(long now) {
		// jumpElapsed is a virtual clock. Between 412.5 and 687.5 ms, which is 550 ± 137.5, each
		// frame's real time is scaled by 0.8, so the jump lingers near its top.
		long deltaJumpTime = now - startJumpingTime - jumpElapsed;

		float air = 55 * 2.5f;
		float minT = JUMP_DURATION / 2 - air;
		float maxT = JUMP_DURATION / 2 + air;
		if (minT < jumpElapsed && jumpElapsed < maxT) {
			deltaJumpTime *= 0.8f;
		}
		jumpElapsed += deltaJumpTime;

		// d reaches 180 when jumpElapsed is 1100, and the peak is 260 raw units at 550.
		float d = 180L * jumpElapsed / JUMP_DURATION;
		float rawDeltaY = (float) Math.sin(Math.toRadians(d)) * POWER;
		y = dialogI(START_RAW_Y - rawDeltaY);

		/*
		 * the angle of rotation grows while rising and decays while falling.
		 */
		air = 55 * 7.5f;
		minT = JUMP_DURATION / 2 - air;
		maxT = JUMP_DURATION / 2 + air;
		if (jumpElapsed < JUMP_DURATION / 2) {
			//up
			float dif = JUMP_DURATION / 2 - air;
			// While rising, the window is 137.5 to 962.5 ms. Before 137.5, param is negative, so
			// -param adds a shrinking amount, for example 0.33 per frame at 0 ms. Inside the
			// window, param * 1.4 adds a growing amount, reaching 1.4 per frame at 550 ms. While
			// falling, the tilt decays by 1% per frame.
			float param = (jumpElapsed - dif) / air;
			float angleVelocity;
			if (minT < jumpElapsed && jumpElapsed < maxT) {
				angleVelocity = param * 1.4f;
			} else {
				angleVelocity = -param;
			}
			angleF += angleVelocity > 0 ? angleVelocity : 0;
		} else if (jumpElapsed > JUMP_DURATION / 2) {
			//down
			angleF *= 0.99f;
		}
		// The tilt is mirrored when the sprite faces the other way.
		angle = (int) (isFlip ? -angleF : angleF);

		//landed on the ground
		if (y > dialogI(START_RAW_Y)) {
			y = dialogI(START_RAW_Y);
			isJumping = false;
			angleF = 0;
			angle = 0;
		}
	}

	void startJumping(long now) {
		if (!isJumping) {
			isJumping = true;
			startJumpingTime = now;
			angle = 0;

			RootObject ro = (RootObject) getRootObject();
			ro.soundManager.playSE("menuClose_Open.wav");
		}
	}

	/*
	 * check catching Vegetables
	 */
	boolean catchVegetable(MG2Vegetable vegetable) {
		boolean b = false;
		if (vegetable.isFlying && vegetable.isVisible) {
			b = checkCollision(vegetable, MG2Vegetable.COLLISION_RANGES);
		}
		return b;
	}

	/*
	 * check hit Obstacle
	 */
	boolean hit(MG2Obstacle obstacle) {
		boolean b = false;
		// Hits are ignored during invincibility, and only visible flying obstacles count.
		if (!isInvincible && obstacle.isFlying && obstacle.isVisible) {
			switch (obstacle.type) {
			case MG2Obstacle.SCOOP:
				b = checkCollision(obstacle, MG2Obstacle.COLLISION_SCOOP_RANGES);
				break;
			case MG2Obstacle.JAM_JAR:
				b = checkCollision(obstacle, MG2Obstacle.COLLISION_JAM_JAR_RANGES);
				break;
			case MG2Obstacle.LANTERN:
			default:
				b = checkCollision(obstacle, MG2Obstacle.COLLISION_LANTERN_RANGES);
				break;
			}
		}
		return b;
	}

	/*
	 * check Collision for commonality vegetable and obstacle.
	 */
	private boolean checkCollision(DrawObject target, int[][] ranges) {
		boolean b = false;
		for (int[] range : ranges) {
			int rangeX = range[0];
			int rangeY = range[1];
			// The bounds are strict. For example, with a scoop's first range, a hit needs |dx| <
			// 35 + 60 = 95 and |dy| < 50 + 30 = 80.
			if (Math.abs(x - target.x) < COLLISION_RANGE_X + rangeX
					&& Math.abs(y - target.y) < COLLISION_RANGE_Y + rangeY) {
				b = true;
				break;
			}
		}
		return b;
	}

	/*
	 * start Invincible by hit Obstacle
	 */
	void startInvincible(long now) {
		// A repeated call during invincibility does not restart the timer or replay the sound.
		if (!isInvincible) {
			isInvincible = true;
			startInvincibleTime = now;

			RootObject ro = (RootObject) getRootObject();
			ro.soundManager.playSE("hit2.wav");
		}
	}

	/*
	 * Blink during invincibility
	 */
	private void processInvinceble(long now) {
		long elapsed = now - startInvincibleTime;
		if (elapsed < INVINCIBLE_DURATION) {
			// Visibility alternates in 60 ms phases, visible for 0–59 and hidden for 60–119, until
			// 2000 ms have passed.
			long time = elapsed / 60;
			long odd = time % 2;
			isVisible = odd != 0 ? false : true;

		} else {
			isVisible = true;
			isInvincible = false;

		}
	}

	/*
	 * check go under Obstacle.
	 */
	boolean goUnder(MG2Obstacle o) {
		// A larger y is lower on the arc, so this means the obstacle went past above Peter.
		boolean b = goThrough(o) && y > o.y;
		return b;
	}

	/*
	 * check go over Obstacle.
	 */
	boolean goOver(MG2Obstacle o) {
		boolean b = goThrough(o) && y < o.y;
		return b;
	}

	/*
	 * have Obstacle passed peter
	 */
	private boolean goThrough(MG2Obstacle o) {
		boolean b = false;
		if (!o.isPassed && o.isFlying) {
			float peterLeftEdge = x - w / 2f;
			float obstacleRightEdge = o.x + o.w / 2f;
			// True once the obstacle's right edge is at or left of Peter's left edge; obstacles
			// move toward smaller x. The check keeps returning true each frame until isPassed is
			// set.
			b = !(peterLeftEdge < obstacleRightEdge);
		}
		return b;
	}

	void onSuspend() {
		startSuspendingTime = System.currentTimeMillis();
	}

	void onResume() {
		long elapsed = System.currentTimeMillis() - startSuspendingTime;
		startAnimationTime += elapsed;
		// The jump's virtual clock is measured from startJumpingTime, so shifting it keeps the
		// jump continuous across a pause.
		startJumpingTime += elapsed;
		startInvincibleTime += elapsed;
		startSuspendingTime = 0;
	}

	void resetY() {
		RootObject ro = (RootObject) getRootObject();
		y = dialogI(START_RAW_Y);
		isJumping = false;
		angleF = 0;
		angle = 0;
		// Seeding the average with the current reading stops the first frames from triggering a
		// jump.
		accAvg = ro.motionManager.getAccelerometer(0);
		accSum = 0;
		accSumCnt = 0;
	}
}
