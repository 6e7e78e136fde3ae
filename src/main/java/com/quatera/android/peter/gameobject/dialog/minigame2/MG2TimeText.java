/*
 * Shows the remaining time in whole seconds; the owner pushes new values through setTimeLeft.
 * After startChangingRed the label flashes red for 2 seconds, and under 6 seconds left it stays
 * red.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.drawobject.TextObject;

public class MG2TimeText extends TextObject {

    private static final int RED = 0xffff0000;
    private static final int CHANGE_RED_DURATION = 2000;

    private boolean isChangingRed;
    private long startChangingRedTime;
    private long timeLeft;

    public MG2TimeText(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    @Override
    public void run() {
        super.run();
        final long now = System.currentTimeMillis();
        // Integer division truncates, so 5999 ms shows "5".
        text = String.valueOf(timeLeft / 1000);

        // Under 6000 ms the fixed red takes priority over the flash, and isChangingRed is left as
        // it was.
        if (timeLeft < 6000) {
            // 残り5秒は赤固定
            this.color = RED;
        } else if (isChangingRed) {
            processChangeRed(now);
        }
    }

    void startChangingRed(long now) {
        this.isChangingRed = true;
        this.startChangingRedTime = now;
    }

    private void processChangeRed(long now) {
        // Red holds for 2000 ms after startChangingRed. After that the color returns to white and
        // the flag clears.
        if (now - startChangingRedTime < CHANGE_RED_DURATION) {
            this.color = RED;
        } else {
            this.color = 0xffffffff;
            this.isChangingRed = false;
        }
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }
}
