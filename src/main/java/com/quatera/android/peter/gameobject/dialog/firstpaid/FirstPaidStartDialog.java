/*
 * Shows the first-paid offer as a centered sprite dialog. On attach it stamps the current time
 * into userData.firstPaidTime and requests a save, then lays out a close button, the shared
 * FirstPaidBase and a custom button placed on that base. The custom button closes this dialog and
 * queues a JewelDialog in a new ModalLayer. While that jewel dialog is attached, the farm and icon
 * layers are hidden and the farm is marked not runnable; detaching it restores all three. Closing
 * works by removing the enclosing ModalLayer, the same way the back key does.
 */
package com.quatera.android.peter.gameobject.dialog.firstpaid;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;
import com.quatera.android.peter.model.DialogBack;

public class FirstPaidStartDialog extends SpriteObject implements DialogBack {

    private void closeDialog() {
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();

        // The time is written on every attach, so reopening the dialog moves it forward.
        ro.userData.firstPaidTime = System.currentTimeMillis();
        ro.dataHolders.saveDataManager.requestSave();

        this.key = "PK_031.png";
        this.x = ro.game_width/2;
        this.y = ro.game_height/2;
        this.scaleX = this.scaleY = dialogF40(2.0f);

        CloseButton closeButton = new CloseButton(true);
        closeButton.touchPriority = 181;
        closeButton.x = dialogI(400);
        closeButton.y = dialogI(-220);
        closeButton.click = new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        };
        addChild(closeButton);


        final FirstPaidBase base = new FirstPaidBase();
        addChild(base);

        SpriteButtonObject button = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                key = "common_065.png";
                scaleX = scaleY = dialogF40(2.0f);
                x = dialogI(280);
                y = dialogI(190);
                // The touch area is given as left, top, width and height around the button's
                // position, the same layout used by the other buttons here: a dialogI(160) square
                // starting at dialogI(-80) on both axes.
                area = new int[]{
                        dialogI(-80),
                        dialogI(-80),
                        dialogI(160),
                        dialogI(160)
                };

                RootObject ro = (RootObject) getRootObject();
                {
                    TextObject text1 = new TextObject();
                    text1.color=0xff000000;
                    text1.x=dialogI(0);
                    text1.y=dialogI(-40);
                    text1.width=dialogI(400);
                    text1.size=dialogF(32);
                    text1.text = ro.dataHolders.localizableStrings.getText("sa_text3", "") +
                            "\\n" +
                            ro.dataHolders.localizableStrings.getText("sa_text4", "");
                    text1.align=1;
                    addChild(text1);
                }
            }

            @Override
            public int getTouchPriority() {
                return 101;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                // This dialog's layer is removed first, and only then is the sound played and the
                // jewel dialog queued.
                closeDialog();
                final RootObject ro = (RootObject) getRootObject();
                ro.soundManager.playSE("menuClose_Open.wav");

                ModalLayer layer = new ModalLayer(170, new JewelDialog(1, false) {
                    @Override
                    public void onAttach() {
                        super.onAttach();
                        DrawObject iconLayer = ro.game.iconLayer;
                        DrawObject farmLayer = ro.game.farmLayer;
                        // These three changes are undone in onDetach below. The pair must stay
                        // symmetric, or the farm stays hidden and stopped after the jewel dialog
                        // closes.
                        ro.game.isFarmRunnable = false;
                        farmLayer.isVisible = false;
                        iconLayer.isVisible = false;
                    }

                    @Override
                    public void onDetach() {
                        super.onDetach();
                        DrawObject iconLayer = ro.game.iconLayer;
                        DrawObject farmLayer = ro.game.farmLayer;
                        // The values are restored to true and visible unconditionally, not to
                        // whatever they were before attach.
                        ro.game.isFarmRunnable = true;
                        farmLayer.isVisible = true;
                        iconLayer.isVisible = true;
                    }
                });

                ro.game.windowQueue.postWindow(layer);
            }
        };
        // The button is added to base, not to this sprite, so its x and y are offsets from base.
        base.addChild(button);
    }

    @Override
    public int onBack() {
        closeDialog();
        return 1;
    }
}
