/*
 * HatakeLayer subclass for the event farm view, built with false. update swaps in the given tile
 * holder and character set by reference, and sortedTiles stays the list given at construction.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.gameobject.main.HatakeLayer;
import com.quatera.android.peter.model.AnimationCharaInfo;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class EventViewHatakeLayer extends HatakeLayer {

    public EventViewHatakeLayer(TileHolder tiles, LinkedHashSet<AnimationCharaInfo> charaInfos, ArrayList<TileData> sortedTiles) {
        super(tiles, charaInfos, sortedTiles, false);
    }

    public void update(TileHolder tiles, LinkedHashSet<AnimationCharaInfo> charaInfos) {
        this.tiles = tiles;
        this.charaInfos = charaInfos;
    }
}
