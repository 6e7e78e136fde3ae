/*
 * Builds the field-and-furniture layer each run, interleaving characters with tiles in depth
 * order. It walks sortedTiles in list order, and before each tile it emits every not-yet-drawn
 * character whose derived tile sum ctx+cty is below the tile's x+y. The tile sprite is then chosen
 * from its gid and its MarketSd entry, and HukidasiUtil adds bubbles for ready items on the
 * player's own farm. Characters still left after the walk are drawn last. The run is skipped when
 * the own farm is not runnable or tiles is null, and any exception ends the frame with a log line.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.TextureManager;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.LivingCharacter;
import com.quatera.android.peter.model.AnimationCharaInfo;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.TileHolder;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.MarketSdHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;

public class HatakeLayer extends BatchSpriteObject {
    /**
     * Held by reference; a sorted copy is taken each run.
     */
    protected LinkedHashSet<AnimationCharaInfo> charaInfos;
    protected TileHolder tiles;
    private final boolean isMyFarm;
    /**
     * Characters are checked against tiles in this list's order, so the list order decides where
     * each character is inserted.
     */
    private final ArrayList<TileData> sortedTiles;
    /**
     * Vertical bob offset in the range -60..60, passed to HukidasiUtil.
     */
    int hukidasi_y;
    /**
     * Phase origin for the bob, reset on every attach.
     */
    long startTime;


    public HatakeLayer(TileHolder tiles, LinkedHashSet<AnimationCharaInfo> charaInfos,
                       ArrayList<TileData> sortedTiles, boolean isMyFarm) {
        this.tiles = tiles;
        this.charaInfos = charaInfos;
        this.sortedTiles = sortedTiles;
        this.isMyFarm = isMyFarm;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        RootObject rootObject = (RootObject) getRootObject();
        this.x = 1472;
        this.y = -768;
        startTime = System.currentTimeMillis();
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

        try {
            long now = System.currentTimeMillis();
            // Elapsed time becomes degrees at 90 per 500 ms, a full cycle per 2000 ms: at 500 ms
            // cos(90) gives 0, at 1000 ms cos(180) gives -60.
            long ms = ((now - startTime) * 90L / 500L);
            hukidasi_y = (int) (Math.cos(ms * Math.PI / 180.0f) * 60);

            drawSprites.clear();

            ArrayList<AnimationCharaInfo> drawCharaList = new ArrayList<AnimationCharaInfo>(charaInfos);
            Collections.sort(drawCharaList, new Comparator<AnimationCharaInfo>() {
                @Override
                public int compare(AnimationCharaInfo o1, AnimationCharaInfo o2) {
                    return o1.y - o2.y;
                }
            });
            // Index of the next character not yet emitted; because the list is sorted by y, the
            // inner loop stops at the first character that is not behind the tile.
            int drawCharaIndex = 0;
            final int drawCharaListSize = drawCharaList.size();


            int size = sortedTiles.size();

            TextureManager texManager = ro.textureManager;

            MarketSdHolder marketSd = ro.dataHolders.marketSdHolder;
            Map<String, AnimationDecoManager.AnimationDecoInfo> animeDeco = ro.animationDecoManager.animationDecos;

            for (int i = 0; i < size; i++) {
                TileData td = sortedTiles.get(i);
                for (int charaI = drawCharaIndex; charaI < drawCharaListSize; charaI++) {
                    AnimationCharaInfo info = drawCharaList.get(charaI);
                    LivingCharacter drawObject = info.drawObject;
                    Texture tex = texManager.findTexture(drawObject.key);
                    // Inverts the tile-to-screen mapping x=(tx-ty)*40, y=(tx+ty)*20: for x 80, y
                    // 200, cty = (11 - 2) / 2 = 4 and ctx = 2 + 4 = 6, which maps back to (80,
                    // 200).
                    int cty = ((((info.y + 20) / 20) - (info.x / 40)) / 2);
                    int ctx = (info.x / 40) + cty;
                    // A character goes behind the tile when its tile sum is smaller than the
                    // tile's x+y.
                    if (ctx + cty < td.x + td.y) {
                        drawObject.x = info.x;
                        drawObject.y = (int) (info.y - ((tex.sp_h / 2) * 1.0f) + 80 - 10);
                        drawSprites.add(drawObject);
                        drawCharaIndex++;
                    } else {
                        break;
                    }
                }
                // Tiles without a MarketSd entry draw nothing, but characters before them have
                // already been emitted.
                MarketSd msd = marketSd.findById(td.id);
                if (msd == null) {
                    continue;
                }
                SpriteObject hatake = new SpriteObject();
                // Tile (3,1) lands at x (3-1)*40 = 80, y (3+1)*20 = 80.
                hatake.x = (td.x * 40) - (td.y * 40);
                hatake.y = (td.x * 20) + (td.y * 20);
                hatake.isFlip = td.isFlip;
                //まだ畑を作っただけの段階
                if (td.gid == 11)
                {
                    //半透明
                    hatake.key = msd.anime3_file;
                    hatake.alpha = 0.5f;
                    drawSprites.add(hatake);
                }
                //耕した畑
                else if (td.gid == 5) {
                    hatake.key = "crop1_1.png";
                    drawSprites.add(hatake);
                }
                //たねを植えた畑
                else if (td.gid == 6) {
                    // gid 6 and 7 use anime1_file and anime2_file; gid 8 uses anime3_file.
                    hatake.key = msd.anime1_file;
                    drawSprites.add(hatake);
                } else if (td.gid == 7) {
                    hatake.key = msd.anime2_file;
                    drawSprites.add(hatake);
                }
                //育った
                else if (td.gid == 8) {
                    hatake.key = msd.anime3_file;
                    drawSprites.add(hatake);
                    // The ready bubble on grown crops is shown only on the player's own farm.
                    if (isMyFarm) {
                        HukidasiUtil.makeHukidasi(ro, drawSprites, td, msd, hukidasi_y);
                    }
                } else if (td.gid == 12) {
                    //畑のアイコン分岐
                    hatake.key = "hatake6.png";
                    drawSprites.add(hatake);
                } else //家具
                {
                    // Only sd_type 8, 2 and 4 draw a sprite here; any other type adds nothing for
                    // this tile.
                    switch (msd.sd_type.intValue()) {
                        case 8:
                        case 2:
                            hatake.key = msd.anime1_file;
                            // size_type values other than 1, 2 and 5 leave y unchanged.
                            switch (msd.size_type) //家具の大きさによってずらす座標を調整
                            {
                                case 1:
                                    hatake.y += 40;//2*2
                                    break;
                                case 2:
                                    hatake.y += 0;//3*3
                                    break;
                                case 5:
                                    hatake.y -= 80;//1*1
                                    break;
                            }
                            drawSprites.add(hatake);
                            if (isMyFarm && msd.generate_frequency.intValue() > 0) {
                                // A bubble appears once the time since td.time reaches timeLeft
                                // seconds; timeLeft 60 needs 60000 ms.
                                long time = now - td.time.getTime();
                                if (time >= td.timeLeft * 1000) {
                                    HukidasiUtil.makeHukidasi(ro, drawSprites, td, msd, hukidasi_y);
                                }
                            }
                            break;
                        case 4:
                            try {
                                // The frame comes from the animation deco keyed by thmb_file at
                                // td.animation_index; any exception here, such as a missing deco,
                                // drops only this tile because it is swallowed.
                                final AnimationDecoManager.AnimationDecoInfo deco = animeDeco.get(msd.thmb_file);
                                hatake.key = deco.keys[td.animation_index];
                                switch (msd.size_type) //家具の大きさによってずらす座標を調整
                                {
                                    case 1:
                                        hatake.y += 40;//2*2
                                        break;
                                    case 2:
                                        hatake.y += 0;//3*3
                                        break;
                                    case 5:
                                        hatake.y -= 80;//1*1
                                        break;
                                }

                                drawSprites.add(hatake);
                                if (isMyFarm && msd.generate_frequency.intValue() > 0) {
                                    long time = now - td.time.getTime();
                                    if (time >= td.timeLeft * 1000) {
                                        HukidasiUtil.makeHukidasi(ro, drawSprites, td, msd, hukidasi_y);
                                    }
                                }
                            } catch (Exception e) {

                            }
                            break;
                    }
                }
            }

            // Characters not placed behind any tile are drawn after all tiles, in front of them.
            for (int i = drawCharaIndex; i < drawCharaListSize; i++) {
                AnimationCharaInfo info = drawCharaList.get(i);
                Texture tex = texManager.findTexture(info.drawObject.key);
                info.drawObject.x = info.x;
                info.drawObject.y = (int) (info.y - ((tex.sp_h / 2) * 1.0f) + 80 - 10);
                drawSprites.add(info.drawObject);
            }
        } catch (Exception e) {
            // A failure leaves drawSprites holding whatever was added before it for this frame.
            Platform.debugLog("error HatakeLayer :" + e.getMessage());
        }
    }
}
