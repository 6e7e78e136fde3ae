/*
 * Centers a FirstPaidBase on the screen with an OK button below it. Both the button and the back
 * key close the dialog by removing its enclosing ModalLayer.
 */
package com.quatera.android.peter.gameobject.dialog.firstpaid;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

public class FirstPaidJewelDialog extends DrawObject implements DialogBack {

    private void closeDialog() {
        // This object must be the direct child of a ModalLayer, or the cast throws. Removing the
        // layer from its own parent takes the dialog down with it.
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
    }

    @Override
    public void onAttach() {
        super.onAttach();

        RootObject ro = (RootObject) getRootObject();

        this.x = ro.game_width/2;
        this.y = ro.game_height/2;

        FirstPaidBase base = new FirstPaidBase();
        addChild(base);

        CommonButton okButton = new CommonButton(401, "OK", new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
        okButton.x=dialogI(100);
        okButton.y=dialogI(145);
        addChild(okButton);
    }

    @Override
    public int onBack() {
        closeDialog();
        return 1;
    }
}
