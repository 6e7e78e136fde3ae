/*
 * Computes farm dimensions and scroll bounds from land expansions, and applies pinch-zoom to the
 * main farm and to the two farm viewing dialogs. Sizes are four-int arrays in which index 1 grows
 * with upward expansions, index 2 with left ones and index 3 with right ones. Those indexes start
 * from 64, 11 and 11, while index 0 stays 39 in both calcSize methods. calcScrollArea turns such
 * an array into scroll bounds. scrollRange clamps a position to given bounds at a given scale, and
 * setFarmScale uses it for the dialog views.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.DataHolders;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.ScaleObject;
import com.quatera.android.peter.gameobject.dialog.event.eventview.EventViewFarm;
import com.quatera.android.peter.gameobject.dialog.event.eventview.EventViewFarmTouchListener;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarm;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.ViewFarmTouchListener;
import com.quatera.android.peter.gameobject.main.Farm;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.social.FarmData;

import java.util.Set;

public class FarmSizeManager {
    public static final float MAX_SCALE = 1.7f;

    /**
     * Sizes the farm from the expansion items the user owns. Market item type 10 widens index 2 by
     * 6, type 6 widens index 3 by 6, type 11 grows index 1, and any other type leaves the array
     * unchanged.
     */
    public static int[] calcSize(final DataHolders dataHolders, final UserData userData) {
        // farm_x min, farm_y min, farm_sx, farm_sy
        int[] farm_size = {39, 64, 11, 11};

        for (final Integer savedSdId : userData.farmSize) {
            final MarketSd msd = dataHolders.marketSdHolder.findById(savedSdId);

            switch (msd.sd_type) {
                case 10:         // earth_left
                    farm_size[2] = farm_size[2] + 6;
                    break;
                case 6:        // earth_right
                    farm_size[3] = farm_size[3] + 6;
                    break;
                case 11:        // earth_up
                    // Index 1 still at its start value means no upward step has happened yet. The
                    // first step adds 11 and later ones add 12, so two steps give 64 + 11 + 12 =
                    // 87.
                    if(farm_size[1] == 64) {    //1回目
                        farm_size[1] = farm_size[1] + 11;
                    }else{
                        farm_size[1] = farm_size[1] + 12;
                    }
                    break;
            }
        }

        return farm_size;
    }

    /**
     * The base area is for the unexpanded 11, 11, 64 farm. Each unit of index 2 beyond 11 moves
     * the left edge out by 40, each unit of index 3 beyond 11 adds 40 of width, and each unit of
     * index 1 beyond 64 adds 20 of height. One left expansion (index 2 = 17) gives x = 976 - 6 *
     * 40 = 736; one upward step (75) gives sy = 584 + 11 * 20 = 804.
     */
    public static int[] calcScrollArea(final int[] farm_size) {
        // farm_x, farm_y, farm_sx, farm_sy
        final int[] farm_area = {976, -64, 1952, 584};
        farm_area[0] -= (farm_size[2] - 11) * 40; // x
        farm_area[2] += (farm_size[3] - 11) * 40; // sx
        farm_area[3] += (farm_size[1] - 64) * 20; // sy
        return farm_area;
    }

    /**
     * Matches the other calcSize for the same expansion counts, but takes the counts directly from
     * farm levels. For example, farmLevelLeft 1 and farmLevelY 2 give {39, 87, 17, 11}.
     */
    public static int[] calcSize(final RootObject ro, final FarmData farmData) {
        final int[] farm_size = {39, 64, 11, 11}; // farm_x min, farm_y min, farm_sx, farm_sy

        farm_size[3] += farmData.farmLevelRight * 6; // 右
        farm_size[2] += farmData.farmLevelLeft * 6;  // 左

        for (int i = 0; i < farmData.farmLevelY; i++) {
            if(farm_size[1] == 64) {    //1回目
                farm_size[1] = farm_size[1] + 11;
            }else{
                farm_size[1] = farm_size[1] + 12;
            }
        }

        return farm_size;
    }

    /**
     * Clamps farm_xy in place. The visible span in farm units is 960 wide and game_height tall,
     * each divided by the scale. Upper bounds are applied before lower ones, so when the view is
     * larger than the range the position ends at the minimum. With farm_max[0] 2000 and scale 1.6
     * the span is 600, so x is capped at 1400.
     */
    public static void scrollRange(RootObject ro, float[] farm_xy, int[] farm_min, int[] farm_max, float farm_scale) {
        // 上限を超えないようにする
        if (farm_xy[0] + 960.0F / farm_scale > farm_max[0]) {
            farm_xy[0] = farm_max[0] - (int) (960.0F / farm_scale);
        }
        if (farm_xy[1] + ro.game_height / farm_scale > farm_max[1]) {
            farm_xy[1] = farm_max[1] - (int) (ro.game_height / farm_scale);
        }

        // 下限を下回らないようにする
        if (farm_xy[0] < farm_min[0]) {
            farm_xy[0] = farm_min[0];
        }
        if (farm_xy[1] < farm_min[1]) {
            farm_xy[1] = farm_min[1];
        }
    }

    /**
     * Counts expansion items per direction instead of computing sizes, using the same index layout
     * as calcSize; index 0 is never changed and stays 0.
     */
    public static int[] farmSize(final RootObject ro, Set<Integer> msdIds) {

        final int[] farm_size = {0, 0, 0, 0};

        for(final Integer id : msdIds) {
            final MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);
            switch (msd.sd_type) {
                case 10:         // earth_left
                    farm_size[2] += 1;
                    break;
                case 6:        // earth_right
                    farm_size[3] += 1;
                    break;
                case 11:        // earth_up
                    farm_size[1] += 1;
                    break;
            }
        }

        return farm_size;
    }

    /**
     * scale_x is the gesture's factor relative to start_scalex, the scale when the gesture began,
     * and start_farmx/start_farmy are the position at that moment. The Farm case writes GameState.
     * The two dialog cases write their touch listener and mirror the result into the view. Any
     * other object type is ignored.
     */
    public static void setFarmScale(RootObject ro, ScaleObject targetObject, float scale_x, float start_scalex, float start_farmx, float start_farmy) {
        if (targetObject == null) {
            return;
        }

        if (targetObject instanceof Farm) {
            final GameState gameState = ro.game;
            final float old_scale = gameState.farm_scale;

            gameState.farm_scale = scale_x * start_scalex;

            // At this lower limit, the farm's maximum y spans the screen height less 64.
            float scale_min = (float) (ro.game_height - 64) / gameState.farm_y_max;
            if (gameState.farm_scale < scale_min) {
                gameState.farm_scale = scale_min;
            }

            if (gameState.farm_scale > MAX_SCALE) {
                gameState.farm_scale = MAX_SCALE;
                // When the scale is already at the cap, the method returns before touching the
                // position, so pinching further does not shift the view.
                if (Math.abs(old_scale - gameState.farm_scale) < 0.01f) {
                    return;
                }
            }

            // Keeps fixed the point that was at the view's center when the gesture began. The
            // center is the start position plus half the span at the start scale, and the new
            // origin is that center minus half the span at the requested scale (480 is half of
            // 960). Starting at x 100 with scale 1 and pinching by 2 gives center 580 and new x
            // 340.
            final float center_x = start_farmx + (960.0F / start_scalex) / 2f;
            final float center_y = start_farmy + (ro.game_height / start_scalex) / 2f;

            final float calc_width_x = 480 / scale_x / start_scalex;
            final float calc_height_y = (ro.game_height / 2) / scale_x / start_scalex;
            gameState.farm_x = center_x - calc_width_x;
            gameState.farm_y = center_y - calc_height_y;

            gameState.scrollRange(ro);

            return;
        }
        if (targetObject instanceof ViewFarm) {
            final ViewFarm viewFarm = (ViewFarm) targetObject;
            final ViewFarmTouchListener listener = viewFarm.listener;
            final float old_scale = listener.farm_scale;

            listener.farm_scale = scale_x * start_scalex;

            float scale_min = (float) (ro.game_height - 64) / listener.max_y;
            if (listener.farm_scale < scale_min) {
                listener.farm_scale = scale_min;
            }

            if (listener.farm_scale > MAX_SCALE) {
                listener.farm_scale = MAX_SCALE;
                if (Math.abs(old_scale - listener.farm_scale) < 0.01f) {
                    return;
                }
            }

            final float center_x = start_farmx + (960.0F / start_scalex) / 2f;
            final float center_y = start_farmy + (ro.game_height / start_scalex) / 2f;

            final float calc_width_x = 480 / scale_x / start_scalex;
            final float calc_height_y = (ro.game_height / 2) / scale_x / start_scalex;
            listener.farm_x = center_x - calc_width_x;
            listener.farm_y = center_y - calc_height_y;
            final float[] farm_xy = {listener.farm_x, listener.farm_y};
            final int[] farm_min = {listener.min_x, listener.min_y};
            final int[] farm_max = {listener.max_x, listener.max_y};
            FarmSizeManager.scrollRange(ro, farm_xy, farm_min, farm_max, listener.farm_scale);
            listener.farm_x = farm_xy[0];
            listener.farm_y = farm_xy[1];

            // The view is drawn at the negative of the farm offset, truncated to whole units.
            viewFarm.x = (int) -listener.farm_x;
            viewFarm.y = (int) -listener.farm_y;
            viewFarm.scale = listener.farm_scale;

        } else if (targetObject instanceof EventViewFarm) {
            final EventViewFarm viewFarm = (EventViewFarm) targetObject;
            final EventViewFarmTouchListener listener = viewFarm.listener;
            final float old_scale = listener.farm_scale;

            listener.farm_scale = scale_x * start_scalex;

            float scale_min = (float) (ro.game_height - 64) / listener.max_y;
            if (listener.farm_scale < scale_min) {
                listener.farm_scale = scale_min;
            }

            if (listener.farm_scale > MAX_SCALE) {
                listener.farm_scale = MAX_SCALE;
                if (Math.abs(old_scale - listener.farm_scale) < 0.01f) {
                    return;
                }
            }

            final float center_x = start_farmx + (960.0F / start_scalex) / 2f;
            final float center_y = start_farmy + (ro.game_height / start_scalex) / 2f;

            final float calc_width_x = 480 / scale_x / start_scalex;
            final float calc_height_y = (ro.game_height / 2) / scale_x / start_scalex;
            listener.farm_x = center_x - calc_width_x;
            listener.farm_y = center_y - calc_height_y;
            final float[] farm_xy = {listener.farm_x, listener.farm_y};
            final int[] farm_min = {listener.min_x, listener.min_y};
            final int[] farm_max = {listener.max_x, listener.max_y};
            FarmSizeManager.scrollRange(ro, farm_xy, farm_min, farm_max, listener.farm_scale);
            listener.farm_x = farm_xy[0];
            listener.farm_y = farm_xy[1];

            viewFarm.x = (int) -listener.farm_x;
            viewFarm.y = (int) -listener.farm_y;
            viewFarm.scale = listener.farm_scale;
        }
    }
}
