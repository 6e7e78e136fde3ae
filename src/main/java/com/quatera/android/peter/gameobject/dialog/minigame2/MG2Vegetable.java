/*
 * Animates a vegetable icon that, once started, spins and slides left from near the right side
 * until it passes the left limit. When collected it stops, rises, grows and fades, then resets
 * hidden at its start position. All motion is computed from wall-clock offsets against stored
 * start times. onSuspend freezes updates, and onResume shifts those start times by the paused
 * span, so the animation continues where it left off.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.RotateSpriteObject;

public class MG2Vegetable extends RotateSpriteObject {

    /**
     * This is milliseconds per unit of travel: deltaX = duration / 2.2, so 1100 ms of flight
     * covers 500 units.
     */
    static final float FLYING_SPEED = 2.2f;
    static final float DEFAULT_SCALE = 1f;
    static final int ANGLE_VELOCITY = 1;
    static final int START_RAW_Y = 190;

    // status
    boolean isFlying = false;
    boolean isFadingOut = false;

    // fade out
    static final int FADE_OUT_DURATION = 600;

    // keys
    static final String CARROT = "carrot_icon.png";
    static final String ONION = "onion_icon.png";
    static final String STRAWBERRY = "strawberry_icon.png";

    // collision ranges
    static final int[][] COLLISION_RANGES = {
            {40, 30}, {30, 60}
    };

    private int OUT_OF_WINDOW;
    private int START_X;

    /**
     * Both start times stay at -1 until the matching start method sets them.
     */
    private long startFlyingTime = -1;
    private long startFadingOutTime = -1;
    /**
     * Zero means not suspended. While it is nonzero, run skips all movement and fading.
     */
    private long startSuspendingTime = 0;

    // オブジェクトのキーを渡す
    public MG2Vegetable(String type) {
        super();
        key = type;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();
        // START_X and OUT_OF_WINDOW depend on the screen width, so they can only be set once the
        // object is attached to the root.
        START_X = ro.game_width / 2 - 30;
        OUT_OF_WINDOW = -ro.game_width / 2 - 120;

        this.scale = dialogF(DEFAULT_SCALE);

        // デフォルト座標
        this.x = START_X;
        this.y = dialogI(START_RAW_Y);
        // The icon stays hidden until startFlying and more than 20 units of travel.
        this.isVisible = false;
    }

    // スタートフラグを起動
    void startFlying(long now) {
        // The angle is reset so each flight starts unrotated.
        angle = 0; // リセット
        this.isFlying = true;
        this.startFlyingTime = now;
    }

    @Override
    public void run() {
        super.run();
        final long now = System.currentTimeMillis();
        final long duration = now - startFlyingTime;

        if (startSuspendingTime <= 0) {
            if (isFlying) {
                // 回転
                angle += ANGLE_VELOCITY;

                int deltaX = (int) (duration / FLYING_SPEED);
                // Hidden for the first 20 units of travel, about the first 46 ms.
                isVisible = deltaX > 20;
                // 移動
                x = START_X - deltaX;

                // 画面外を超えたら非表示
                if (x < OUT_OF_WINDOW) {
                    // Past the left limit the flight ends. x stays where it stopped until the next
                    // startFlying recomputes it from a fresh start time.
                    this.isFlying = false;
                    this.isVisible = false;
                }
            }
            if (isFadingOut) {
                processFadingOut(now);
            }
        }
    }

    // 取得されて消え始める
    void startFadingOut(long now) {
        // Clearing isFlying freezes the horizontal position, so the icon rises from wherever it
        // was caught.
        this.isFlying = false;
        this.isFadingOut = true;
        this.startFadingOutTime = now;

        // 鐘を鳴らす
        final RootObject ro = (RootObject) getRootObject();
        ro.soundManager.playSE("bell.wav");
    }

    private void processFadingOut(long now) {
        final long duration = now - startFadingOutTime;
        if (duration < FADE_OUT_DURATION) {
            // 上に移動
            float rawDeltaY = duration / 8f;
            y = dialogI(START_RAW_Y - rawDeltaY);
            // 拡大
            float deltaScale = duration / 1000f;
            scale = dialogF(DEFAULT_SCALE + deltaScale);
            // だんだん消えゆく
            float deltaAlpha = duration / 600f;
            alpha = 1f - deltaAlpha;
        } else {
            // 本体はもう消えた
            isFadingOut = false; // 停止
            isVisible = false; // 非表示
            // Position, scale and alpha return to their defaults so the same object can fly again.
            x = START_X;
            y = dialogI(START_RAW_Y);
            scale = dialogF(DEFAULT_SCALE);
            alpha = 1.0f;
        }
    }

    void onSuspend() {
        startSuspendingTime = System.currentTimeMillis();
    }

    /**
     * Must follow onSuspend. A 3000 ms pause adds 3000 to both start times, so a flight that was
     * 1000 ms in still reads 1000 ms after resuming.
     */
    void onResume() {
        long now = System.currentTimeMillis();
        long duration = now - startSuspendingTime;
        startFlyingTime += duration;
        startFadingOutTime += duration;
        startSuspendingTime = 0;
    }
}
