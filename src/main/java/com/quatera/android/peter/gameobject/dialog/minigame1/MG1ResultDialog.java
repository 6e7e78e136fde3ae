/*
 * Result window for the first minigame. The result code picks the title text and mark image, and
 * the score, XP and coin from the parent's logic are shown as label and value rows. The OK button
 * and back both close this window's modal layer and then the parent dialog. When the XP is above
 * zero, closing also adds the XP and coins to the user, requests a save, refreshes the status
 * window and places a HarvestInfo over the minigame's tile.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.HarvestInfo;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.util.LocalizableStrings;

public class MG1ResultDialog extends SpriteObject implements DialogBack {
    private final MiniGame1Dialog parent;
    /**
     * Result code: 0 gives minigame5 with gameclear, 1 gives minigame6 with gameclear, 2 gives
     * minigame7 with gameover_found; any other value gives minigame5 and no mark image.
     */
    private final int result;

    public MG1ResultDialog(MiniGame1Dialog parent, int result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();
        key = "window.png";
        this.x = 480;
        this.y = ro.game_height / 2;
        this.scaleX = dialogF40(2);
        this.scaleY = dialogF40(2);

        LocalizableStrings ls = ro.dataHolders.localizableStrings;

        //TITLE
        TextObject text = new TextObject();
        // A local String that hides the sprite's key field, so the window image set above is not
        // changed.
        String key = "minigame5";
        switch (result) {
            case 1:
                key = "minigame6";
                break;
            case 2:
                key = "minigame7";
                break;
            default:
                break;
        }
        text.text = ls.getText(key, "");
        text.size = dialogF(40);
        text.color = Color.BLACK;
        text.x = dialogI(0);
        text.y = dialogI(-120 * 2);
        text.align = 1;
        this.addChild(text);


        //Clear マーク
        SpriteObject mark = new SpriteObject();
        switch (result) {
            case 0:
            case 1:
                mark.key = "gameclear.png";
                break;
            case 2:
                mark.key = "gameover_found.png";
                break;
            default:
                break;
        }
        mark.scaleX = dialogF(2);
        mark.scaleY = dialogF(2);
        mark.x = dialogI(-90f * 2f);
        mark.y = dialogI(0);

        this.addChild(mark);

        //SCORE

        TextObject text1 = new TextObject();
        // Labels use align 2 at x 100, and their values sit at x 120 on the same y.
        text1.align = 2;
        text1.text = ls.getText("minigame8", "") + ":";
        text1.size = dialogF(40);
        text1.color = Color.BLACK;
        text1.x = dialogI(50f * 2f);
        text1.y = dialogI(-100);
        this.addChild(text1);

        TextObject text3 = new TextObject();
        text3.text = Integer.toString(parent.logic.score);
        text3.size = dialogF(40);
        text3.color = Color.BLACK;
        text3.x = dialogI(60f * 2f);
        text3.y = dialogI(-100);
        this.addChild(text3);

        //XP

        TextObject text5 = new TextObject();
        text5.align = 2;
        text5.text = ls.getText("minigame9", "") + ":";
        text5.size = dialogF(40);
        text5.color = Color.BLACK;
        text5.x = dialogI(50f * 2f);
        text5.y = dialogI(-30f);
        this.addChild(text5);

        TextObject text7 = new TextObject();
        text7.text = Integer.toString(parent.logic.xp);
        text7.size = dialogF(40);
        text7.color = Color.BLACK;
        text7.x = dialogI(60f * 2f);
        text7.y = dialogI(-30f);
        this.addChild(text7);

        //COIN

        TextObject text9 = new TextObject();
        text9.align = 2;
        text9.text = ls.getText("minigame10", "") + ":";
        text9.size = dialogF(40);
        text9.color = Color.BLACK;
        text9.x = dialogI(50f * 2f);
        text9.y = dialogI(40f);
        this.addChild(text9);

        TextObject text11 = new TextObject();
        text11.text = Integer.toString(parent.logic.coin);
        text11.size = dialogF(40);
        text11.color = Color.BLACK;
        text11.x = dialogI(60f * 2f);
        text11.y = dialogI(40f);
        this.addChild(text11);

        //OK BUTTON
        String text13 = ls.getText("button1_OK", "");
        CommonButton btn = new CommonButton(151, text13, new Runnable() {
            @Override
            public void run() {
                closeDialog();
                parent.closeDialog();
            }
        }, true);
        btn.setTextSize(dialogF(60));
        btn.y = dialogI(36f * 5f);
        this.addChild(btn);
    }

    private void closeDialog() {
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);

        // Rewards are granted only when the XP is positive, so coins alone are not added when the
        // XP is zero. Each closeDialog call grants them again.
        if (parent.logic.xp > 0) {
            final RootObject ro = (RootObject) getRootObject();
            ro.userData.addXp(ro, parent.logic.xp);
            ro.userData.coin += parent.logic.coin;
            ro.dataHolders.saveDataManager.requestSave();
            ro.game.statusWindow.statusWindowText.refresh(ro.userData);

            HarvestInfo hi = new HarvestInfo(parent.logic.xp, parent.logic.coin, 0, 0);
            TileData td = parent.td;
            // Tile-to-screen placement: x is 1472 - farm_x + 40*(tx - ty) and y is -768 - farm_y +
            // 20*(tx + ty), both times farm_scale. For example, tile (2,1) with farm_x 0 and scale
            // 1 gives x = 1472 + 40 = 1512.
            hi.x = (int) ((1472f - ro.game.farm_x + td.x * 40 - td.y * 40) * ro.game.farm_scale);
            hi.y = (int) ((-768f - ro.game.farm_y + td.x * 20 + td.y * 20) * ro.game.farm_scale);
            ro.game.harvestLayer.addChild(hi);
        }
    }

    @Override
    public int onBack() {
        // Back goes through the same closeDialog, so it grants the same rewards as OK.
        closeDialog();
        parent.closeDialog();
        return 1;
    }
}
