/*
 * Scoring target. Each hit raises the shared combo and adds BASE_SCORE times the combo to the
 * score, while letting it hide unhit resets the combo. Besides the normal pop it can feint, rising
 * partway and sinking back without reaching the top. run layers a once-per-pop laugh and the feint
 * motion on top of the base animation.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.RootObject;

public class MG3Tommy extends MG3Target {
    private static final int BASE_SCORE = 100;
    private static final float FEINT_SPEED = -0.4f;
    private static final int FEINT_Y = 70;
    private static final int AFETR_FEINT_DURATION = 400;
    private static final int FEINT_DURATION = 400;
    private boolean isFeinting = false;
    private long startFeintingTime = -1;
    private boolean isLaughed;


    public MG3Tommy() {
        keys = initKeys("taunt%d.png", 3);
        bashKeys = initKeys("hit%d.png", 2);
        scoreLabel = new MG3ScoreLabel("good.png", BASE_SCORE);
        key = keys[0];
    }

    @Override
    public void run() {
        super.run();
        final MG3Hole hole = (MG3Hole) getParentObject();
        final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
        if (dialog.logic.isGamePlaying) {
            long now = System.currentTimeMillis();
            if (isFeinting) {
                processFeint(now);
            }
            // Only a full appearance reaches APPEAR_Y, because the feint peaks at 70, so a feint
            // never laughs. isLaughed clears back at HIDE_Y, which allows one laugh per pop.
            if (y == APPEAR_Y && !isLaughed) {
                laugh();
            }
            if (y == HIDE_Y) {
                isLaughed = false;
            }
        }
    }

    protected void laugh() {
        final RootObject ro = (RootObject) getRootObject();
        ro.soundManager.playSE("laugh.wav");
        isLaughed = true;
    }

    @Override
    void onBashed(long now) {
        super.onBashed(now);
        MG3Hole hole = (MG3Hole) getParentObject();
        final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
        dialog.logic.combo++;
        if (dialog.logic.combo > dialog.logic.maxCombo) {
            dialog.logic.maxCombo = dialog.logic.combo;
        }
        // Example: a third hit in a row makes combo 3 and scores 300, which the popup then shows
        // as +300.
        int score = BASE_SCORE * dialog.logic.combo;
        dialog.logic.score += score;
        scoreLabel.setTextValue(score);
        RootObject ro = (RootObject) getRootObject();
        // The hit sound alternates with the parity of the logic's pop count.
        if (dialog.logic.popCount % 2 == 0) {
            ro.soundManager.playSE("hit1.wav");
        } else {
            ro.soundManager.playSE("hit2.wav");
        }
    }

    @Override
    void startHiding(long now) {
        super.startHiding(now);
        MG3Hole hole = (MG3Hole) getParentObject();
        final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
        dialog.logic.combo = 0;
    }

    void startFeinting(long now) {
        isFeinting = true;
        startFeintingTime = now;
    }

    /**
     * Rises 0.4 px/ms for 200 ms, from 150 to 70, then sinks at the same rate and is back at
     * HIDE_Y at 400 ms. The hole is freed only after 800 ms, so it stays busy while the target is
     * hidden.
     */
    private void processFeint(long now) {
        long elapsed = now - startFeintingTime;
        long halfDuration = FEINT_DURATION / 2l;
        if (elapsed < halfDuration) {
            y = (int) (HIDE_Y + elapsed * FEINT_SPEED);
        } else {
            y = (int) (FEINT_Y - (elapsed - halfDuration) * FEINT_SPEED);
        }

        if (y > HIDE_Y) {
            y = HIDE_Y;
        }

        if (elapsed > halfDuration + AFETR_FEINT_DURATION + halfDuration) {
            isFeinting = false;
            MG3Hole hole = (MG3Hole) getParentObject();
            hole.state = 0;
        }
    }

    @Override
    void onResume() {
        super.onResume();
        final long now = System.currentTimeMillis();
        MG3Hole hole = (MG3Hole) getParentObject();
        final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
        long elapsed = now - dialog.logic.startSuspendingTime;
        startFeintingTime += elapsed;
    }
}
