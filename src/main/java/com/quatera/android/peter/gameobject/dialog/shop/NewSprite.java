/*
 * Blinking sprite: onAttach sets its image and scale and records the attach time, and each run
 * recomputes alpha from the time elapsed since then.
 */
package com.quatera.android.peter.gameobject.dialog.shop;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

class NewSprite extends SpriteObject {
    long startTime;
    int alpha_v;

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

        // blink: fade in, hold, fade out over a one-second cycle
        int time = (int) (System.currentTimeMillis() - startTime) % 1000;
        // For example, 200 ms into a cycle gives 200/399 ≈ 0.50, 500 ms holds 1.0, and 800 ms
        // gives 1 - 200/399 ≈ 0.50.
        if (time < 400) {
            alpha = time / 399.0f;
        } else if (time >= 600) {
            alpha = 1.0f - (time - 600) / 399.0f;
        } else {
            alpha = 1.0f;
        }
    }
}
