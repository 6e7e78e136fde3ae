/*
 * Floating "+N" score popup that a target attaches to its hole when hit. onAttach resets position,
 * opacity and text style, so the same label object can be shown again for a later hit. While play
 * runs, run starts a timer on its first tick and drives a hold, rise and fade sequence, after
 * which the label removes itself from the hole. onResume shifts that timer by the paused time so
 * the sequence continues where it stopped.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;

class MG3ScoreLabel extends SpriteObject {
    private static final float SPEED = -0.1f;
    private static final int ALPHA_DURATION = 150;
    private static final int STAY_DURATION = 300;
    private static final int MOVE_DURATION = 300;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final String TEXT_FORMAT = "%+d";
    private static final int START_Y = -50;
    private static final int END_Y = -80;

    private long startFadingOut = -1;
    final TextObject text = new TextObject();

    public MG3ScoreLabel(String key, int value) {
        this.key = key;
        text.text = String.format(TEXT_FORMAT, value);
        addChild(text);
    }

    private void reset() {
        startFadingOut = -1;
        y = START_Y;
        alpha = 1f;
        text.color = TEXT_COLOR;
        text.size = 40;
        text.align = 1;
        text.y = -45;
    }

    void setTextValue(int value) {
        text.text = String.format(TEXT_FORMAT, value);

    }

    @Override
    public void onAttach() {
        super.onAttach();
        reset();
        scaleX = scaleY = dialogF(2);
    }

    @Override
    public void run() {
        super.run();
        // The label must sit in an MG3Hole whose parent is the MiniGame3Dialog, or these casts
        // throw.
        final MG3Hole hole = (MG3Hole) getParentObject();
        final MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
        if (dialog.logic.isGamePlaying) {
            long now = System.currentTimeMillis();
            if (startFadingOut < 0) {
                startFadingOut = now;
            }
            processFadingOut(now);
        }
    }

    private void processFadingOut(long now) {
        final long elapsed = now - startFadingOut;

        // Timeline: it stays at START_Y for 0-300 ms, then rises 0.1 px/ms to END_Y from 300 to
        // 600 ms, fading over the last 150 ms of the rise. E.g. elapsed 525 gives moveElapsed 225,
        // y = -50 - 22.5 -> -72, alpha 0.5 and a text alpha byte of 127.
        if (elapsed >= STAY_DURATION) {
            if (elapsed < STAY_DURATION + MOVE_DURATION) {
                long moveElapsed = elapsed - STAY_DURATION;
                y = (int) (START_Y + SPEED * moveElapsed);
                if (moveElapsed > ALPHA_DURATION) {
                    alpha = 1f - (float) (moveElapsed - ALPHA_DURATION) / ALPHA_DURATION;
                    int textAlpha = (int) (255 * alpha);
                    // Keeps the RGB of TEXT_COLOR and replaces only the top byte. At 255 the shift
                    // yields a negative int whose bits still hold 0xFF alpha.
                    text.color = (textAlpha << 24) + (TEXT_COLOR & 0x00FFFFFF);
                }
            } else {
                DrawObject parent = getParentObject();
                parent.removeChild(this);
            }
        }
    }

    void onResume() {
        final long now = System.currentTimeMillis();
        MG3Hole hole = (MG3Hole) getParentObject();
        if (hole != null) {
            MiniGame3Dialog dialog = (MiniGame3Dialog) hole.getParentObject();
            long suspendElapsed = now - dialog.logic.startSuspendingTime;
            // Moves the start forward by the pause length so that elapsed leaves out suspended
            // time.
            startFadingOut += suspendElapsed;
        }
    }
}
