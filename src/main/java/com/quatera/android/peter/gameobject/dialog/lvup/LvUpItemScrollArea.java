/*
 * Horizontal scroll area over an LvUpItemList, built with 171 passed to the base constructor; on
 * attach it sets scroll_start to 30, and it ignores position and click events.
 */
package com.quatera.android.peter.gameobject.dialog.lvup;

import com.quatera.android.peter.gameobject.common.ScrollAreaH;

public class LvUpItemScrollArea extends ScrollAreaH<LvUpItemList> {

    private final LvUpDialog dialog;

    public LvUpItemScrollArea(LvUpDialog dialog, LvUpItemList itemList) {
        super(itemList, 171);
        this.dialog = dialog;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        scroll_start = 30;
    }

    @Override
    public void onPosition(int eventX) {
    }

    @Override
    public void onClick(int eventX, int eventY) {
    }
}
