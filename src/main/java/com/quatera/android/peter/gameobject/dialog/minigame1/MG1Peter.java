/*
 * Minigame player sprite with two modes. creep shows one static image at a fixed spot. walk moves
 * the sprite and makes run cycle through eight frames of 80 ms each, timed from when walk was
 * called.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.drawobject.SpriteObject;

public class MG1Peter extends SpriteObject {
    private final String CREEP_KEY = "mg_peter_creep.png";
    private final String WALK_KEY_FORMAT = "mg_peter_walk_%d.png";
    private final int WALK_COUNT = 8;
    private int mode = 0;
    public static final int ANIME_SPEED = 80;
    private long animeTimeStart;

    @Override
    public void onAttach() {
        super.onAttach();

        this.key = CREEP_KEY;
        this.isFlip = true;
        this. scaleX = dialogF(2);
        this. scaleY = dialogF(2);
        this.x = dialogI(-45f * 2f);
        this.y = dialogI(110f * 2f);
    }

    @Override
    public void run() {
        super.run();

        // Frame from elapsed time. For example, 650 ms gives 650%640=10, so index 0 and frame 1,
        // while 500 ms gives index 6 and frame 7.
        if(mode == 1){
            long t = System.currentTimeMillis() - animeTimeStart;
            int maxT = ANIME_SPEED*WALK_COUNT;
            t %= maxT;	//1巡=640msとする。

            int index = (int) (t / ANIME_SPEED);
            this.key = String.format(WALK_KEY_FORMAT, index + 1);
        }
    }

    public void creep(){
        mode = 0;
        this.key = CREEP_KEY;
        this.x = dialogI(-45f * 2f);
        this.y = dialogI(112.5f * 2f);
    }

    public void walk(){
        mode = 1;
        // Shows frame 1 at once so the image is right before the next run.
        this.key = String.format(WALK_KEY_FORMAT, 1);
        this.x = dialogI(-55f * 2f);
        this.y = dialogI(92.5f * 2f);
        animeTimeStart = System.currentTimeMillis();
    }
}
