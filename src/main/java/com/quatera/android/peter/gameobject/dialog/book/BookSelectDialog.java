/*
 * Presents a shelf of four picture books, each labelled with its collected page count out of 24,
 * and lets the player buy a book or open one. onAttach builds the title, close button, optional
 * language toggle and credit button, then for each book a buy button, a count label and a
 * clickable cover. It ends with refresh, which fills the labels and tints the covers from user
 * data. Buying goes through a confirmation dialog, and refresh runs again after a purchase or when
 * the candy-shortage dialog detaches. Clicking a cover opens PageSelectDialog with the current
 * language choice.
 */
package com.quatera.android.peter.gameobject.dialog.book;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.CommonButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.common.ShortCandyDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.util.LocalizableStrings;

import java.util.Locale;

public class BookSelectDialog extends SpriteObject implements DialogBack {
    CommonButton langButton;
    /**
     * Index 0 is English and index 1 is the Japanese display name; langIndex picks between them,
     * and 0 means pages open in English.
     */
    String[] langText = new String[]{"English", Locale.JAPANESE.getDisplayName()};
    int langIndex = 0;
    /**
     * onAttach's loop fills both arrays and refresh reads them, so refresh must not run before
     * that loop finishes.
     */
    TextObject[] countText = new TextObject[4];
    SpriteButtonObject[] icons = new SpriteButtonObject[4];
    /**
     * Candy price of one book, shown on every buy button and compared with ro.userData.candy
     * before buying.
     */
    static final int BUY_COST = 10;
    static final String creditText = "クレジット";

    @Override
    public void onAttach() {
        super.onAttach();

        final RootObject ro = (RootObject) getRootObject();

        key = "bookstand.png";
        scaleX = dialogF(2f / ro.DIALOG_SCALE);
        scaleY = dialogF(2);
        w = dialogI(1136);
        h = dialogI(640);

        x = 480;
        y = ro.game_height / 2;

        TextObject titleText = new TextObject();
        titleText.align = 1;
        titleText.color = 0xFF000000;
        titleText.size = dialogF(48);
        titleText.x = 0;
        titleText.y = dialogI(-300);
        titleText.text = ro.dataHolders.localizableStrings.getText("Pic1text1", "");
        addChild(titleText);

        {
            //閉じるボタン
            CloseButton close = new CloseButton(true);
            close.x = dialogI(440);
            close.y = dialogI(-280);
            close.touchPriority = 101;
            close.click = new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                }
            };
            addChild(close);
        }

        // The language toggle and credit button exist only when the game language is Japanese;
        // otherwise langIndex stays 0 and every book opens in English.
        if(ro.game.lang == LocalizableStrings.Lang.JA) {
            langIndex = 1;
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // Flips between the two entries and relabels the button to match.
                    langIndex = (langIndex == 0) ? 1 : 0;
                    langButton.setText(langText[langIndex]);
                    ro.soundManager.playSE("menuClose_Open.wav");
                }
            };
            langButton = new CommonButton(101, langText[langIndex], action, true);
            langButton.x = dialogI(-340);
            langButton.y = dialogI(-270);
            langButton.scaleX = dialogF(1f);
            langButton.scaleY = dialogF(1f);
            addChild(langButton);

            Runnable creditAction = new Runnable() {
                @Override
                public void run() {
                    BookCreditDialog dialog = new BookCreditDialog();
                    ModalLayer layer = new ModalLayer(120, dialog) {
                        @Override
                        public void onDetach() {
                            super.onDetach();
                        }
                    };
                    ro.game.dialogLayer.addChild(layer);
                    ro.soundManager.playSE("menuClose_Open.wav");
                }
            };
            CommonButton creditButton = new CommonButton(101, creditText, creditAction, true);
            creditButton.x = dialogI(270);
            creditButton.y = dialogI(-270);
            creditButton.scaleX = dialogF(1f);
            creditButton.scaleY = dialogF(1f);
            addChild(creditButton);
        }

        for (int i = 0; i < 4; i++) {
            // User data books use keys 1 to 4, one above the loop index i that places the widgets.
            final UserData.BookInfo bookInfo = ro.userData.books.get(i + 1);
            final String bookName = "stand_book" + (i + 1) + ".png";
            final int index = i;
            final int pageCount = pageCount(bookInfo.pages);
            // A buy button is added only for books with fewer than 24 pages when the dialog
            // attaches.
            if (pageCount < 24) {
                BuyButton button = new BuyButton(i);
                // Covers and labels sit at i·240 − 360, that is −360, −120, 120 and 360 before
                // dialogI, and the buy button sits 20 further left.
                button.x = dialogI(i * 240 - 240 - 140);
                button.y = dialogI(-170);
                addChild(button);
            }
            countText[i] = new TextObject();
            countText[i].x = dialogI(i * 240 - 240 - 120);
            countText[i].y = dialogI(-140);
            countText[i].align = 1;
            countText[i].color = 0xFFFFFFFF;
            countText[i].size = dialogF(48);
            addChild(countText[i]);

            SpriteButtonObject book = new SpriteButtonObject() {
                int[] area;

                @Override
                public void onAttach() {
                    super.onAttach();
                    key = bookName;
                    x = dialogI(index * 240 - 240 - 120);
                    y = dialogI(60);
                    this.scaleX = this.scaleY = dialogF(2);
                    this.w = dialogI(230);
                    this.h = dialogI(300);

                    // The touch area is centred on the sprite as {−w/2, −h/2, w, h}, with w and h
                    // already passed through dialogI.
                    area = new int[]{
                            -w / 2, -h / 2, w, h
                    };
                }

                @Override
                public int getTouchPriority() {
                    return 101;
                }

                @Override
                public void onSelectedChanged(boolean selected) {
                    if (selected) {
                        // Enlarges the cover while it is selected and restores the base scale when
                        // it is not.
                        this.scaleX = this.scaleY = dialogF(2.35f);
                    } else {
                        this.scaleX = this.scaleY = dialogF(2);
                    }
                }

                @Override
                public int[] getTouchArea() {
                    return area;
                }

                @Override
                public void onClick() {
                    // langIndex is read at click time, so a toggle made after the shelf opened
                    // still applies; index is 0-based.
                    PageSelectDialog dialog = new PageSelectDialog(ro, langIndex == 0, index);
                    ModalLayer layer = new ModalLayer(120, dialog) {
                        @Override
                        public void onDetach() {
                            super.onDetach();
                        }
                    };
                    ro.game.dialogLayer.addChild(layer);
                    ro.soundManager.playSE("menuClose_Open.wav");
                }
            };
            addChild(book);
            icons[i] = book;
        }
        refresh();
    }

    /**
     * Counts the true entries; an empty or all-false array gives 0.
     */
    private int pageCount(boolean[] pages) {
        int result = 0;
        for (boolean p : pages) {
            if (p) {
                result++;
            }
        }
        return result;
    }

    private void closeDialog() {
        DrawObject parent = getParentObject();
        parent.getParentObject().removeChild(parent);
    }

    @Override
    public int onBack() {
        closeDialog();
        return 1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RootObject ro = (RootObject) getRootObject();
        // Frees the memory of the shelf background texture once the dialog leaves the tree.
        ro.textureManager.findTexture(key).texFile.freeMemory();
    }

    private void refresh() {
        RootObject ro = (RootObject) getRootObject();
        for (int i = 0; i < 4; i++) {
            final UserData.BookInfo bookInfo = ro.userData.books.get(i + 1);
            int pageCount = pageCount(bookInfo.pages);
            countText[i].text = pageCount + "/24";
            // Books with zero pages are greyed out; one collected page is enough to restore full
            // colour.
            if (pageCount == 0) {
                icons[i].color = 0xFFA0A0A0;
            } else {
                icons[i].color = 0xFFFFFFFF;
            }
        }
        // Also redraws the status window text from user data, so changes from a purchase show
        // there too.
        ro.game.statusWindow.statusWindowText.refresh(ro.userData);
    }

    /**
     * Purchase button for one book; bookIndex is the 0-based shelf position and is passed
     * unchanged to buyBook.
     */
    public class BuyButton extends SpriteButtonObject {
        private int[] area;
        private final int bookIndex;

        public BuyButton(int bookIndex) {
            this.bookIndex = bookIndex;
        }

        @Override
        public void onAttach() {
            super.onAttach();
            RootObject ro = (RootObject) getRootObject();

            this.key = "UI_92.png";
            this.scaleX = dialogF(0.75f);
            this.scaleY = dialogF(1);
            Texture tex = ro.textureManager.findTexture(key);
            // w and h come from the texture's sprite size times scale. The touch area below is a
            // fixed rectangle from −90 to 140 across and −40 to 40 down, in dialog units.
            this.w = (int) (tex.sp_w * scaleX);
            this.h = (int) (tex.sp_h * scaleY);

            area = new int[]{
                    dialogI(-90), dialogI(-40), dialogI(230), dialogI(80)
            };

            {
                TextObject text = new TextObject();
                text.color = 0xFF000000;
                text.size = dialogF(18);
                text.align = 1;
                text.text = BUY_COST + "";
                text.x = dialogI(-25);
                text.y = dialogI(-15);
                addChild(text);
            }

            {
                TextObject text = new TextObject();
                text.color = 0xFF000000;
                text.size = dialogF(22);
                text.align = 1;
                text.text = ro.dataHolders.localizableStrings.getText("button16_PURCHASE", "");
                text.x = dialogI(50);
                text.y = dialogI(-15);
                addChild(text);
            }
        }

        @Override
        public int getTouchPriority() {
            return 101;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
        }

        @Override
        public int[] getTouchArea() {
            return area;
        }

        @Override
        public void onClick() {
            final RootObject ro = (RootObject) getRootObject();
            SelectDialog select = new SelectDialog("n69title", "n69content") {
                @Override
                public void onOk() {
                    // With fewer than BUY_COST candies, for example 9 against 10, the shortage
                    // dialog opens instead. refresh runs when that dialog detaches, so the shelf
                    // redraws from current data.
                    if (ro.userData.candy < BUY_COST) {
                        ShortCandyDialog dialog = new ShortCandyDialog(ro) {
                            @Override
                            public void onJewelDialogDetach() {
                                Platform.debugLog("book select refresh");
                                BookSelectDialog.this.refresh();
                            }
                        };
                        dialog.show(ro);
                    } else {
                        // refresh follows buyBook so counts and tints reflect the purchase. The
                        // button is then hidden, so this dialog offers no second purchase of the
                        // same book.
                        ro.userData.buyBook(ro, BuyButton.this.bookIndex);
                        BookSelectDialog.this.refresh();
                        BuyButton.this.isVisible = false;
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            select.show(ro);
        }
    }
}
