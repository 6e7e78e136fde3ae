/*
 * Turns touches on a farm view into panning, and a released drag into a fling that slows down over
 * time. update sets the scroll bounds from FarmSizeManager and resets the view to the minimum
 * corner at scale 1.25. onTouch records the press on DOWN. On MOVE it moves farm_x/farm_y by the
 * finger delta, tracks a smoothed velocity and clamps the position with scrollRange. UP clears the
 * touch flags and stamps scroll_time. autoScroll is then polled and keeps moving the view by the
 * decaying velocity until it drops below a threshold or a new touch starts.
 */
package com.quatera.android.peter.gameobject.dialog.map.viewfarm;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;
import com.quatera.android.peter.model.FarmSizeManager;
import com.quatera.android.peter.model.social.FarmData;

public class ViewFarmTouchListener implements TouchListener {

    private final ViewFarm farm;
    /**
     * Size array from calcSize, handed straight to calcScrollArea to get the scroll bounds.
     */
    public int[] udlr;
    /**
     * Scroll bounds, taken from the area array in the order min_x, min_y, max_x, max_y.
     */
    public int min_x, max_x;
    public int min_y, max_y;

    /**
     * Scroll offset in unscaled farm units; the view is placed at the negated, truncated offset.
     */
    public float farm_x, farm_y;
    public float farm_scale = 1.25f;

    /**
     * Becomes true once a drag passes the 20-unit dead zone, so later moves skip the dead-zone
     * check until release.
     */
    private boolean isScroll;
    private boolean isTouchDown;
    private float vx, vy;
    /**
     * Time of the last handled move; set to -1 on release, which makes the MOVE velocity block
     * skip until the next DOWN.
     */
    private long touch_time;
    private int touch_x;
    private int touch_y;
    /**
     * Stays zero until the first touch, which keeps autoScroll from doing anything before any
     * drag.
     */
    private long scroll_time;
    private int old_x;
    private int old_y;
    private int down_x;
    private int down_y;
    private long downTime;

    public ViewFarmTouchListener(ViewFarm farm) {
        this.farm = farm;
    }

    public void update(RootObject ro, FarmData farmData) {
        udlr = FarmSizeManager.calcSize(ro, farmData);
        int[] area = FarmSizeManager.calcScrollArea(udlr);
        min_x = area[0];
        min_y = area[1];
        max_x = area[2];
        max_y = area[3];

        // Starts at the minimum corner of the scroll area; farm_scale and farm.scale are reset
        // together so they match.
        farm_x = min_x;
        farm_y = min_y;
        farm.x = (int) -farm_x;
        farm.y = (int) -farm_y;
        farm_scale = 1.25f;
        farm.scale = 1.25f;
    }

    @Override
    public boolean onTouch(TouchEvent event) {
        RootObject ro = (RootObject) farm.getRootObject();
        // Touch coordinates are divided by the current scale so finger deltas are in the same
        // units as farm_x/farm_y.
        final int ex = (int) (event.x / farm.scale);
        final int ey = (int) (event.y / farm.scale);

        switch (event.type) {
            case DOWN:
                old_x = ex;
                down_x = ex;
                touch_x = ex;
                old_y = ey;
                down_y = ey;
                touch_y = ey;
                isTouchDown = true;
                touch_time = downTime = System.currentTimeMillis();
                scroll_time = touch_time;
                vx = vy = 0;
                break;
            case MOVE:
                // Squared-distance dead zone of 20 units from the press point. For example, moving
                // from (100,100) to (110,115) gives 100+225=325, which is under 400, so it is
                // ignored.
                if (!isScroll && (down_x - ex) * (down_x - ex) + (down_y - ey) * (down_y - ey) < 20 * 20) {
                    break;
                }
                // A move with no DOWN before it is still consumed.
                if (!isTouchDown) return true;

                long now = System.currentTimeMillis();
                if (touch_time > 0) {
                    int spc = (int) (now - touch_time);
                    // Skips moves that arrive in the same millisecond, so 50f/spc never divides by
                    // zero.
                    if (spc < 1) break;

                    // Keeps a quarter of the old velocity and adds half of this delta scaled to 50
                    // ms. For example, a 10-unit move over 25 ms with no prior velocity gives
                    // 10*2*0.5=10, times SCREEN_SCALE.
                    vx = (vx * 0.25f + (ex - old_x) * (50f / spc) * 0.5f) * ro.SCREEN_SCALE;
                    vy = (vy * 0.25f + (ey - old_y) * (50f / spc) * 0.5f) * ro.SCREEN_SCALE;
                    touch_time = now;
                    isScroll = true;

                    // The offset moves against the finger so the content follows the drag.
                    farm_x -= (ex - old_x);
                    farm_y -= (ey - old_y);
                    old_x = ex;
                    old_y = ey;
                    float[] farm_pos = new float[]{farm_x, farm_y};
                    // The clamped position is read back from farm_pos, so every pan stays inside
                    // the scroll bounds at the current scale.
                    FarmSizeManager.scrollRange(ro, farm_pos, new int[]{min_x, min_y}, new int[]{max_x, max_y}, farm_scale);
                    farm_x = farm_pos[0];
                    farm_y = farm_pos[1];
                    farm.x = (int) -farm_x;
                    farm.y = (int) -farm_y;
                    farm.scale = farm_scale;
                }
                break;
            case UP:
                now = System.currentTimeMillis();
                if (touch_time > 0) {
                    float spc = (int) (now - touch_time);
                    if (spc < 0.1f) {
                        spc = 0.1f;
                    }
                    // If the finger rested more than 150 ms since the last move and stayed within
                    // 20 units, the velocity is dropped, so a hold-then-release does not fling.
                    if (spc > 150 && (old_x - ex) * (old_x - ex) + (old_y - ey) * (old_y - ey) < 20 * 20) {
                        vx = vy = 0;
                    }
                }

                touch_time = -1;
                isTouchDown = false;
                isScroll = false;
                // Starts the frame clock that autoScroll counts from.
                scroll_time = System.currentTimeMillis();
                break;
        }
        return true;
    }

    /**
     * Returns true only when it moved the view this call. The 0.95 decay is applied once per call,
     * not once per elapsed frame.
     */
    boolean autoScroll() {
        if (scroll_time == 0) return false;
        RootObject ro = (RootObject) farm.getRootObject();

        if (isTouchDown) return false;

        vx *= 0.95f;
        vy *= 0.95f;

        if (Math.abs(vx) < 0.01f && Math.abs(vy) < 0.01f) {
            return false;
        }

        long now = System.currentTimeMillis();
        // number of elapsed frames at 16.6ms per frame
        int sp = (int) ((now - scroll_time) / 16.6f);
        // Less than one 16.6 ms frame has passed, so nothing moves and scroll_time is left as it
        // is.
        if (sp < 1) return false;

        // Each elapsed frame moves by half the velocity and clamps, so a long gap catches up in
        // several steps.
        for (int i = 0; i < sp; i++) {
            farm_x -= (vx / 2);
            farm_y -= (vy / 2);
            float[] farm_pos = new float[]{farm_x, farm_y};
            FarmSizeManager.scrollRange(ro, farm_pos, new int[]{min_x, min_y}, new int[]{max_x, max_y}, farm_scale);
            farm_x = farm_pos[0];
            farm_y = farm_pos[1];
            farm.x = (int) -farm_x;
            farm.y = (int) -farm_y;
        }

        // Carries the leftover time forward. For example, 40 ms elapsed gives sp=2, using 33.2 ms,
        // so sts=6 and scroll_time becomes now-6 for the next call.
        int sts = (int) (now - scroll_time - sp * 16.6f);
        scroll_time = now - sts;
        return true;
    }

}
