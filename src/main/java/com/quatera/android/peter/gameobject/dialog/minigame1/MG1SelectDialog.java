/*
 * Difficulty selection window for the first minigame. It stacks four localized choice buttons. A
 * choice removes this window's modal layer and calls parent.logic.start with the button's index, 0
 * to 3. The close button asks for confirmation and, on OK, closes this window and the parent
 * dialog. Back closes both at once.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.util.LocalizableStrings;

public class MG1SelectDialog extends SpriteObject implements DialogBack {
    private final MiniGame1Dialog parent;

    public MG1SelectDialog(final MiniGame1Dialog parent) {
        this.parent = parent;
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

        //Select Box.
        String[] texts = new String[]{
                ls.getText("minigame_common1", ""),
                ls.getText("minigame_common2", ""),
                ls.getText("minigame_common3", ""),
                ls.getText("minigame_common4", ""),
        };
        int i = 0;
        for (final String text : texts) {
            // Copies the loop index into a final local so each button's Runnable keeps its own
            // value.
            final int y = i;
            CommonButton btn = new CommonButton(151, text, new Runnable() {
                @Override
                public void run() {
                    // The modal layer is removed before the game logic starts.
                    closeDialog();
                    parent.logic.start(y);
                }
            }, false, dialogF(25 * 2 * 0.1f), dialogF(2.8f));
            btn.setTextSize(dialogF(60));
            // Buttons are 100 units apart before dialogI: index 0 is at -150, 1 at -50, 2 at 50
            // and 3 at 150.
            btn.y = dialogI((50 * i) * 2 - 150);
            this.addChild(btn);
            i++;
        }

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
                        MG1SelectDialog.this.closeDialog();
                        MG1SelectDialog.this.parent.closeDialog();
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
     * Expects to sit directly inside a ModalLayer; removing that layer takes this window off
     * screen.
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
