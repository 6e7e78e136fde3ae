/*
 * One row of the flying list for a single market entry, showing its name, how many the player
 * holds in userData.flying, and two buttons. Inventory asks for confirmation, then adds one to the
 * warehouse, takes one from the flying count, requests a save and refreshes the shop's item list
 * at the current tab and scroll position. Sell asks for confirmation, then pays half the entry's
 * cost in coins, takes one from the count, requests a save and refreshes both status displays.
 * Both actions end in refreshCount, which rewrites the count and hides the buttons when the count
 * is zero.
 */
package com.quatera.android.peter.gameobject.dialog.flying;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;
import com.quatera.android.peter.model.data.MarketSd;

public class FlyingRow extends SpriteObject {

    /**
     * This entry supplies the id, name and cost used by every action in the row.
     */
    private final MarketSd msd;
    private final ShopDialog parentDialog;

    public FlyingRow(final ShopDialog parentDialog, final MarketSd msd) {
        this.parentDialog = parentDialog;
        this.msd = msd;
    }

    /**
     * These are held as fields so refreshCount can change them after onAttach.
     */
    TextObject countText;
    SpriteButtonObject inventory;
    SpriteButtonObject sell;

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        this.key = "common_088.png";
        this.color = 0xffebd7b5;
        this.scaleX = this.scaleY = dialogF40(2.0f);

        {
            TextObject text = new TextObject();
            text.text = msd.getName(ro);
            text.color = 0xff000000;
            text.x = dialogI(-400);
            text.y = dialogI(-15);
            text.size = dialogI(28);
            addChild(text);
        }

        {
            // The count starts as "0" and is overwritten by the refreshCount call at the end of
            // onAttach.
            countText = new TextObject();
            countText.align = 2;
            countText.text = "0";
            countText.color = 0xff000000;
            countText.x = dialogI(150);
            countText.y = dialogI(-15);
            countText.size = dialogI(28);
            addChild(countText);
        }

        inventory = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                this.key = "common_084.png";
                this.scaleX = this.scaleY = dialogF40(2.0f);
                this.w = dialogI(120);
                this.h = dialogI(60);
                this.x = dialogI(250);
                // The area is computed after w and h are set, giving a box centered on the button
                // as left, top, width and height.
                area = new int[]{-this.w / 2, -this.h / 2, this.w, this.h};

                TextObject text = new TextObject();
                text.text = ro.dataHolders.localizableStrings.getText("button26_INVENTORY", "");
                text.align = 1;
                text.color = 0xff000000;
                text.x = dialogI(0);
                text.y = dialogI(-10);
                text.size = dialogI(22);
                addChild(text);
            }

            @Override
            public int getTouchPriority() {
                return 201;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
                // The button grows from scale 2.0 to 2.2 while pressed, as touch feedback.
                if (isSelected) {
                    this.scaleX = this.scaleY = dialogF40(2.2f);
                } else {
                    this.scaleX = this.scaleY = dialogF40(2.0f);
                }
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                // ro here is the local from the row's onAttach, captured by the anonymous classes.
                String title = ro.dataHolders.localizableStrings.getText("n152title");
                String text = ro.dataHolders.localizableStrings.getText("n152content", msd.getName(ro));

                SelectDialog select = new SelectDialog(title, text, false) {
                    @Override
                    public void onOk() {
                        // The warehouse gets one even when the id has no flying count; in that
                        // case only the count update is skipped.
                        ro.userData.addWareHouse(msd.id, 1);
                        Integer count = ro.userData.flying.get(msd.id);
                        // The decrement changes only the local Integer, so the result must be put
                        // back. A count of 1 drops to 0 and the key is removed; a count of 3
                        // becomes 2 and is stored.
                        if (count != null) {
                            count -= 1;
                            if (count <= 0) {
                                ro.userData.flying.remove(msd.id);
                            } else {
                                ro.userData.flying.put(msd.id, count);
                            }
                        }

                        ro.dataHolders.saveDataManager.requestSave();
                        refreshCount(ro);

                        // Rebuilds the shop's item list for the remembered tab and restores that
                        // tab's saved scroll position.
                        int tab = ro.game.shop_tab_index;
                        parentDialog.itemList.refreshItems(tab);
                        parentDialog.scrollArea.setPosition(ro.game.shop_tab_scroll[tab]);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                select.show(ro);
            }
        };
        addChild(inventory);

        sell = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                this.key = "common_080.png";
                this.scaleX = this.scaleY = dialogF40(2.0f);
                this.w = dialogI(120);
                this.h = dialogI(60);
                this.x = dialogI(380);
                area = new int[]{-this.w / 2, -this.h / 2, this.w, this.h};

                TextObject text = new TextObject();
                text.text = ro.dataHolders.localizableStrings.getText("button25_SELL", "");
                text.align = 1;
                text.color = 0xff000000;
                text.x = dialogI(0);
                text.y = dialogI(-10);
                text.size = dialogI(22);
                addChild(text);
            }

            @Override
            public int getTouchPriority() {
                return 201;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
                if (isSelected) {
                    this.scaleX = this.scaleY = dialogF40(2.2f);
                } else {
                    this.scaleX = this.scaleY = dialogF40(2.0f);
                }
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                // Integer division rounds down, so a cost of 101 pays 50 and a cost of 1 pays 0.
                final int coin = msd.cost / 2;

                String title = ro.dataHolders.localizableStrings.getText("n151title");
                // The name and the coin amount are passed to getText as extra arguments for the
                // confirmation text.
                String text = ro.dataHolders.localizableStrings.getText("n151content", msd.getName(ro), coin);

                SelectDialog select = new SelectDialog(title, text, false) {
                    @Override
                    public void onOk() {
                        ro.soundManager.playSE("bur_sell.wav");

                        ro.userData.coin += coin;
                        Integer count = ro.userData.flying.get(msd.id);
                        if (count != null) {
                            count -= 1;
                            if (count <= 0) {
                                ro.userData.flying.remove(msd.id);
                            } else {
                                ro.userData.flying.put(msd.id, count);
                            }
                        }

                        ro.dataHolders.saveDataManager.requestSave();
                        // After coins change, both the game's status window and the shop's own
                        // status are refreshed; the shop item list is not.
                        ro.game.statusWindow.statusWindowText.refresh(ro.userData);
                        parentDialog.status.refresh();

                        refreshCount(ro);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                select.show(ro);
            }
        };
        addChild(sell);

        // This call must come after inventory and sell are created, because refreshCount writes
        // their visibility.
        refreshCount(ro);
    }

    private void refreshCount(final RootObject ro) {
        Integer count = ro.userData.flying.get(msd.id);
        // A missing key counts as zero.
        if (count == null) {
            count = 0;
        }
        // The buttons are only ever hidden here, never shown again; a positive count leaves their
        // visibility unchanged.
        if (count.intValue() == 0) {
            inventory.isVisible = false;
            sell.isVisible = false;
        }
        countText.text = Integer.toString(count);
    }
}
