/*
 * LandLayer built with false as its last argument. update swaps only the tile holder reference;
 * the sorted tile list passed to the constructor is kept.
 */
package com.quatera.android.peter.gameobject.dialog.map.viewfarm;

import com.quatera.android.peter.gameobject.main.LandLayer;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;

import java.util.ArrayList;

public class ViewLandLayer extends LandLayer {

    public ViewLandLayer(TileHolder tileHolder, ArrayList<TileData> sortedTiles) {
        super(tileHolder, sortedTiles, false);
    }

    public void update(TileHolder tiles) {
        this.tiles = tiles;
    }

}
