/*
 * Scrolls the world map sideways across the full 960-wide game area and turns taps into clicks on
 * the map's HouseIcon children. It checks the tap against each icon's touch area, moved by the
 * current scroll position, and clicks only the first icon that matches.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.common.ScrollAreaH;

public class WorldMapScrollArea extends ScrollAreaH<WorldMap> {
    public WorldMapScrollArea(WorldMap content) {
        super(content, 130);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        w = 960;
        h = ro.game_height;
        // With w fixed at 960 this puts x at 0 and y at 0, so the area covers the whole game view.
        x = 480 - w / 2;
        y = ro.game_height / 2 - h / 2;
        scroll_start = 30;
    }

    @Override
    public void onPosition(final int position) {
    }

    @Override
    public void onClick(final int x, final int y) {
        // The tap is converted to local coordinates, and each icon's x is offset by getPosition()
        // so the test follows scrolling. Only HouseIcon children are tested, in snapshot order,
        // and the first hit ends the search.
        final int[] c = ScreenUtil.toObjXY(this, x, y);
        final int[] touchArea = new int[4];
        for (DrawObject tmp : content.getChildAllSnapshot()) {
            if (tmp instanceof HouseIcon) {
                HouseIcon item = (HouseIcon) tmp;
                touchArea[0] = item.getTouchArea()[0] + getPosition() + item.x;
                touchArea[1] = item.getTouchArea()[1] + item.y;
                touchArea[2] = item.getTouchArea()[2];
                touchArea[3] = item.getTouchArea()[3];
                if (isArea(c, touchArea)) {
                    item.onClick();
                    return;
                }
            }
        }
    }
}
