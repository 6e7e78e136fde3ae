/*
 * Draws the ground layer in two passes over sortedTiles: roads (gid 14) first, then a base field
 * image under farm tiles. The second pass adds its sprites after the first pass in the same draw
 * list. Screen positions come from the isometric mapping x=(tx-ty)*40, y=(tx+ty)*20. The run is
 * skipped when the own farm is not runnable or tiles is null.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.MarketSdHolder;

import java.util.ArrayList;

public class LandLayer extends BatchSpriteObject {
    protected TileHolder tiles;
    private final boolean isMyFarm;
    private final ArrayList<TileData> sortedTiles;

    public LandLayer(TileHolder tileHolder, ArrayList<TileData> sortedTiles, boolean isMyFarm) {
        tiles = tileHolder;
        this.sortedTiles = sortedTiles;
        this.isMyFarm = isMyFarm;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        this.x = 1472;
        this.y = -768;
    }

    @Override
    public void run() {
        super.run();
        RootObject ro = (RootObject) getRootObject();

        if (isMyFarm && !ro.game.isFarmRunnable) {
            return;
        }

        if (tiles == null) {
            return;
        }

        long now = System.currentTimeMillis();

        drawSprites.clear();

        int size = sortedTiles.size();

        MarketSdHolder marketSd = ro.dataHolders.marketSdHolder;
        //道を描画
        for (int i = 0; i < size; i++) {
            try {
                TileData td = sortedTiles.get(i);
                switch (td.gid) {
                    //道
                    case 14:
                        MarketSd msd = marketSd.findById(td.id);
                        if (msd == null) {
                            // This continue skips to the next tile of the outer loop, not just out
                            // of the switch.
                            continue;
                        }
                        SpriteObject sp = new SpriteObject();
                        sp.key = msd.anime1_file;
                        sp.x = (td.x * 40) - (td.y * 40);
                        sp.y = (td.x * 20) + (td.y * 20);
                        // size_type values other than 1, 2 and 5 keep y unchanged.
                        switch (msd.size_type) //家具の大きさによってずらす座標を調整
                        {
                            case 1:
                                sp.y += 40;//2*2
                                break;
                            case 2:
                                sp.y += 0;//3*3
                                break;
                            case 5:
                                sp.y -= 80;//1*1
                                break;
                        }
                        sp.isFlip = td.isFlip;
                        drawSprites.add(sp);
                        break;
                }
            } catch (Exception e) {
                Platform.debugLog("error LanLayer road:" + e.getMessage());
                // An exception ends the road pass only; the field pass below still runs.
                break;
            }
        }
        //畑画像を描画
        for (int i = 0; i < size; i++) {
            try {
                TileData td = sortedTiles.get(i);
                float alpha = 1.0f;
                //畑画像分岐
                switch (td.gid) {
                    case 11:
                        MarketSd msd = marketSd.findById(td.id);
                        // gid 11 tiles are skipped when they have no MarketSd entry or have
                        // sd_type 8.
                        if (msd == null || msd.sd_type == 8) {
                            continue;
                        }
                        // There is no break here, so gid 11 falls through to the shared code below
                        // and gets the same base image at 0.5 alpha.
                        alpha = 0.5f;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 12:
                        SpriteObject sp = new SpriteObject();
                        sp.key = "hatake2.png";
                        sp.x = (td.x * 40) - (td.y * 40);
                        sp.y = (td.x * 20) + (td.y * 20);
                        sp.isFlip = td.isFlip;
                        sp.alpha = alpha;
                        drawSprites.add(sp);
                        break;
                }
            } catch (Exception e) {
                Platform.debugLog("error LanLayer hatake:" + e.getMessage());
                // An exception ends the whole run, keeping the sprites added so far.
                return;
            }
        }
    }
}
