/*
 * Base for the sell dialog's tab buttons. On first attach it sets the tab sprite and touch area,
 * and gives the tab with index 5 a NewSprite badge when the tutorial is off. Its touch priority is
 * 150 plus the public priority field.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.gameobject.common.NewSprite;

public abstract class SellTab extends SpriteButtonObject {
    public int priority = 0;
    public int[] area;
    private boolean isInit = false;
    private final int tabIndex;

    public SellTab(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The guard keeps the first setup on re-attach, so the badge is never added twice.
        if (!isInit) {
            isInit = true;
            this.key = "PK_004.png";
            this.scaleX = this.dialogF40(1.53f);
            this.scaleY = this.dialogF40(1.53f);
            this.area = new int[]{
                    this.dialogI(11), this.dialogI(-10), this.dialogI(160), this.dialogI(90)
            };
            RootObject ro = (RootObject) getRootObject();
            if (!ro.userData.isTutorialEnabled && tabIndex == 5) {
                NewSprite newSprite = new NewSprite();
                newSprite.x = this.dialogI(100);
                newSprite.y = this.dialogI(30);
                addChild(newSprite);
            }
        }
    }

    @Override
    public int getTouchPriority() {
        return 150 + this.priority;
    }

    @Override
    public void onSelectedChanged(final boolean isSelected) {
    }

    @Override
    public int[] getTouchArea() {
        return this.area;
    }
}
