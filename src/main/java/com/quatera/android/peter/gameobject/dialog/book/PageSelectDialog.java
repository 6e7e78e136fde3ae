/*
 * Shows the 24 pages of one book as a grid of thumbnails, 6 across and 4 down, grey for pages the
 * player lacks and full colour for owned ones. Each thumbnail captures its owned state from user
 * data when the grid is built. Clicking a locked page shows a message. Clicking an owned page
 * opens BookReadDialog inside a ModalLayer at priority 150, passing the book, the page and the
 * language chosen on the shelf. Closing removes the wrapping layer and frees the background and
 * first-thumbnail textures.
 */
package com.quatera.android.peter.gameobject.dialog.book;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.UserData;

public class PageSelectDialog extends SpriteObject implements DialogBack {
    private final boolean isEnglish;
    /**
     * 0-based book position; user data keys and file names use bookIndex + 1.
     */
    private final int bookIndex;

    public PageSelectDialog(RootObject ro, boolean isEnglish, int bookIndex) {
        this.isEnglish = isEnglish;
        this.bookIndex = bookIndex;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        final RootObject ro = (RootObject) getRootObject();

        key = "PictBookBack_003.png";
        scaleX = dialogF(2f / ro.DIALOG_SCALE);
        scaleY = dialogF(2);
        w = dialogI(1136);
        h = dialogI(640);

        x = 480;
        y = ro.game_height / 2;

        {
            //閉じるボタン
            CloseButton close = new CloseButton(true);
            close.x = dialogI(440);
            close.y = dialogI(-280);
            // 121 puts this dialog's controls above the 120 of the ModalLayer that
            // BookSelectDialog wraps it in.
            close.touchPriority = 121;
            close.click = new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                }
            };
            addChild(close);
        }

        {
            int page_x = 0;
            int page_y = 0;
            // Each page's owned flag is copied into a final local below. A page gained while this
            // grid is open keeps its grey tint and locked click until the dialog is built again.
            final UserData.BookInfo bookInfo = ro.userData.books.get(bookIndex + 1);
            for (int i = 0; i < 24; i++) {
                final int pageIndex = i;
                final int px = page_x;
                final int py = page_y;
                // Both numbers in the file name are 1-based; book index 2 with i = 4 gives
                // pics3_5.png.
                final String page_name = String.format("pics%d_%d.png", bookIndex + 1, i + 1);
                final boolean isEnabled = bookInfo.pages[i];
                SpriteButtonObject page = new SpriteButtonObject() {
                    int[] area;

                    @Override
                    public void onAttach() {
                        super.onAttach();
                        key = page_name;
                        this.scaleX = this.scaleY = dialogF(2);
                        // Cells step 130 across and 100 down from (−325, −150). For page i = 7, px
                        // = 1 and py = 1, giving x = −195 and y = −50 before dialogI.
                        this.x = dialogI(px * 65 * 2 - 325);
                        this.y = dialogI(py * 50 * 2 - 150);
                        this.w = dialogI(120);
                        this.h = dialogI(80);
                        if (!isEnabled) {
                            this.color = 0xFFA0A0A0;
                        }
                        area = new int[]{
                                -w / 2, -h / 2, w, h
                        };
                    }

                    @Override
                    public int getTouchPriority() {
                        return 121;
                    }

                    @Override
                    public void onSelectedChanged(boolean selected) {
                        if (selected) {
                            this.scaleX = this.scaleY = dialogF(2.3f);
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
                        if (!isEnabled) {
                            String title = ro.dataHolders.localizableStrings.getText("n83title", "");
                            String text = ro.dataHolders.localizableStrings.getText("n83content", "");
                            MessageDialog dialog = new MessageDialog(title, text) {
                                @Override
                                public void onOk() {
                                }
                            };
                            dialog.show(ro);
                        } else {
                            Platform.debugLogF("english=%b,select-page=(%d,%d)", isEnglish, px, py);
                            // pageIndex is the 0-based loop index, and isEnglish is passed through
                            // unchanged from the shelf.
                            BookReadDialog dialog = new BookReadDialog(bookIndex, pageIndex, isEnglish);
                            ModalLayer layer = new ModalLayer(150, dialog) {
                                @Override
                                public void onDetach() {
                                    super.onDetach();
                                }
                            };
                            ro.game.dialogLayer.addChild(layer);
                        }
                    }
                };
                addChild(page);
                // Advances the column and wraps after six, so pages 0–5 fill row 0 and pages 18–23
                // fill row 3.
                page_x++;
                if (page_x >= 6) {
                    page_y++;
                    page_x = 0;
                }
            }
        }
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
        ro.textureManager.findTexture(key).texFile.freeMemory();
        // Besides the background, only the book's first thumbnail texture is freed here.
        ro.textureManager.findTexture(String.format("pics%d_1.png", bookIndex + 1)).texFile.freeMemory();
    }
}
