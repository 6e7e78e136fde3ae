/*
 * Builds the shop dialog's row of seven group tabs and keeps the selection in step with the item
 * list and scroll area. onAttach reads the active sale, places the tabs 110 apart from x -400 to
 * 260, and marks a tab new when any shop item in it is new. Clicking a tab calls setSelectedGroup.
 * That stores the group in ro.game.shop_tab_index, resizes the tabs, refreshes ItemList and
 * restores that tab's saved scroll position.
 */
package com.quatera.android.peter.gameobject.dialog.shop;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.NewSprite;
import com.quatera.android.peter.model.ShopItem;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.Sale;

public class GroupTab extends DrawObject {
    private final ShopDialog dialog;
    private final ItemList itemList;

    TabButton[] buttons;

    private Sale sale;

    public GroupTab(ShopDialog dialog, ItemList itemList) {
        this.dialog = dialog;
        this.itemList = itemList;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        final RootObject ro = (RootObject) getRootObject();
        sale = ro.dataHolders.saleManager.getActiveSale();

        // Only an active sale of type 2 is kept. sale is set before any tab is added, so each
        // tab's onAttach sees the final value.
        if (sale != null && sale.sale_type != 2) {
            sale = null;
        }

        TabButton star = new TabButton("common_046.png", 0) {
            @Override
            public void onClick() {
                setSelectedGroup(0, false);
            }
        };
        star.x = dialogI(-400);
        addChild(star);

        TabButton crop = new TabButton("common_002.png", 1) {
            @Override
            public void onClick() {
                setSelectedGroup(1, false);
            }
        };
        crop.x = dialogI(-290);
        addChild(crop);

        TabButton house = new TabButton("common_045.png", 2) {
            @Override
            public void onClick() {
                setSelectedGroup(2, false);
            }
        };
        house.x = dialogI(-180);
        addChild(house);

        TabButton pot = new TabButton("common_004.png", 3) {
            @Override
            public void onClick() {
                setSelectedGroup(3, false);
            }
        };
        pot.x = dialogI(-70);
        addChild(pot);

        TabButton ladybug = new TabButton("common_003.png", 4) {
            @Override
            public void onClick() {
                setSelectedGroup(4, false);
            }
        };
        ladybug.x = dialogI(40);
        addChild(ladybug);

        TabButton fence = new TabButton("common_048.png", 5) {
            @Override
            public void onClick() {
                setSelectedGroup(5, false);
            }
        };
        fence.x = dialogI(150);
        addChild(fence);

        TabButton land = new TabButton("common_044.png", 6) {
            @Override
            public void onClick() {
                setSelectedGroup(6, false);
            }
        };
        land.x = dialogI(260);
        addChild(land);

        // The array order matches the group codes 0–6 passed to the constructors, so buttons[i] is
        // the tab for group i, as the loop below and setSelectedGroup assume.
        buttons = new TabButton[]{star, crop, house, pot, ladybug, fence, land};
        for (int i = 0; i < 7; i++) {
            buttons[i].setIsNew(isNewTab(i));
        }
    }

    /**
     * Needs onAttach to have run, since buttons is built there. isInitial true bypasses both the
     * tutorial check and the same-tab check and plays no sound, so the first selection always
     * applies.
     */
    public void setSelectedGroup(int group_no, boolean isInitial) {
        final RootObject ro = (RootObject) getRootObject();

        if (ro.userData.isTutorialEnabled) {
            // チュートリアル中は抑制
            if (!isInitial) {
                return;
            }
        } else {
            if (!isInitial) {
                // 選択中のタブを再度選んだときは何もしない
                if (group_no == ro.game.shop_tab_index) {
                    return;
                }
            }
        }

        if (!isInitial) {
            ro.soundManager.playSE("menuClose_Open.wav");
        }

        ro.game.shop_tab_index = group_no;
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(group_no == i);
        }

        itemList.refreshItems(group_no);

        // The scroll position comes from a per-tab array indexed by the group just stored, so each
        // tab reopens where it was left.
        dialog.scrollArea.setPosition(ro.game.shop_tab_scroll[ro.game.shop_tab_index]);
    }

    /**
     * Tab whose touch area, new badge and sale badge are set in onAttach. Its scale shows
     * selection: 1.8 normally, 2.16 (20% larger) when selected.
     */
    abstract class TabButton extends SpriteButtonObject {
        int[] area;

        NewSprite ns = new NewSprite();

        private boolean selectedTab;
        private final int groupCode;
        private boolean isNew;

        public TabButton(String key, int groupCode) {
            this.key = key;
            this.groupCode = groupCode;
        }

        @Override
        public void onAttach() {
            super.onAttach();
            final RootObject ro = (RootObject) getRootObject();
            this.area = new int[]{
                    this.dialogI(-50), this.dialogI(-60), this.dialogI(100), this.dialogI(120)
            };
            this.scaleX = this.dialogF40(1.8f);
            this.scaleY = this.dialogF40(1.8f);

            y = dialogI(-200);

            ns.y = this.dialogI(-44);
            this.addChild(ns);
            ns.isVisible = isNew;

            // A tab gets the sale badge if any nonzero sale id names a market item of its group.
            // Tab 0 also matches any such item with mark_id above 0. Zero ids and ids with no
            // market entry are skipped.
            if (sale != null) {
                int[] ids = new int[]{sale.sale_id1, sale.sale_id2, sale.sale_id3};
                boolean isSale = false;
                for (int id : ids) {
                    if (id > 0) {
                        MarketSd msd = ro.dataHolders.marketSdHolder.findById(id);

                        if (msd != null) {
                            if(groupCode == msd.group_code){
                                isSale = true;
                                break;
                            } else if(groupCode == 0 && msd.mark_id > 0){
                                isSale = true;
                                break;
                            }
                        }
                    }
                }

                if(isSale){
                    SpriteObject so = new SpriteObject();
                    so.key = "common_066.png";
                    so.scaleX = so.scaleY = this.dialogF40(2f);
                    so.x = this.dialogI(40);
                    so.y = this.dialogI(40);
                    this.addChild(so);
                }
            }
        }

        /**
         * Stores the flag as well as setting visibility, so a later onAttach restores it.
         */
        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
            ns.isVisible = isNew;
        }

        @Override
        public int getTouchPriority() {
            return 101;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            // Stays enlarged while it is the selected tab, so releasing a press does not shrink
            // it.
            if (selectedTab || isSelected) {
                this.scaleX = this.dialogF40(2.16f);
                this.scaleY = this.dialogF40(2.16f);
            } else {
                this.scaleX = this.dialogF40(1.8f);
                this.scaleY = this.dialogF40(1.8f);
            }
        }

        @Override
        public int[] getTouchArea() {
            return area;
        }

        public void setSelected(boolean b) {
            selectedTab = b;
            if (selectedTab) {
                this.scaleX = this.dialogF40(2.16f);
                this.scaleY = this.dialogF40(2.16f);
            } else {
                this.scaleX = this.dialogF40(1.8f);
                this.scaleY = this.dialogF40(1.8f);
            }
        }
    }

    /**
     * True if any shop item in the tab is new; a tab with no items gives false.
     */
    private boolean isNewTab(int tabNo) {
        final RootObject ro = (RootObject) getRootObject();
        for (ShopItem si : ro.dataHolders.shopItemManager.findTab(tabNo)) {
            if (si.isNew) {
                return true;
            }
        }
        return false;
    }

}
