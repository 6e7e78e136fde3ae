/*
 * Shows a floating orange score label, either "200" or "800", that rises from the point it was
 * given, fades, and then removes itself from its parent. Its timer starts on the first frame it
 * runs, not when it is constructed.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.TextObject;

public class MG2ScoreText extends TextObject {

    /**
     * The type selects the label text. Any value other than GO_OVER falls back to "200".
     */
    static final int DEFAULT = 0;
    static final int GO_OVER = 1;

    private static final int DEFAULT_COLOR = 0xffff8800;
    private static final String SCORE_DEFAULT = "200";
    private static final String SCORE_GO_OVER = "800";

    private static final float SIZE = 50f;

    private final int type;
    private final long DURATION = 1200;
    /**
     * A value of -1 means the rise has not started yet; the first run call sets it.
     */
    private long startFadingOut = -1;
    private final int startX;
    private int startY = -1000;
    private int alpha = 255;

    public MG2ScoreText(int type, int x, int y) {
        super();
        this.type = type;
        startX = x;
        startY = y;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        switch (type) {
            case DEFAULT:
                text = SCORE_DEFAULT;
                break;
            case GO_OVER:
                text = SCORE_GO_OVER;
                break;
            default:
                text = SCORE_DEFAULT;
        }

        color = DEFAULT_COLOR;
        size = dialogF(SIZE);
        x = startX;
        // The label starts 50 dialog units above the given y.
        y = startY - dialogI(50);
    }

    @Override
    public void run() {
        super.run();
        final long now = System.currentTimeMillis();
        if (startFadingOut < 0) {
            startFadingOut = now;
        }
        processFadingOut(now);
    }

    /**
     * 上へ消えゆく
     */
    private void processFadingOut(long now) {
        final long duration = now - startFadingOut;
        if (duration < DURATION) {
            // The label rises one raw unit every 15 ms. At 600 ms it is 40 units above startY.
            final int rawDeltaY = (int)(duration / 15f);
            this.y = startY - dialogI(rawDeltaY);

            if (duration > DURATION / 2) {
                // Fading starts after half of DURATION, at 600 ms, and uses integer arithmetic
                // because duration is a long. At 601 ms this gives 255 - 127/2 = 192, and at 1199
                // ms it gives 128.
                alpha = (int) (255 - 255 * duration / DURATION / 2);
                // Puts alpha in the top byte and keeps the orange RGB.
                color = 0xff8800 + (alpha << 24);

                if (alpha <= 0) {
                    this.isVisible = false;
                }
            }
        } else {
            // Once 1200 ms have passed, the label detaches itself.
            final DrawObject po = getParentObject();
            po.removeChild(this);
        }
    }
}
