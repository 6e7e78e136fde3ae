/*
 * Selection menu with four localized buttons; choosing one removes this dialog's layer and calls
 * parent.logic.start with that button's index, 0 to 3. The close button asks for the same
 * confirmation as the rule screen: OK closes the MiniGame1Dialog and cancel does nothing.
 */
package com.quatera.android.peter.gameobject.dialog.minigame1;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.util.LocalizableStrings;

public class Minigame1SelectDialog extends SpriteObject {
    private final MiniGame1Dialog parent;

    public Minigame1SelectDialog(MiniGame1Dialog parent) {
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


        // The local array and counter shadow the inherited key and y fields, so the sprite keeps
        // "window.png" and y = 0 from above.
        final String[] key = new String[]{"minigame_common1", "minigame_common2", "minigame_common3", "minigame_common4"};
        int y = 0;
        for (String r : key) {
            // Copies the counter into a final local so each Runnable captures its own index: 0 for
            // minigame_common1 up to 3 for minigame_common4.
            final int index = y;
            String text = ls.getText(r, "");
            CommonButton btn = new CommonButton(151, text,
                    new Runnable() {
                        @Override
                        public void run() {
                            // The layer is removed first, while getParentObject still returns the
                            // ModalLayer, and then the game starts with the captured index.
                            closeDialog();
                            parent.logic.start(index);
                        }
                    }, true, dialogF(5), dialogF(3));
            btn.setTextSize(dialogF(60));
            // Buttons sit 100 units apart before dialogI: indices 0 to 3 give -150, -50, 50 and
            // 150.
            btn.y = dialogI(y * 100 - 150);
            addChild(btn);

            y += 1;
        }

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

    private void closeDialog() {
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
    }
}
