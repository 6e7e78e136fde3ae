/*
 * Turns touch events into farm actions: taps on tiles, drags of the move-tool tile, and finger
 * scrolling that keeps coasting after release. onTouch divides screen coordinates by farm.scale
 * and resolves them to a tile with ScreenUtil.getTilePointer. It then reads and sets the shared
 * ro.game flags (isTouchDown, isScroll, isDrag, isInstallation, isPinch) to choose between
 * farm.action.onMove, farm.action.onTap and scrolling farm_x/farm_y. autoScroll is polled
 * separately and spends the velocity vx/vy left by the last scroll, so it only moves the farm
 * after an UP has reset touch_time and set scroll_time.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;

public class FarmTouchListener implements TouchListener {
    private final Farm farm;
    /**
     * Point of the last DOWN; MOVE ignores motion within 20 px of it until a scroll has started.
     */
    int down_x;
    int down_y;
    /**
     * Scroll velocity, updated during MOVE and decayed by autoScroll.
     */
    float vx;
    float vy;
    /**
     * Last position already applied to farm_x/farm_y, so each scroll step moves the farm by the
     * delta since the previous step.
     */
    int old_x;
    int old_y;
    /**
     * Time of the last velocity sample; -1 after UP, which blocks MOVE from scrolling until the
     * next DOWN.
     */
    private long touch_time;
    /**
     * Start of the autoScroll frame clock; 0 means no touch has happened yet, so autoScroll does
     * nothing.
     */
    private long scroll_time;

    public FarmTouchListener(Farm background) {
        farm = background;
    }

    @Override
    public boolean onTouch(TouchEvent event) {
        RootObject ro = (RootObject) farm.getRootObject();

        int ex = (int) (event.x / farm.scale);
        int ey = (int) (event.y / farm.scale);

        // p[0], p[1] are the tile coordinates under the finger, taken after removing the farm's
        // scroll offset farm.x/farm.y.
        int[] p = ScreenUtil.getTilePointer(ro, ex - farm.x +
                50, ey - farm.y +
                12);
        switch (event.type) {
            case DOWN:
                ro.game.touch_x = old_x = down_x = ex;
                ro.game.touch_y = old_y = down_y = ey;
                ro.game.isTouchDown = true;
                ro.game.downTime = touch_time = scroll_time = System.currentTimeMillis();
                vx = vy = 0;
                //タップ位置が移動ツール用のタイルが存在する座標か判定
                if (ro.game.isInstallation) {
                    //タップした座標が移動ツール用のタイルを含んでいる場合
                    if (p[0] == ro.game.moveToolTile.x &&
                            p[1] == ro.game.moveToolTile.y) {
                        //ドラッグフラグON
                        ro.game.isDrag = true;
                    }
                    //move対象のサイズが2x2の場合
                    else if (ro.game.moveToolTile.size == 22) {
                        // The other three cells of a size-22 footprint lie at x-1 and/or y-1 of
                        // the anchor: for an anchor at (5,5), touches on (4,4), (5,4) and (4,5)
                        // also start a drag.
                        if (p[0] == ro.game.moveToolTile.x - 1 &&
                                p[1] == ro.game.moveToolTile.y - 1) {
                            ro.game.isDrag = true;
                        } else if (p[0] == ro.game.moveToolTile.x &&
                                p[1] == ro.game.moveToolTile.y - 1) {
                            ro.game.isDrag = true;
                        } else if (p[0] == ro.game.moveToolTile.x - 1 &&
                                p[1] == ro.game.moveToolTile.y) {
                            ro.game.isDrag = true;
                        }
                    }
                }
                break;
            case MOVE:
                // Moves are acted on once a scroll is running or the squared distance from DOWN is
                // not below 400; a move of (12,16) gives 144+256=400, which counts.
                if (ro.game.isScroll ||
                        !(((down_x - ex) * (down_x - ex)) +
                                ((down_y - ey) * (down_y - ey)) <
                                20 * 20)) {
                    if (ro.game.isDrag) {
                        farm.action.onMove(ro, ex, ey, p[0], p[1]);
                    } else {
                        // With a move-tool tile present outside installation mode, and no scroll
                        // running, moves also go to onMove instead of scrolling.
                        if (!ro.game.isScroll && ro.game.moveToolTile != null
                                && !ro.game.isInstallation) {
                            farm.action.onMove(ro, ex, ey, p[0], p[1]);
                        } else {
                            if (ro.game.isTouchDown) {
                                long now = System.currentTimeMillis();
                                if (touch_time > 0) {
                                    int v_time = (int) (now - touch_time);
                                    // Velocity is sampled at most once every 10 ms as 0.25 of the
                                    // old value plus 0.5 of the delta, scaled to 50 ms: from vx 0,
                                    // a 20 px move over 25 ms gives 0.5*20*2=20, times
                                    // SCREEN_SCALE.
                                    if (v_time >= 10) {
                                        vx = (vx * 0.25f + 0.50f *
                                                (ex - old_x) *
                                                (50.0f / v_time)) *
                                                ro.SCREEN_SCALE;
                                        vy = (vy * 0.25f + 0.50f *
                                                (ey - old_y) *
                                                (50.0f / v_time)) *
                                                ro.SCREEN_SCALE;
                                        touch_time = now;
                                        ro.game.isScroll = true;
                                        // farm_x/farm_y drop by the finger delta, so the content
                                        // follows the finger; scrollRange is called after every
                                        // change.
                                        ro.game.farm_x -= (ex - old_x);
                                        ro.game.farm_y -= (ey - old_y);
                                        old_x = ex;
                                        old_y = ey;
                                        ro.game.scrollRange(ro);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case UP:
                // A tap is reported only if no scroll or pinch happened during this touch.
                if (!ro.game.isScroll && !ro.game.isPinch && ro.game.isTouchDown) {
                    // With no move tool, a tap on a tile with gid 1, 2 or 3 is redirected to the
                    // tile at +1 in x and/or y; gid 1 at (3,3) reports (4,4).
                    if (ro.game.moveToolTile == null) {
                        switch (ro.userData.tiles.find(p[0],
                                p[1]).gid) {
                            //２×２
                            case 1:
                                p[0] += 1;
                                p[1] += 1;
                                break;
                            case 2:
                                p[0] += 1;
                                break;
                            case 3:
                                p[1] += 1;
                                break;
                        }
                    }
                    farm.action.onTap(ro, ex, ey, p[0], p[1]);
                }
                long now = System.currentTimeMillis();
                if (touch_time > 0) {
                    // If the finger rested more than 150 ms since the last sample and moved less
                    // than 20 px (400 squared), the velocity is cleared so no coasting follows.
                    if ((int) (now - touch_time) > 150 &&
                            ((old_x - ex) * (old_x - ex)) +
                                    ((old_y - ey) * (old_y - ey)) < 400) {
                        vx = vy = 0;
                    }
                }
                ro.game.isDrag = false;
                ro.game.isTouchDown = false;
                ro.game.isScroll = false;
                // Restarting scroll_time here makes autoScroll count frames from the release.
                scroll_time = System.currentTimeMillis();
                touch_time = -1;
                break;
        }
        // Every event is reported as consumed.
        return true;
    }

    /**
     * Returns true only when it moved the farm on this call; false when no touch has occurred yet,
     * the finger is down, both velocities are below 0.01, or less than one 16.6 ms frame has
     * passed.
     */
    boolean autoScroll() {
        if (scroll_time == 0) {
            return false;
        }
        RootObject ro = (RootObject) farm.getRootObject();
        if (ro.game.isTouchDown) {
            return false;
        }

        // Decay is 5% per call, not per frame, and happens before the frame check.
        vx *= 0.95f;
        vy *= 0.95f;
        if (Math.abs(vx) < 0.01f && Math.abs(vy) < 0.01f) {
            return false;
        }

        long now = System.currentTimeMillis();
        // Elapsed time is split into 16.6 ms frames: 40 ms gives 2 frames, each moving the farm by
        // half the velocity and copying the negated farm_x/farm_y to farm.x/farm.y.
        int frame = (int) ((now - scroll_time) / 16.6f);
        if (frame < 1) {
            return false;
        }

        for (int i = 0; i < frame; i++) {
            ro.game.farm_x -= vx / 2;
            ro.game.farm_y -= vy / 2;
            ro.game.scrollRange(ro);
            farm.x = (int) -ro.game.farm_x;
            farm.y = (int) -ro.game.farm_y;
        }
        // The unused remainder (40 - 33.2 = 6.8, truncated to 6) is kept by setting scroll_time to
        // now - 6, so the next call counts it.
        int addTime = (int) (now - scroll_time - (frame * 16.6f));
        scroll_time = now - addTime;

        return true;
    }
}
