/*
 * Builds a shared status strip. The background and three icons are drawn as batched sprites, and
 * three text labels show the coin count, candy count and harvest/crop_limit from the root object's
 * user data. Each label gets its own 128x32 texture when attached, and onDetach deletes these
 * textures, so onAttach must run before refresh or onDetach. refresh re-reads the user data and
 * marks the labels for repaint.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;

/**
 * 共用ステータスパネル
 */
public class MiniStatus extends BatchSpriteObject {
    StaticTextObject coinText = new StaticTextObject();
    StaticTextObject harvestText = new StaticTextObject();
    StaticTextObject candyText = new StaticTextObject();

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();

        SpriteObject bg = new SpriteObject();
        bg.key = "common_047.png";
        bg.scaleX = dialogF40(2.0f);
        bg.scaleY = dialogF40(2.0f);
        // The background is positioned directly, while the icons and labels below are placed by
        // offsets.
        bg.isDirectPosition = true;
        drawSprites.add(bg);

        // Each icon is placed at x 40, 140 and 240, and its label sits 20 units to the right, at x
        // 60, 160 and 260.
        int base_x = 40;
        int base_y = 29;

        // coin icon
        SpriteObject sp = new SpriteObject();
        sp.x = dialogI(base_x);
        sp.y = dialogI(base_y);
        sp.scaleX = dialogF40(2.0f);
        sp.scaleY = dialogF40(2.0f);
        sp.key = "common_021.png";
        drawSprites.add(sp);

        // Appending this ties the texture name to this panel instance.
        coinText.tex = ro.textureManager.createTexture("ministatus-coin-" + this, 128, 32);
        coinText.x = dialogI(60);
        coinText.y = dialogI(19);
        coinText.color = 0xff000000;
        // The font size is used as given, while positions pass through dialogI.
        coinText.size = 18;
        coinText.text = Integer.toString(ro.userData.coin);
        addChild(coinText);

        base_x = 140;
        // candy icon
        SpriteObject sp1 = new SpriteObject();
        sp1.x = dialogI(base_x);
        sp1.y = dialogI(base_y);
        sp1.scaleX = dialogF40(2.0f);
        sp1.scaleY = dialogF40(2.0f);
        sp1.key = "common_023.png";
        drawSprites.add(sp1);

        candyText.tex = ro.textureManager.createTexture("ministatus-candy-" + this, 128, 32);
        candyText.x = dialogI(160);
        candyText.y = dialogI(19);
        candyText.color = 0xff000000;
        candyText.size = 18;
        candyText.text = Integer.toString(ro.userData.candy);
        addChild(candyText);


        base_x = 240;
        SpriteObject sp2 = new SpriteObject();
        sp2.x = dialogI(base_x);
        // The harvest icon uses its own y of 26 and a 0.4 scale instead of the shared base_y and
        // 2.0.
        sp2.y = dialogI(26);
        sp2.scaleX = dialogF40(0.4f);
        sp2.scaleY = dialogF40(0.4f);
        sp2.key = "common_025.png";
        drawSprites.add(sp2);


        harvestText.tex = ro.textureManager.createTexture("ministatus-crop-" + this, 128, 32);
        harvestText.x = dialogI(260);
        harvestText.y = dialogI(19);
        harvestText.color = 0xff000000;
        harvestText.size = 18;
        // For example, a harvest of 12 with a crop_limit of 30 shows "12/30".
        harvestText.text = ro.userData.harvest + "/" + ro.userData.basket.crop_limit;
        addChild(harvestText);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        // These calls release the three label textures created in onAttach.
        ro.textureManager.deleteTexture(coinText.tex);
        ro.textureManager.deleteTexture(candyText.tex);
        ro.textureManager.deleteTexture(harvestText.tex);
    }

    public void refresh() {
        RootObject ro = (RootObject) getRootObject();
        coinText.text = Integer.toString(ro.userData.coin);
        candyText.text = Integer.toString(ro.userData.candy);
        harvestText.text = ro.userData.harvest + "/" + ro.userData.basket.crop_limit;
        // Changing the text alone is not enough. isRepaint marks each label so it is redrawn with
        // the new values.
        coinText.isRepaint = true;
        candyText.isRepaint = true;
        harvestText.isRepaint = true;
    }
}
