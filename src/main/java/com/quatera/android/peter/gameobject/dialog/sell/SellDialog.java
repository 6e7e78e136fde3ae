/*
 * Builds the modal sell screen: six tabs, one for each area1 id from 1 to 6, over a background
 * that holds four SellAreaOrder cards in a 2 by 2 grid. onAttach creates everything, then calls
 * setTabSelect for the starting tab. setTabSelect re-layers the tabs and refills the cards from
 * the areas of that area1 id, and tab clicks call it again. Clicking a card passes the dialog and
 * the card to UserData.sellCrop. While the dialog is attached the farm is paused through
 * isFarmRunnable; onDetach restores it and clears ro.game.sellDialog.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import java.util.List;

import com.quatera.android.peter.framework.FrameworkWorkspace;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Area;
import com.quatera.android.peter.util.LocalizableStrings;

public class SellDialog extends DrawObject implements DialogBack {
    /**
     * Indexed 0 to 5; tab j shows area1 id j + 1.
     */
    SellTab[] tabs = new SellTab[6];
    /**
     * Cards in slot order 0 to 3: top-left, top-right, bottom-left, bottom-right. setTabSelect
     * fills them in that order.
     */
    SellAreaOrder target1;
    SellAreaOrder target2;
    SellAreaOrder target3;
    SellAreaOrder target4;
    public SellSuccessBg successBg;
    EventLayer eventLayer;
    /**
     * 2つの層に分けて入れる必要がある
     */
    DrawObject backLayer = new DrawObject();
    /**
     * backLayer is added before bg and frontLayer after it. setTabSelect puts only the selected
     * tab in frontLayer, so the selected tab comes after the background in child order while the
     * other five come before it.
     */
    DrawObject frontLayer = new DrawObject();

    /**
     * Zero-based index of the selected tab. onAttach sets it to the initially shown tab, and it
     * is -1 before that.
     */
    private int selectedTab = -1;

    /**
     * コンストラクタで渡す。
     */
    private final boolean isLimitedOpen;

    /**
     * When true, the dialog opens on tab 6 instead of tab 1, and the flag is also passed to
     * EventLayer.
     */
    public SellDialog(boolean isLimitedOpen) {
        this.isLimitedOpen = isLimitedOpen;
    }

    /**
     * Opens on the first tab.
     */
    public SellDialog() {
        this(false);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        w = dialogI(960);
        h = dialogI(632);
        RootObject ro = (RootObject) getRootObject();
        // Paused here and re-enabled in onDetach.
        ro.game.isFarmRunnable = false;
        // x is a fixed 480 that is not passed through dialogI, while y is centred on the game
        // height.
        x = 480;
        y = ro.game_height / 2;
        addChild(backLayer);

        SpriteObject bg = new SpriteObject();
        bg.key = "PK_003.png";

        bg.x = -w / 2;
        bg.y = (int) (100 * ro.DIALOG_SCALE) - h / 2;
        bg.scaleX = dialogF40(4f);
        bg.scaleY = dialogF40(4f);
        bg.isDirectPosition = true;
        addChild(bg);

        addChild(frontLayer);

        FrameworkWorkspace frameworkWorkspace = ro.frameworkWorkspace;
        // The tabs are added to backLayer here first, but setTabSelect clears both layers and
        // re-adds every tab in its own order.
        for (int j = 0; j < 6; j++) {
            // z is the tab index starting at 0, while setTabSelect takes the area1 id starting at
            // 1, hence z + 1.
            final int z = j;
            tabs[j] = new SellTab(j) {
                @Override
                public void onClick() {
                    // In tutorial mode tab clicks do nothing; the close button and onBack follow
                    // the same rule.
                    if (ro.userData.isTutorialEnabled) {
                        return;
                    }
                    // Clicking the current tab again does nothing, so there is no sound and no
                    // refill.
                    if (selectedTab == z) {
                        return;
                    }
                    ro.soundManager.playSE("menuClose_Open.wav");
                    selectedTab = z;
                    setTabSelect(z + 1);
                }
            };
            // Tabs step 144 apart, so tab 2 sits at dialogI(278) - w/2.
            tabs[j].x = dialogI(j * 144 - 10) - w / 2;
            tabs[j].y = dialogI(20) - h / 2;
            tabs[j].isDirectPosition = true;
            backLayer.addChild(tabs[j]);

            TextObject text = new TextObject();
            text.size = dialogF(24);
            text.align = 1;
            text.color = 0xFF880000;
            int area1_id = j + 1;
            // The label comes from the first area of this area1 id, so ids 1 to 6 must each have
            // at least one area, or get(0) throws IndexOutOfBoundsException.
            @SuppressWarnings("unchecked") List<Area> list = ro.dataHolders.areaHolder.findByArea1Id(area1_id);
            text.text = list.get(0).getArea1Name(ro);
            text.x = dialogI(93);
            text.y = dialogI(45);
            tabs[j].addChild(text);
        }

        CloseButton close = new CloseButton();
        // 150, one below the cards' 151.
        close.touchPriority = 150;
        close.x = (int) (920 * ro.DIALOG_SCALE) - w / 2;
        close.y = (int) (50 * ro.DIALOG_SCALE) - h / 2;
        close.click = new Runnable() {

            @Override
            public void run() {
                if (ro.userData.isTutorialEnabled) {
                    return;
                }
                closeDialog();
            }
        };
        addChild(close);

        // Only the first card reacts to tutorial mode: it advances the tutorial and still sells.
        // The other cards sell in either mode.
        target1 = new SellAreaOrder(0) {
            @Override
            public void onAttach() {
                super.onAttach();
                x = dialogI(240);
                y = dialogI(156);
            }

            @Override
            public void onClick() {
                if (ro.userData.isTutorialEnabled) {
                    ro.game.tutorial.nextAction(ro);
                }
                ro.userData.sellCrop(ro, SellDialog.this, this);
            }
        };
        target2 = new SellAreaOrder(1) {
            @Override
            public void onAttach() {
                super.onAttach();
                x = dialogI(720);
                y = dialogI(156);
                // This tint lasts only until setArea, which always sets color.
                this.color = 0xFFAAAAAA;
            }

            @Override
            public void onClick() {
                ro.userData.sellCrop(ro, SellDialog.this, this);
            }
        };
        target3 = new SellAreaOrder(2) {
            @Override
            public void onAttach() {
                super.onAttach();
                x = dialogI(240);
                y = dialogI(408);
                this.color = 0xFFAAAAAA;
            }

            @Override
            public void onClick() {
                ro.userData.sellCrop(ro, SellDialog.this, this);
            }
        };
        target4 = new SellAreaOrder(3) {
            @Override
            public void onAttach() {
                super.onAttach();
                x = dialogI(720);
                y = dialogI(408);
                this.color = 0xFFAAAAAA;
            }

            @Override
            public void onClick() {
                ro.userData.sellCrop(ro, SellDialog.this, this);
            }
        };
        // The cards are children of bg, not of the dialog.
        bg.addChild(target1);
        bg.addChild(target2);
        bg.addChild(target3);
        bg.addChild(target4);


        // 招待コードを持っているか
        // 端末の言語が日本語か
        if (ro.game.lang == LocalizableStrings.Lang.JA && ro.userData.getInviteCode() != null && !ro.userData.getInviteCode().isEmpty()) {
            // Created before the first setTabSelect so that opening on tab 6 can call load on it.
            eventLayer = new EventLayer(151, isLimitedOpen);
            addChild(eventLayer);
        }

        if (isLimitedOpen) {
            // 限定出荷
            setTabSelect(6);
            // selectedTab is kept equal to area1 id minus one, so the tab click handler recognises
            // the current tab.
            selectedTab = 5;
        } else {
            setTabSelect(1);
            selectedTab = 0;
        }

        // Added after all other children; SellSuccessBg receives the dialog.
        successBg = new SellSuccessBg(this);
        addChild(successBg);
    }

    /**
     * Makes area1_id the current tab and refills the cards. Any value other than 2 to 6, including
     * 1, takes the default branch, which selects tab 0. In every branch the selected tab gets
     * priority 6 and is the only tab in frontLayer. The event layer is hidden for all tabs and
     * loaded only for 6.
     */
    private void setTabSelect(int area1_id) {
        RootObject ro = (RootObject) getRootObject();
        backLayer.clearChild();
        frontLayer.clearChild();
        if (eventLayer != null) {
            eventLayer.isVisible = false;
        }

        switch (area1_id) {
            case 2:
                tabs[0].priority = 5;
                tabs[1].priority = 6;
                tabs[2].priority = 4;
                tabs[3].priority = 3;
                tabs[4].priority = 2;
                tabs[5].priority = 1;
                backLayer.addChild(tabs[5]);
                backLayer.addChild(tabs[4]);
                backLayer.addChild(tabs[3]);
                backLayer.addChild(tabs[2]);
                backLayer.addChild(tabs[0]);
                frontLayer.addChild(tabs[1]);
                break;
            case 3:
                tabs[0].priority = 2;
                tabs[1].priority = 4;
                tabs[2].priority = 6;
                tabs[3].priority = 3;
                tabs[4].priority = 2;
                tabs[5].priority = 1;
                backLayer.addChild(tabs[5]);
                backLayer.addChild(tabs[4]);
                backLayer.addChild(tabs[0]);
                backLayer.addChild(tabs[3]);
                backLayer.addChild(tabs[1]);
                frontLayer.addChild(tabs[2]);
                break;
            case 4:
                tabs[0].priority = 1;
                tabs[1].priority = 2;
                tabs[2].priority = 4;
                tabs[3].priority = 6;
                tabs[4].priority = 3;
                tabs[5].priority = 2;
                backLayer.addChild(tabs[5]);
                backLayer.addChild(tabs[0]);
                backLayer.addChild(tabs[4]);
                backLayer.addChild(tabs[1]);
                backLayer.addChild(tabs[2]);
                frontLayer.addChild(tabs[3]);
                break;
            case 5:
                tabs[0].priority = 1;
                tabs[1].priority = 2;
                tabs[2].priority = 3;
                tabs[3].priority = 4;
                tabs[4].priority = 6;
                tabs[5].priority = 5;
                backLayer.addChild(tabs[0]);
                backLayer.addChild(tabs[1]);
                backLayer.addChild(tabs[2]);
                backLayer.addChild(tabs[3]);
                backLayer.addChild(tabs[5]);
                frontLayer.addChild(tabs[4]);

                break;
            case 6:
                tabs[0].priority = 1;
                tabs[1].priority = 2;
                tabs[2].priority = 3;
                tabs[3].priority = 4;
                tabs[4].priority = 5;
                tabs[5].priority = 6;
                backLayer.addChild(tabs[0]);
                backLayer.addChild(tabs[1]);
                backLayer.addChild(tabs[2]);
                backLayer.addChild(tabs[3]);
                backLayer.addChild(tabs[4]);
                frontLayer.addChild(tabs[5]);
                if (eventLayer != null) {
                    eventLayer.load();
                }
                break;
            default:
                tabs[0].priority = 6;
                tabs[1].priority = 5;
                tabs[2].priority = 4;
                tabs[3].priority = 3;
                tabs[4].priority = 2;
                tabs[5].priority = 1;
                backLayer.addChild(tabs[5]);
                backLayer.addChild(tabs[4]);
                backLayer.addChild(tabs[3]);
                backLayer.addChild(tabs[2]);
                backLayer.addChild(tabs[1]);
                frontLayer.addChild(tabs[0]);
                break;
        }

        // All four cards are hidden first, and setArea shows only those that receive an area. A
        // tab with two areas therefore shows only target1 and target2.
        target1.isVisible = false;
        target2.isVisible = false;
        target3.isVisible = false;
        target4.isVisible = false;

        SellAreaOrder[] targets = new SellAreaOrder[4];
        targets[0] = target1;
        targets[1] = target2;
        targets[2] = target3;
        targets[3] = target4;

        int j = 0;
        // Areas are assigned in list order, so the first lands in target1 (index 0) and its book
        // pages 0 to 5.
        for (Area area : ro.dataHolders.areaHolder.findByArea1Id(area1_id)) {
            if (j > 5) {
                break;
            }
            SellAreaOrder sellAreaOrder = targets[j];
            sellAreaOrder.setArea(area);
            j++;
        }
    }

    /**
     * The dialog must be the direct child of a ModalLayer. Removing that layer from its own parent
     * takes the whole modal away.
     */
    public void closeDialog() {
        ModalLayer layer = (ModalLayer) this.getParentObject();
        layer.getParentObject().removeChild(layer);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        // Undoes the pause from onAttach, refreshes the status window text from userData, and
        // drops the game's reference to this dialog.
        ro.game.isFarmRunnable = true;
        ro.game.statusWindow.statusWindowText.refresh(ro.userData);
        ro.game.sellDialog = null;
    }

    /**
     * While the tutorial is on, returns 2 without closing; otherwise closes the dialog and returns
     * 1.
     */
    @Override
    public int onBack() {
        RootObject ro = (RootObject) getRootObject();
        if (ro.userData.isTutorialEnabled) {
            return 2;
        }
        closeDialog();
        return 1;
    }
}
