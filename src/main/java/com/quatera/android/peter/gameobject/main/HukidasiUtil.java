/*
 * Adds a bubble sprite and an icon sprite above a tile to the given draw list. Both sit at the
 * tile's isometric point, shifted by hukidasi_y/8 (integer division, so at most 7 px either way),
 * with the icon 10 px above the bubble.
 */
package com.quatera.android.peter.gameobject.main;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.ArrayList;

public class HukidasiUtil extends SpriteObject {

    public static void makeHukidasi(RootObject ro, ArrayList<SpriteObject> drawSprites,
                                    TileData td, MarketSd msd, int hukidasi_y) {
        SpriteObject hukidasi = new SpriteObject();
        hukidasi.key = "common_043.png";
        hukidasi.x = (td.x * 40) - (td.y * 40);
        // For tile (2,1) and hukidasi_y 60: x = 40, y = 60 + 7 + 20 = 87.
        hukidasi.y = (td.x * 20) + (td.y * 20) + hukidasi_y / 8 + 20;

        hukidasi.scaleX = hukidasi.scaleY = 1.00f * ro.TEXTURE_SCALE40;
        drawSprites.add(hukidasi);

        SpriteObject sp = new SpriteObject();
        // sd_type 1 shows the item's own thumbnail at 0.4 scale; other types show one of two fixed
        // icons, chosen by whether effect_code is in 30..32, scaled by TEXTURE_SCALE40.
        if (msd.sd_type == 1) {
            sp.key = msd.thmb_file;
            sp.scaleY = 0.4f;
            sp.scaleX = 0.4f;
        } else {
            //アイコンファイル分け
            if (msd.effect_code >= 30 && msd.effect_code <= 32) {
                sp.key = "common_050.png";
                sp.scaleX = sp.scaleY = 1.00f * ro.TEXTURE_SCALE40;
            } else {
                sp.key = "common_022.png";
                sp.scaleX = sp.scaleY = 1.00f * ro.TEXTURE_SCALE40;
            }
        }
        sp.x = (td.x * 40) - (td.y * 40);
        sp.y = (td.x * 20) + (td.y * 20) - 10 + hukidasi_y / 8 + 20;
        drawSprites.add(sp);
    }
}
