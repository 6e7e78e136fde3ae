/*
 * LandLayer subclass for the event farm view, built with false. update replaces only the tile
 * holder reference, and sortedTiles stays as given at construction.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.gameobject.main.LandLayer;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;

import java.util.ArrayList;

public class EventViewLandLayer extends LandLayer {

    public EventViewLandLayer(TileHolder tileHolder, ArrayList<TileData> sortedTiles) {
        super(tileHolder, sortedTiles, false);
    }

    public void update(TileHolder tiles) {
        this.tiles = tiles;
    }
}
