/*
 * HatakeLayer built with false as its last argument. update swaps the tile holder and character
 * set references, while the sorted tile list stays the one given to the constructor.
 */
package com.quatera.android.peter.gameobject.dialog.map.viewfarm;

import com.quatera.android.peter.gameobject.main.HatakeLayer;
import com.quatera.android.peter.model.AnimationCharaInfo;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ViewHatakeLayer extends HatakeLayer {

    public ViewHatakeLayer(TileHolder tiles, LinkedHashSet<AnimationCharaInfo> charaInfos, ArrayList<TileData> sortedTiles) {
        super(tiles, charaInfos, sortedTiles, false);
    }

    public void update(TileHolder tiles, LinkedHashSet<AnimationCharaInfo> charaInfos) {
        // The new objects are shared, not copied, so later changes by the caller show up in this
        // layer.
        this.tiles = tiles;
        this.charaInfos = charaInfos;
    }

}
