/*
 * Shared motion and frame logic for objects that pop out of a hole. A target rests at HIDE_Y, and
 * startAppearing raises it, plays the keys frames, then lowers it again through startHiding.
 * onBashed interrupts either phase, plays the bashKeys frames and drops the target straight down.
 * Every ending restores the first key and sets the hole's state to 0, which marks the hole free.
 * Timing uses wall-clock milliseconds and only advances while the dialog's logic reports play, and
 * onResume shifts the start times past a pause.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.drawobject.SpriteObject;

abstract class MG3Target extends SpriteObject {
    protected static final int APPEAR_Y = 0;
    protected static final int HIDE_Y = 150;
    private static final float SPEED = -1.5f;
    private static final int AFTER_APPEAR_DURATION = 600;
    private static final int DURATION = 100;
    private static final int BASH_DURATION = 350;
    protected String[] keys;
    protected String[] bashKeys;
    protected MG3ScoreLabel scoreLabel;
    boolean isTouchable = false;
    private long startAppearingTime = -1;
    private long startHidingTime = -1;
    private long startBashedTime = -1;
    private boolean isAppearing = false;
    private boolean isHiding = false;
    private boolean isBashed = false;
    private final MG3Area area = new MG3Area();


    public MG3Target() {
        scaleX = 2;
        scaleY = 2;
        y = HIDE_Y;
    }

    /**
     * Builds 1-based frame names, e.g. "taunt%d.png" with length 3 gives taunt1.png, taunt2.png
     * and taunt3.png.
     */
    protected String[] initKeys(String format, int length) {
        String[] ret = new String[length];
        for (int i = 0; i < length; i++) {
            ret[i] = String.format(format, i + 1);
        }
        return ret;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        addChild(area);
    }

    @Override
    public void run() {
        super.run();
        MG3Hole hole = (MG3Hole) getParentObject();
        final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
        if (dialog.logic.isGamePlaying) {
            long now = System.currentTimeMillis();
            if (isAppearing) {
                processAppearing(now);
            }
            if (isBashed) {
                processBashed(now);
            }
            if (isHiding) {
                proseccHiding(now);
            }
        }
    }

    void startHiding(long now) {
        isHiding = true;
        startHidingTime = now;
    }

    private void proseccHiding(long now) {
        // Falls at 1.5 px/ms from APPEAR_Y, so it reaches HIDE_Y after 100 ms.
        y = (int) (APPEAR_Y - SPEED * (now - startHidingTime));
        if (y > HIDE_Y) {
            y = HIDE_Y;
            isHiding = false;
            key = keys[0];
            MG3Hole hole = (MG3Hole) getParentObject();
            hole.state = 0;
        }

    }

    void startAppearing(long now) {
        isAppearing = true;
        startAppearingTime = now;
    }

    /**
     * It rises 1.5 px/ms, reaches APPEAR_Y at 100 ms and becomes touchable there. From 100 to 700
     * ms the frames run keys[0..len-1] and then keys[index-len]. With 3 keys, keyLen is 4 at 150
     * ms each, giving frames 1, 2, 3, 1. After 700 ms it stops being touchable and starts hiding.
     */
    private void processAppearing(long now) {
        long elapsed = now - startAppearingTime;
        int start = 100;
        y = (int) (HIDE_Y + SPEED * elapsed);
        if(y < APPEAR_Y) {
            y = APPEAR_Y;
            isTouchable=true;
        }
        if (start < elapsed && elapsed < start + AFTER_APPEAR_DURATION) {
            long animationElapsed = elapsed - start;
            final int len = keys.length;
            final int keyLen = len * 2 - 2;
            final float eachKeyDuration = (float) AFTER_APPEAR_DURATION / keyLen;
            int index = (int) (animationElapsed / eachKeyDuration);
            if (index < keyLen) {
                key = keys[(index < len) ? index : index - len];
            }
        }
        if (elapsed > start + AFTER_APPEAR_DURATION) {
            isAppearing = false;
            isTouchable=false;
            startHiding(now);
        }
    }

    /**
     * Cancels appearing and hiding so their y updates no longer compete with the bash animation.
     */
    void onBashed(long now) {
        isHiding = false;
        isAppearing = false;
        isBashed = true;
        startBashedTime = now;
        if (scoreLabel != null) {
            MG3Hole hole = (MG3Hole) getParentObject();
            hole.addChild(scoreLabel);
        }
    }

    /**
     * Splits BASH_DURATION evenly over bashKeys, so two frames get 175 ms each. Afterwards the
     * target snaps to HIDE_Y instead of sliding down.
     */
    void processBashed(long now) {
        long elapsed = now - startBashedTime;
        int len = bashKeys.length;
        float eachKeyDuration = (float) BASH_DURATION / len;
        int index = (int) (elapsed / eachKeyDuration);
        if (index < len) {
            key = bashKeys[index];
        }
        if (elapsed > BASH_DURATION) {
            y = HIDE_Y;
            isBashed = false;
            key = keys[0];
            MG3Hole hole = (MG3Hole) getParentObject();
            hole.state = 0;
        }
    }

    void onResume() {
        long now = System.currentTimeMillis();
        MG3Hole hole = (MG3Hole) getParentObject();
        MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
        long elapsed = now - dialog.logic.startSuspendingTime;
        // Each start time moves forward by the pause length. A value for a phase that isn't
        // running is overwritten when that phase next starts.
        startAppearingTime += elapsed;
        startHidingTime += elapsed;
        startBashedTime += elapsed;
        if (scoreLabel != null) {
            scoreLabel.onResume();
        }
    }
}
