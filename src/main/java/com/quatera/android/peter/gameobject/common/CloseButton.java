/*
 * Shows a close icon as a touchable sprite button that runs a caller-set callback. onAttach sets
 * the texture, scale and touch area, and also passes them through the dialog conversions when the
 * button is built for a dialog. Selecting the button enlarges it by 10%, and deselecting it
 * restores the base size. A click plays a sound before running the callback.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;

/** 閉じるボタンです */
public class CloseButton extends SpriteButtonObject {
    public int touchPriority = 0;
    public Runnable click;
    float base_scaleX = 1.8f;
    float base_scaleY = 1.8f;
    /**
     * The touch area is stored as offset then size: an 80-unit square centred on the button's
     * origin.
     */
    int[] area = new int[]{-40, -40, 80, 80};
    boolean isDialog;

    public CloseButton() {
        this(false);
    }

    public CloseButton(boolean isDialog) {
        this.isDialog = isDialog;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        this.key = "common_011.png";
        scaleX = scale40(base_scaleX);
        scaleY = scale40(base_scaleY);
        if (isDialog) {
            scaleX = dialogF(scaleX);
            scaleY = dialogF(scaleY);
            // The area array is rewritten in place, so getTouchArea returns the converted values.
            area[0] = dialogI(area[0]);
            area[1] = dialogI(area[1]);
            area[2] = dialogI(area[2]);
            area[3] = dialogI(area[3]);
        }
    }

    @Override
    public int getTouchPriority() {
        return touchPriority;
    }

    @Override
    public void onSelectedChanged(boolean isSelected) {
        if (isSelected) {
            // For example, the selected scale is 1.8 * 1.1 = 1.98 before scale40 is applied.
            scaleX = scale40(base_scaleX * 1.1f);
            scaleY = scale40(base_scaleY * 1.1f);
        } else {
            scaleX = scale40(base_scaleX);
            scaleY = scale40(base_scaleY);
        }
        // The scale was just recomputed from the base values, so the dialog conversion has to be
        // applied again here.
        if (isDialog) {
            scaleX = dialogF(scaleX);
            scaleY = dialogF(scaleY);
        }
    }

    @Override
    public int[] getTouchArea() {
        return area;
    }

    @Override
    public void onClick() {
        // If no click callback is set, the click does nothing, and no sound plays either.
        if (click != null) {
            RootObject ro = (RootObject) getRootObject();
            ro.soundManager.playSE("menuClose_Open.wav");
            click.run();
        }
    }
}
