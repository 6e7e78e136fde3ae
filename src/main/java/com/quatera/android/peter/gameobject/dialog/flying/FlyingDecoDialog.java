/*
 * Full-screen dialog listing the market entries returned by findByFlyingDeco. It is opened with a
 * ShopDialog, which is handed through the list to each row so the rows can refresh the shop. On
 * attach it centers itself, lays down a full-height backdrop, builds the title and header text on
 * freshly created textures and puts a FlyingDecoList inside a vertical scroll area. It also adds
 * an invisible TouchBlocker over the band above the list and a close button that does nothing
 * while the tutorial flag is set. On detach it frees those textures' memory and syncs character
 * info.
 */
package com.quatera.android.peter.gameobject.dialog.flying;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.common.ScrollAreaV;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;
import com.quatera.android.peter.model.DialogBack;

public class FlyingDecoDialog extends DrawObject implements DialogBack {

    private final ShopDialog parentDialog;

    public FlyingDecoDialog(final ShopDialog parentDialog) {
        super();
        this.parentDialog = parentDialog;
    }

    private void closeDialog() {
        ModalLayer modal = (ModalLayer) getParentObject();
        modal.getParentObject().removeChild(modal);
    }

    /**
     * These are kept as fields, unlike the other pieces, so onDetach can reach their textures and
     * free them.
     */
    SpriteObject bg = new SpriteObject();
    StaticTextObject title = new StaticTextObject();
    StaticTextObject headerText = new StaticTextObject();

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();

        this.x = ro.game_width / 2;
        this.y = ro.game_height / 2;

        {
            // This local bg shadows the field only inside this block; the sprite code after the
            // block writes this.bg explicitly to reach the field.
            RectangleObject bg = new RectangleObject();
            bg.color = 0xffede8d8;
            bg.x = -dialogI(480);
            // Because this object sits at game_height/2, this offset puts the rectangle's top at
            // the screen top. For example, game_height 1280 gives y 640 and an offset of -640, so
            // the rectangle covers 0 to 1280.
            bg.y = -ro.game_height / 2;
            bg.w = dialogI(960);
            bg.h = ro.game_height;
            addChild(bg);
        }

        this.bg.key = "PK_003.png";
        this.bg.scaleX = this.bg.scaleY = dialogF40(4.0f);
        this.bg.y = 50;
        addChild(this.bg);

        {
            // Each text gets its own created texture, named FLYING_TITLE or FLYING_HEADER with the
            // given width and height, and onDetach frees both.
            title.tex = ro.textureManager.createTexture("FLYING_TITLE", 256, 64);
            title.text = ro.dataHolders.localizableStrings.getText("n143title", "");
            title.x = dialogI(-400);
            title.y = dialogI(-290);
            title.size = dialogI(32);
            addChild(title);
        }

        SpriteObject header = new SpriteObject();
        header.key = "common_088.png";
        header.scaleX = header.scaleY = dialogF40(2.0f);
        header.color = 0xff826432;
        header.y = dialogI(-160);
        addChild(header);

        {
            headerText.tex = ro.textureManager.createTexture("FLYING_HEADER", 128, 64);
            headerText.text = ro.dataHolders.localizableStrings.getText("friend_text14", "");
            headerText.x = dialogI(-400);
            headerText.y = dialogI(-20);
            headerText.size = dialogI(32);
            headerText.color = 0xffffffff;
            header.addChild(headerText);
        }

        FlyingDecoList flyingList = new FlyingDecoList(parentDialog);
        ScrollAreaV<FlyingDecoList> scrollArea = new ScrollAreaV<FlyingDecoList>(flyingList, 200, true) {
            @Override
            public void onPosition(int position) {
            }

            @Override
            public void onClick(int x, int y) {
            }
        };
        scrollArea.x = dialogI(-460);
        scrollArea.y = dialogI(-120);
        scrollArea.w = dialogI(920);
        scrollArea.h = dialogI(420);
        addChild(scrollArea);

        // The blocker is added after the scroll area with touch priority 300, numerically above
        // the rows' 201 buttons. It covers a full-width band above the list, and its onClick is
        // empty.
        addChild(new TouchBlocker());

        CloseButton closeButton = new CloseButton(true);
        // This priority is one above the blocker's 300.
        closeButton.touchPriority = 301;
        closeButton.x = dialogI(425);
        closeButton.y = dialogI(-260);
        closeButton.click = new Runnable() {
            @Override
            public void run() {
                // While the tutorial flag is set the button does nothing, but onBack below still
                // closes the dialog.
                if (!ro.userData.isTutorialEnabled) {
                    closeDialog();
                }
            }
        };
        addChild(closeButton);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        // The background texture is looked up again by its key, while the two texts hold their
        // textures directly.
        ro.textureManager.findTexture(bg.key).texFile.freeMemory();
        title.tex.texFile.freeMemory();
        headerText.tex.texFile.freeMemory();

        ro.game.syncCharaInfo(ro, ro.userData);
    }

    @Override
    public int onBack() {
        closeDialog();
        return 1;
    }

    class TouchBlocker extends SpriteButtonObject {
        private int[] area;

        @Override
        public int getTouchPriority() {
            return 300;
        }

        @Override
        public void onAttach() {
            super.onAttach();
            RootObject ro = (RootObject) getRootObject();
            this.y = dialogI(-230);
            int w = ro.game_width;
            int h = dialogI(200);
            // The area is left, top, width and height, centered on the dialog. Since the dialog
            // sits at game_width/2, it spans the whole screen width; width 720 gives -360 to +360
            // around x 360, which is 0 to 720.
            area = new int[]{-w / 2, -h / 2, w, h};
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
        }
    }
}
