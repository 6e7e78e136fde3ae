/*
 * Instruction window for the first minigame, opened on a ModalLayer. onAttach builds the window
 * with a rule image, localized title and rule text, a START button and a close button. START
 * removes this dialog's modal layer and opens MG1SelectDialog in a new ModalLayer on the game's
 * dialog layer. The close button asks for confirmation through SelectDialog: OK closes this window
 * and the parent MiniGame1Dialog, and cancel does nothing. Back closes both without asking.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import android.graphics.Color;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.util.LocalizableStrings;

public class MG1InstructionDialog extends SpriteObject implements DialogBack {
    /**
     * Minigame dialog that is closed together with this window and handed on to the select dialog.
     */
    private final MiniGame1Dialog parent;

    public MG1InstructionDialog(final MiniGame1Dialog parent) {
        this.parent = parent;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();
        key = "window.png";
        // Fixed x of 480 with y at half the game height.
        this.x = 480;
        this.y = ro.game_height / 2;
        this.scaleX = dialogF40(2);
        this.scaleY = dialogF40(2);

        LocalizableStrings ls = ro.dataHolders.localizableStrings;

        //RULE
        SpriteObject npc = new SpriteObject();
        npc.key = "rule.png";
        npc.x = dialogI(0);
        npc.y = dialogI(-64);
        npc.scaleX = dialogF(2);
        npc.scaleY = dialogF(2);
        this.addChild(npc);

        //TITLE
        TextObject title = new TextObject();
        title.align = 1;
        title.text = ls.getText("mgMcGregorsGardenTitle", "");
        title.y = dialogI(-256);
        title.color = Color.BLACK;
        title.size = dialogF(30);
        this.addChild(title);

        //TEXT
        TextObject text = new TextObject();
        text.text = ls.getText("mgMcGregorsGardenRule", "");
        text.x = dialogI(-330);
        text.y = dialogI(80);
        text.width = dialogI(900f);
        text.color = Color.BLACK;
        text.size = dialogF(24);
        this.addChild(text);


        //[START]
        final String text1 = ls.getText("button8_START", "");
        // Button priority 151 matches the close button; the next dialog's ModalLayer is created
        // with 150.
        CommonButton start = new CommonButton(151, text1, new Runnable(){
            @Override
            public void run() {
                // This window's layer is removed before the select dialog's layer is added, so
                // only one of them is on screen.
                closeDialog();
                MG1SelectDialog dialog = new MG1SelectDialog(parent);
                ModalLayer modal = new ModalLayer(150, dialog);
                ro.game.dialogLayer.addChild(modal);

            }
        });
        start.y = dialogI(224f);
        this.addChild(start);


        //[X] Button
        CloseButton close = new CloseButton();
        close.touchPriority = 151;
        close.x = dialogI(210f * 2f);
        close.y = dialogI(-270f);
        close.click = new Runnable() {
            @Override
            public void run() {
                SelectDialog dialog = new SelectDialog("n48title", "n48content") {

                    @Override
                    public void onOk() {
                        MG1InstructionDialog.this.closeDialog();
                        MG1InstructionDialog.this.parent.closeDialog();
                    }

                    @Override
                    public void onCancel() {
                    }

                };
                dialog.show(ro);
            }
        };
        this.addChild(close);
    }

    /**
     * Expects to sit directly inside a ModalLayer; any other parent makes the cast throw. Removing
     * the layer also removes this window.
     */
    private void closeDialog() {
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
    }

    @Override
    public int onBack() {
        closeDialog();
        parent.closeDialog();
        return 1;
    }
}
