/*
 * FlyingLayer subclass for the event farm view, built with false; update empties its existing
 * decoration list and refills it from the given one, keeping the same list object.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.gameobject.main.FlyingLayer;
import com.quatera.android.peter.model.AnimationCharaInfo;

import java.util.ArrayList;

public class EventViewFlyingLayer extends FlyingLayer {
    public EventViewFlyingLayer(ArrayList<AnimationCharaInfo> flyingDecos) {
        super(flyingDecos, false);
    }

    public void update(ArrayList<AnimationCharaInfo> flyingDecos) {
        this.flyingDecos.clear();
        this.flyingDecos.addAll(flyingDecos);
    }
}
