/*
 * Shows a badge whose alpha cycles every 1000 ms. It fades in over 0-399 ms, stays opaque for
 * 400-599 ms, and fades out over 600-999 ms, timed from the moment it was attached.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

/**
 * 点滅表示するスプライト
 */
public class NewSprite extends SpriteObject {
    int alpha_v;
    long startTime;

    @Override
    public void onAttach() {
        super.onAttach();
        key = "common_076.png";
        scaleX = dialogF40(1.5f);
        scaleY = dialogF40(1.5f);
        RootObject rootObject = (RootObject) getRootObject();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        super.run();
        RootObject rootObject = (RootObject) getRootObject();
        long now = System.currentTimeMillis();
        // For example, 1250 ms elapsed gives 250, so alpha is 250/399 ≈ 0.63. 800 ms elapsed gives
        // alpha 1 - 200/399 ≈ 0.50.
        int time = (int) (now - startTime) % 1000;
        if (time < 400) {
            alpha = time / 399.0f;
        } else if (time >= 600) {
            alpha = 1.0f - ((time - 600) / 399.0f);
        } else {
            alpha = 1.0f;
        }
    }
}
