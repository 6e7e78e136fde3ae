/*
 * Shows the result window at the end of a round of the minigame, reading the score, xp and coin
 * totals from the parent dialog's logic. The OK button and the back key take the same path: the
 * window removes its own modal layer, credits any rewards, and then asks the parent minigame
 * dialog to close. Rewards are added to the user data, saved, and shown as a harvest popup over
 * the farm tile stored in the parent.
 */
package com.quatera.android.peter.gameobject.dialog.minigame2;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.HarvestInfo;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.TileData;
import com.quatera.android.peter.util.LocalizableStrings;

public class MG2ResultDialog extends SpriteObject implements DialogBack {

    private final MiniGame2Dialog parent;

    public MG2ResultDialog(MiniGame2Dialog parent) {
        this.parent = parent;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();
        key = "window.png";
        x = ro.game_width / 2;
        y = ro.game_height / 2;
        scaleX = dialogF40(2f);
        scaleY = dialogF40(2f);

        final LocalizableStrings ls = ro.dataHolders.localizableStrings;

        TextObject text = new TextObject();
        // The heading is chosen by score: 10000 or more gives bee4subject1, 5000 to 9999 gives
        // bee4subject2, and anything lower keeps bee4subject3. For example, a score of 7500 shows
        // bee4subject2.
        String k = "bee4subject3";
        if (parent.logic.score >= 10000) {
            k = "bee4subject1";
        } else if (parent.logic.score >= 5000) {
            k = "bee4subject2";
        }
        text.text = ls.getText(k, "");
        text.size = dialogF(53f);
        text.color = 0xff000000;
        text.x = dialogI(0);
        text.y = dialogI(-240);
        text.align = 1;
        addChild(text);

        text = new TextObject();
        text.align = 1;
        text.text = ls.getText("bee4text1", "");
        text.size = dialogF(40f);
        text.color = 0xff000000;
        text.x = dialogI(-90f);
        text.y = dialogI(-70f);
        addChild(text);

        text = new TextObject();
        text.text = formatResultNum(parent.logic.score);
        text.size = dialogF(40f);
        text.color = 0xff000000;
        text.x = dialogI(40f);
        text.y = dialogI(-70f);
        addChild(text);

        // In practice mode the xp and coin rows are replaced by a single no-rewards message.
        if (parent.isPractice) {
            text = new TextObject();
            text.align = 1;
            text.text = ls.getText("button10_No_rewards", "");
            text.size = dialogF(40f);
            text.color = 0xff000000;
            text.x = dialogI(0f);
            text.y = dialogI(60f);
            addChild(text);
        } else {
            SpriteObject so = new SpriteObject();
            so.key = "common_049.png";
            so.scaleX = dialogF40(2.2f);
            so.scaleY = dialogF40(2.2f);
            so.x = dialogI(-45f);
            so.y = dialogI(65f);
            addChild(so);

            text = new TextObject();
            text.text = formatResultNum(parent.logic.xp);
            text.size = dialogF(40f);
            text.color = 0xff000000;
            text.x = dialogI(40f);
            text.y = dialogI(45f);
            addChild(text);

            so = new SpriteObject();
            so.key = "common_022.png";
            so.scaleX = dialogF40(2.0f);
            so.scaleY = dialogF40(2.0f);
            so.x = dialogI(-45f);
            so.y = dialogI(115f);
            addChild(so);

            text = new TextObject();
            text.text = formatResultNum(parent.logic.coin);
            text.size = dialogF(40f);
            text.color = 0xff000000;
            text.x = dialogI(40f);
            text.y = dialogI(95f);
            addChild(text);
        }
        String buttonText = ls.getText("button1_OK", "");
        // This window closes before the parent because closeDialog reads parent.logic and
        // parent.td to credit rewards and place the popup.
        CommonButton btn = new CommonButton(151, buttonText, new Runnable() {
            @Override
            public void run() {
                closeDialog();
                parent.closeDialog();
            }
        }, true);
        btn.setTextSize(dialogF(60F));
        btn.y = dialogI(210f);

        addChild(btn);
    }

    /**
     * Assumes this window is the direct child of a ModalLayer, and removes that layer from its own
     * parent.
     */
    private void closeDialog() {
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);

        // Rewards are credited only when xp is positive. With zero xp the coins are not added
        // either, and no popup appears.
        if (parent.logic.xp > 0) {
            RootObject ro = (RootObject) getRootObject();
            ro.userData.addXp(ro, parent.logic.xp);
            ro.userData.coin += parent.logic.coin;
            // A save is requested after xp and coin change so the new totals are persisted. The
            // status window is then redrawn from the same user data.
            ro.dataHolders.saveDataManager.requestSave();
            ro.game.statusWindow.statusWindowText.refresh(ro.userData);

            // 獲得した経験値とコインを畑の上に表示する
            HarvestInfo hi = new HarvestInfo(parent.logic.xp, parent.logic.coin, 0, 0);

            TileData td = parent.td;
            // Maps the tile to farm screen space on a diamond grid: each step in tile x moves +40
            // across and +20 down, and each step in tile y moves -40 across and +20 down. The
            // result is offset by the farm scroll and multiplied by farm_scale. For example, tile
            // (1,0) gives x = (1512 - farm_x) * farm_scale.
            hi.x = (int) ((1472f - ro.game.farm_x + td.x * 40 - td.y * 40) * ro.game.farm_scale);
            hi.y = (int) ((-768f - ro.game.farm_y + td.x * 20 + td.y * 20) * ro.game.farm_scale);
            ro.game.harvestLayer.addChild(hi);

        }
    }

    @Override
    public int onBack() {
        // Back behaves exactly like OK, closing both windows and crediting rewards.
        closeDialog();
        parent.closeDialog();
        return 1;
    }

    private String formatResultNum(int num) {
        // Pads the number to five digits after a ": " prefix, so 123 becomes ": 00123". Values
        // above 99999 print in full.
        return String.format(": %05d", num);
    }

}
