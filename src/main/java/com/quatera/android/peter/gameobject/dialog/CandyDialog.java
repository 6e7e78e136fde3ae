/*
 * Dialog sprite that, once attached under a ModalLayer, adds a close button whose click removes
 * that layer from its own parent, taking the dialog with it.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;

public class CandyDialog extends SpriteObject {
    @Override
    public void onAttach() {
        super.onAttach();
        RootObject rootObject = (RootObject) getRootObject();

        // The cast requires the parent to be a ModalLayer at attach time; any other parent throws
        // ClassCastException.
        ModalLayer layer = (ModalLayer) getParentObject();

        CloseButton backBtn = new CloseButton();
        backBtn.touchPriority = 150;
        backBtn.x = 900;
        backBtn.y = 50;
        backBtn.click = new Runnable() {
            @Override
            public void run() {
                layer.getParentObject().removeChild(layer);
            }
        };
        addChild(backBtn);

    }
}
