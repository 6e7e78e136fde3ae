/*
 * Rule screen for the first minigame, shown inside a ModalLayer under a MiniGame1Dialog. onAttach
 * lays out the window, the rule image, the localized title and rule text, and then two buttons.
 * The start button removes this dialog's layer and adds a Minigame1SelectDialog, in a new
 * ModalLayer, to the same MiniGame1Dialog. The close button opens a confirmation SelectDialog: OK
 * closes the whole MiniGame1Dialog and cancel leaves everything as it is.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.util.LocalizableStrings;

public class Minigame1InstructionDialog extends SpriteObject {
    /**
     * The MiniGame1Dialog hosting the flow; it receives the next layer and handles the final
     * close.
     */
    private final MiniGame1Dialog parent;

    public Minigame1InstructionDialog(final MiniGame1Dialog parent) {
        this.parent = parent;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();

        key = "window.png";
        x = 0;
        y = 0;
        scaleX = dialogF(2);
        scaleY = dialogF(2);

        LocalizableStrings ls = ro.dataHolders.localizableStrings;

        SpriteObject instrucion = new SpriteObject();
        instrucion.key = "rule.png";
        instrucion.x = dialogI(0);
        instrucion.y = dialogI(-64);
        instrucion.scaleX = dialogF(2);
        instrucion.scaleY = dialogF(2);
        addChild(instrucion);

        TextObject dialogName = new TextObject();
        dialogName.align = 1;
        dialogName.text = ls.getText("mgMcGregorsGardenTitle", "");
        dialogName.y = dialogI(-256);
        dialogName.color = 0xFF000000;
        dialogName.size = dialogF(30);
        addChild(dialogName);

        TextObject text_msg = new TextObject();
        text_msg.text = ls.getText("mgMcGregorsGardenRule", "");
        text_msg.x = dialogI(-330);
        text_msg.y = dialogI(80);
        text_msg.width = dialogI(900);
        text_msg.color = 0xFF000000;
        text_msg.size = dialogF(24);
        addChild(text_msg);

        String startText = ls.getText("button8_START", "");
        // These buttons use touch priority 151, one above the 150 passed to ModalLayer for the
        // next layer.
        CommonButton btn_ok = new CommonButton(151, startText,
                new Runnable() {
                    @Override
                    public void run() {
                        // closeDialog must run while this dialog is still attached, because it
                        // finds the layer through getParentObject. The new layer goes to parent,
                        // not to this dialog, so it survives that removal.
                        closeDialog();

                        Minigame1SelectDialog startDialog = new Minigame1SelectDialog(parent);
                        ModalLayer layer = new ModalLayer(150, startDialog);
                        parent.addChild(layer);
                    }
                });
        btn_ok.y = dialogI(224);
        addChild(btn_ok);

        CloseButton backBtn = new CloseButton();
        backBtn.touchPriority = 151;
        backBtn.x = dialogI(420);
        backBtn.y = dialogI(-270);
        backBtn.click = new Runnable() {
            @Override
            public void run() {
                SelectDialog d = new SelectDialog("n48title", "n48content") {
                    @Override
                    public void onOk() {
                        parent.closeDialog();
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                d.show(ro);
            }
        };
        addChild(backBtn);
    }

    /**
     * Removes this dialog's ModalLayer from its parent; the parent must be a ModalLayer, otherwise
     * the cast throws.
     */
    private void closeDialog() {
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
    }
}
