/*
 * Sprite layer for flying decorations, rebuilt on every run. Each run it sorts a copy of the
 * shared flyingDecos list by y, so characters lower on screen are added later. It then places each
 * character's sprite at its info position, raised by half its texture height.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.TextureManager;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.gameobject.common.LivingCharacter;
import com.quatera.android.peter.model.AnimationCharaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FlyingLayer extends BatchSpriteObject {
    /**
     * Held by reference, so changes made by the owner appear on the next run.
     */
    protected ArrayList<AnimationCharaInfo> flyingDecos;

    private final boolean isMyFarm;

    public FlyingLayer(ArrayList<AnimationCharaInfo> flyingDecos, boolean isMyFarm) {
        this.flyingDecos = flyingDecos;
        this.isMyFarm = isMyFarm;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        RootObject rootObject = (RootObject) getRootObject();
        this.x = 1472;
        this.y = -768;
    }

    @Override
    public void run() {
        super.run();
        RootObject ro = (RootObject) getRootObject();
        // Sorting a copy leaves the caller's list order untouched.
        ArrayList<AnimationCharaInfo> drawCharaList = new ArrayList<AnimationCharaInfo>(flyingDecos);
        Collections.sort(drawCharaList, new Comparator<AnimationCharaInfo>() {
            @Override
            public int compare(AnimationCharaInfo o1, AnimationCharaInfo o2) {
                return o1.y - o2.y;
            }
        });
        // The draw list is emptied and refilled every run.
        drawSprites.clear();
        TextureManager textureManager = ro.textureManager;
        for (int i = 0, len = drawCharaList.size(); i < len; i++) {
            AnimationCharaInfo info = drawCharaList.get(i);
            LivingCharacter drawObject = info.drawObject;
            Texture tex = textureManager.findTexture(drawObject.key);
            int cty = ((((info.y + 20) / 20) - (info.x / 40)) / 2);
            int ctx = (info.x / 40) + cty;
            drawObject.x = info.x;
            // With info.y 100 and sp_h 60, y becomes 100 - 30 + 80 - 10 = 140.
            drawObject.y = (int) (info.y - ((tex.sp_h / 2) * 1.0f) + 80 - 10);
            drawSprites.add(drawObject);
        }
    }
}
