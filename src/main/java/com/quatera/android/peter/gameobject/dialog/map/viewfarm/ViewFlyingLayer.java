/*
 * FlyingLayer built with false as its second argument. update refills the inherited list with the
 * given entries instead of swapping the list object.
 */
package com.quatera.android.peter.gameobject.dialog.map.viewfarm;

import com.quatera.android.peter.gameobject.main.FlyingLayer;
import com.quatera.android.peter.model.AnimationCharaInfo;

import java.util.ArrayList;

public class ViewFlyingLayer extends FlyingLayer {

    public ViewFlyingLayer(ArrayList<AnimationCharaInfo> flyingDecos) {
        super(flyingDecos, false);
    }

    public void update(ArrayList<AnimationCharaInfo> flyingDecos) {
        this.flyingDecos.clear();
        this.flyingDecos.addAll(flyingDecos);
    }

}
