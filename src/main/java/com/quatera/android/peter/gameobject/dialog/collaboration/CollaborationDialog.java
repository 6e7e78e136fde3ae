/*
 * Shows a dialog that grants a decoration item tied to a package name, building its whole layout
 * when it is attached. onAttach places localized texts, the item's image and name inside a framed
 * sprite, and an OK button. It then adds one of the item to the warehouse, records the package
 * name and saves, each time onAttach runs. showQueue wraps the dialog in a ModalLayer and posts it
 * to the window queue. Closing removes that layer, so the dialog must sit directly inside a
 * ModalLayer.
 */
package com.quatera.android.peter.gameobject.dialog.collaboration;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.MarketSd;

public class CollaborationDialog extends SpriteObject implements DialogBack {
    protected CommonButton ok;
    private final String packageName;
    private final MarketSd deco;
    private final String title;

    public CollaborationDialog(String packageName, MarketSd deco, String title) {
        this.packageName = packageName;
        this.deco = deco;
        this.title = title;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        // The cast assumes the dialog is already attached under the RootObject.
        RootObject ro = (RootObject) getRootObject();

        this.key = "crosspromo.png";
        this.scaleX = this.scaleY = dialogF40(2f);
        this.x = 480;
        // Half the game height centres the dialog vertically.
        this.y = ro.game_height / 2;

        TextObject top = new TextObject();
        top.text = ro.dataHolders.localizableStrings.getText("collabo_content1", "");
        top.y = -250;
        top.size = 30;
        top.color = 0xff_000000;
        top.align = 1;
        addChild(top);

        TextObject drawTitle = new TextObject();
        // The title is prefixed to the localized text, so the text reads as a continuation of the
        // title.
        drawTitle.text = title + ro.dataHolders.localizableStrings.getText("collabo_content2");
        drawTitle.y = -140;
        drawTitle.size = 22;
        drawTitle.color = 0xff_000000;
        drawTitle.align = 1;
        drawTitle.width = 420;
        addChild(drawTitle);

        TextObject subText = new TextObject();
        subText.text = ro.dataHolders.localizableStrings.getText("collabo_content3", "");
        subText.x = 120;
        subText.y = 50;
        subText.size = 22;
        subText.width = 400;
        subText.color = 0xff_000000;
        subText.align = 1;
        addChild(subText);

        // The item image and name are children of this frame, so their offsets are relative to its
        // position (-120, 80).
        SpriteObject content = new SpriteObject();
        content.key = "common_092.png";
        content.scaleX = content.scaleY = dialogF40(1.85f);
        content.x = -120;
        content.y = 80;
        addChild(content);

        SpriteObject so = new SpriteObject();
        so.key = deco.getDefaultImageKey();
        so.scaleX = so.scaleY = dialogF(1.6f);
        so.x = 0;
        so.y = -50;
        content.addChild(so);

        TextObject deconame = new TextObject();
        deconame.text = deco.getName(ro);
        deconame.x = 0;
        deconame.y = 50;
        deconame.size = 20;
        deconame.color = 0xff_000000;
        deconame.align = 1;
        content.addChild(deconame);

        String btn_str = ro.dataHolders.localizableStrings.getText("button1_OK");
        // Button id 1001; the Runnable routes OK through okButtonClick, the same path onBack uses.
        ok = new CommonButton(1001, btn_str, new Runnable() {
            @Override
            public void run() {
                okButtonClick();
            }
        });
        ok.x = 120;
        ok.y = 150;
        addChild(ok);

        Platform.debugLog("get " + deco.name_ja);
        // Grant and record come before the save, so the saved data holds both.
        ro.userData.addWareHouse(deco.id, 1);
        ro.userData.collaboration.add(packageName);
        ro.dataHolders.saveDataManager.saveImpl(ro.userData);
    }

    public void showQueue(RootObject ro) {
        ro.soundManager.playSE("menuClose_Open.wav");
        // Priority 1000 is passed with the dialog to the layer that closeDialog later removes.
        ModalLayer modal = new ModalLayer(1000, this);
        ro.game.windowQueue.postWindow(modal);
    }

    protected void closeDialog() {
        // This throws ClassCastException if the parent is not a ModalLayer.
        ModalLayer layer = (ModalLayer) getParentObject();
        layer.getParentObject().removeChild(layer);
    }

    @Override
    public int onBack() {
        // The back key closes the dialog exactly as OK does.
        okButtonClick();
        return 1;
    }

    private void okButtonClick() {
        RootObject ro = (RootObject) getRootObject();
        ro.soundManager.playSE("menuClose_Open.wav");
        closeDialog();
    }
}
