/*
 * A button drawn with common_068.png at 1.5 times size, whose touch priority comes from the
 * constructor and whose touch area is a rectangle centred on the sprite and sized from the
 * texture; a click logs a message and runs the given Runnable.
 */
package com.quatera.android.peter.gameobject.dialog.map;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;

public class RefreshButton extends SpriteButtonObject
{
    private final int priority;
    private int[] touchArea;
    private final Runnable onClick;

    public RefreshButton(int priority, Runnable onClick) {
        this.priority = priority;
        this.onClick = onClick;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        key = "common_068.png";
        // Size is texture size × 1.5 × TEXTURE_SCALE40, truncated: a texture 40 wide at scale 1
        // gives w=60, so the area is {-30, -30, 60, 60} for a square texture.
        this.w = (int)(ro.textureManager.findTexture(key).w * 1.5 * ro.TEXTURE_SCALE40);
        this.h = (int)(ro.textureManager.findTexture(key).h * 1.5 * ro.TEXTURE_SCALE40);
        scaleX = scaleY = dialogF40(1.5f);
        touchArea = new int[] { (-w / 2), (-h / 2), w, h };
    }

    @Override
    public int getTouchPriority() {
        return priority;
    }

    @Override
    public void onSelectedChanged(boolean cancel) {
    }

    @Override
    public int[] getTouchArea() {
        return touchArea;
    }

    @Override
    public void onClick() {
        Platform.debugLog("refresh button click");
        onClick.run();
    }
}
