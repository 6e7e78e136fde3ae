/*
 * Builds a limited-time sale dialog from the current Sale, which it reads from the sale manager on
 * attach. The dialog shows a background sprite with a close button, a content panel chosen by
 * sale_type, a go-to button, the end date and a live countdown. The dialog expects to sit inside a
 * wrapper object, because closing removes its parent from the grandparent. The go-to button closes
 * this dialog and any parent LimitedShopDialog, then queues a modal window for the sale type that
 * hides the farm layers while it is shown. onDetach frees the background texture and the
 * button-text texture.
 */
package com.quatera.android.peter.gameobject.dialog.limited.sale;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.StaticTextObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;
import com.quatera.android.peter.gameobject.dialog.limited.LimitedShopDialog;
import com.quatera.android.peter.gameobject.dialog.rabbit.RabbitDialog;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Sale;
import com.quatera.android.peter.util.TextFormatter;

public class SaleDialog extends RectangleObject implements DialogBack {
    public static final String BG_TEXTURE = "PK_017.png";
    public static final String SALE = "Sale!";

    /**
     * Kept as a field so onDetach can free the texture that the go-to button's onAttach creates
     * for it.
     */
    StaticTextObject buyText = new StaticTextObject();

    /**
     * May be null when the dialog is opened on its own; onClick checks for this before closing the
     * parent.
     */
    private final LimitedShopDialog parentDialog;
    /**
     * Stays null until onAttach, and everything built afterwards depends on it: sale_type picks
     * the panel and target, and updated_at and sale_hour give the end time.
     */
    private Sale sale;

    public SaleDialog(LimitedShopDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    /**
     * Removes the parent rather than this object, so the whole wrapper layer goes away together
     * with the dialog; this needs the dialog to be attached at least two levels deep.
     */
    private void closeDialog() {
        DrawObject parent = getParentObject();
        parent.getParentObject().removeChild(parent);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        // The sale is fetched again on every attach, so reopening the dialog picks up the
        // manager's current sale.
        sale = ro.dataHolders.saleManager.getSale();

        this.color = 0xFFFFFFFF;
        this.x = 0;
        this.y = 0;
        this.w = 1200;
        this.h = 640;

        final SpriteObject bg = new SpriteObject();
        bg.key = BG_TEXTURE;
        bg.scaleX = bg.scaleY = dialogF40(2);
        bg.x = 480;
        bg.y = ro.game_height / 2;
        this.addChild(bg);

        final CloseButton close = new CloseButton();
        // Uses the same value, 201, that the go-to button returns from getTouchPriority.
        close.touchPriority = 201;
        close.x = dialogI(420f);
        close.y = dialogI(-270f);
        close.click = new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        };
        bg.addChild(close);

        // A sale_type other than 1, 2 or 3 adds no content panel, and the go-to button then only
        // closes the dialogs without opening anything.
        switch (sale.sale_type) {
            case 1:
                bg.addChild(new SaleCandy(this, sale));
                break;
            case 2:
                bg.addChild(new SaleDeco(this, sale));
                break;
            case 3:
                bg.addChild(new SaleCharacter(this, sale));
                break;
        }

        SpriteButtonObject gotoBtn = new SpriteButtonObject() {
            // The touch rectangle is built in onAttach as {-w/2, -h/2, w, h}, centred on the
            // button; getTouchArea returns null until then.
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                key = "common_062.png";
                x = dialogI(290f);
                y = dialogI(188f);
                scaleX = dialogF40(1.9f);
                scaleY = dialogF40(1.9f);
                w = dialogI(209f);
                h = dialogI(152f);
                buyText.isRepaint = true;
                // A new 128x128 texture is created on each attach, and SaleDialog.onDetach frees
                // its memory.
                buyText.tex = ro.textureManager.createTexture("sale-goto-button-text", 128, 128);
                // The escape in the source produces a backslash followed by n, not a newline
                // character, between the two localized strings.
                buyText.text = ro.dataHolders.localizableStrings.getText("sa_text3", "") + "\\n" + ro.dataHolders.localizableStrings.getText("sa_text4", "");
                buyText.align = 1;
                buyText.size = 24;
                buyText.x = dialogI(0);
                buyText.y = dialogI(-20);
                buyText.width = 200;
                buyText.color = 0xFF000000;
                buyText.angle = 5;
                buyText.scale = dialogF(1.2f);
                addChild(buyText);
                area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                return 201;
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                // Both dialogs are closed first, so the queued window below opens with the sale
                // screens already removed.
                closeDialog();
                if (parentDialog != null) {
                    Platform.debugLog("sale parent window -close");
                    parentDialog.closeDialog();
                }
                switch (sale.sale_type) {
                    case 1:
                        // The layer's onAttach hides the farm and icon layers and stops the farm
                        // from running, and onDetach restores all three.
                        ModalLayer layer1 = new ModalLayer(170, new JewelDialog(1) {
                            @Override
                            public void onAttach() {
                                super.onAttach();
                                DrawObject iconLayer = ro.game.iconLayer;
                                DrawObject farmLayer = ro.game.farmLayer;
                                ro.game.isFarmRunnable = false;
                                farmLayer.isVisible = false;
                                iconLayer.isVisible = false;
                            }

                            @Override
                            public void onDetach() {
                                super.onDetach();
                                DrawObject iconLayer = ro.game.iconLayer;
                                DrawObject farmLayer = ro.game.farmLayer;
                                ro.game.isFarmRunnable = true;
                                farmLayer.isVisible = true;
                                iconLayer.isVisible = true;
                            }
                        });
                        ro.game.windowQueue.postWindow(layer1);
                        break;
                    case 2:
                        // The new dialog is stored in the shared game field, and its onDetach
                        // clears that field back to null and restores the farm state.
                        ro.game.shopDialog = new ShopDialog() {
                            @Override
                            public void onDetach() {
                                super.onDetach();
                                this.status.refresh();
                                ro.game.shopDialog = null;
                                // The icon layer comes back only when isInstallation is false,
                                // whereas the farm layer and farm running are always restored.
                                if (!ro.game.isInstallation) {
                                    ro.game.iconLayer.isVisible = true;
                                }
                                ro.game.farmLayer.isVisible = true;
                                ro.game.isFarmRunnable = true;
                            }
                        };
                        // The hiding is done in the modal layer's onAttach, while the restoring is
                        // done in the ShopDialog's onDetach above.
                        ModalLayer layer2 = new ModalLayer(100, ro.game.shopDialog) {
                            @Override
                            public void onAttach() {
                                super.onAttach();
                                DrawObject iconLayer = ro.game.iconLayer;
                                DrawObject farmLayer = ro.game.farmLayer;
                                ro.game.isFarmRunnable = false;
                                farmLayer.isVisible = false;
                                iconLayer.isVisible = false;
                            }
                        };
                        ro.game.windowQueue.postWindow(layer2);
                        break;
                    case 3:
                        ModalLayer layer3 = new ModalLayer(150, new RabbitDialog(null) {
                            @Override
                            public void onAttach() {
                                super.onAttach();
                                DrawObject iconLayer = ro.game.iconLayer;
                                DrawObject farmLayer = ro.game.farmLayer;
                                // Besides the farm and icon layers, this case also hides the
                                // weather layer and brings it back on detach.
                                ro.game.weatherLayer.isVisible = false;
                                ro.game.isFarmRunnable = false;
                                farmLayer.isVisible = false;
                                iconLayer.isVisible = false;
                            }

                            @Override
                            public void onDetach() {
                                super.onDetach();
                                DrawObject iconLayer = ro.game.iconLayer;
                                DrawObject farmLayer = ro.game.farmLayer;
                                ro.game.weatherLayer.isVisible = true;
                                ro.game.isFarmRunnable = true;
                                farmLayer.isVisible = true;
                                iconLayer.isVisible = true;
                            }
                        });
                        ro.game.windowQueue.postWindow(layer3);
                        break;
                }
            }

            @Override
            public void onSelectedChanged(final boolean selected) {
            }
        };
        bg.addChild(gotoBtn);

        TextObject saleDate = new TextObject();
        saleDate.align = 1;
        saleDate.color = 0xff000000;
        saleDate.text = SALE;
        saleDate.x = 0;
        saleDate.y = dialogI(-275f);
        saleDate.size = dialogF(40f);
        bg.addChild(saleDate);

        // End time equals the update time plus sale_hour converted to milliseconds. The 60L
        // literals keep the arithmetic in long: with sale_hour 720 the product is 2,592,000,000,
        // which is larger than the int maximum of 2,147,483,647.
        final long limitDate = sale.updated_at.getTime() + sale.sale_hour * 60L * 60L * 1000L;

        TextObject saleDate1 = new TextObject();
        saleDate1.align = 1;
        saleDate1.color = 0xff000000;
        saleDate1.text = ro.dataHolders.localizableStrings.getText("sa_text1", "");
        saleDate1.x = dialogI(-230f);
        saleDate1.y = dialogI(150f);
        saleDate1.size = dialogF(24f);
        bg.addChild(saleDate1);

        TextObject saleDate2 = new TextObject();
        saleDate2.align = 1;
        saleDate2.color = 0xff000000;
        // Shows the end time as a date, while saleTime1 below shows the time still left until it.
        saleDate2.text = TextFormatter.getDateString(ro, limitDate);
        saleDate2.x = dialogI(-230f);
        saleDate2.y = dialogI(190f);
        saleDate2.size = dialogF(24f);
        bg.addChild(saleDate2);

        TextObject saleTime = new TextObject();
        saleTime.align = 1;
        saleTime.color = 0xffff0000;
        saleTime.text = ro.dataHolders.localizableStrings.getText("sa_text2", "");
        saleTime.x = dialogI(20f);
        saleTime.y = dialogI(150f);
        saleTime.size = dialogF(24f);
        bg.addChild(saleTime);

        // The remaining-time text is recomputed on every run call, so the countdown stays current
        // while the dialog is open.
        TextObject saleTime1 = new TextObject() {
            @Override
            public void run() {
                super.run();
                text = TextFormatter.getLastTimeString(ro, limitDate);
            }
        };
        saleTime1.align = 1;
        saleTime1.color = 0xffff0000;
        // Sets the text once up front so that it has a value before the first run call.
        saleTime1.text = TextFormatter.getLastTimeString(ro, limitDate);
        saleTime1.x = dialogI(20f);
        saleTime1.y = dialogI(190f);
        saleTime1.size = dialogF(24f);
        bg.addChild(saleTime1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        // Frees the memory of both the background texture and the texture created for buyText.
        ro.textureManager.findTexture(BG_TEXTURE).texFile.freeMemory();
        buyText.tex.texFile.freeMemory();
    }

    @Override
    public int onBack() {
        // A back press takes the same path as the close button.
        closeDialog();
        return 1;
    }
}
