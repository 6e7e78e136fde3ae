/*
 * Shows one page inside its parent layer: onAttach sets the backdrop, adds a close button, the
 * page picture chosen by book and page number, and the page text taken from the book's entries in
 * BookHolder. Closing, by the button or by back, removes the parent layer from its own parent.
 */
package com.quatera.android.peter.gameobject.dialog.book;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.model.DialogBack;
import com.quatera.android.peter.model.data.Book;

import java.util.ArrayList;

/**
 * One page of a picture book: its picture and its text from BookHolder, in English or Japanese.
 * PageSelectDialog opens it on a 150 layer, so its controls listen at 151.
 */
public class BookReadDialog extends SpriteObject implements DialogBack {
    private final int bookIndex;
    private final int pageIndex;
    private final boolean isEnglish;

    public BookReadDialog(int bookIndex, int pageIndex, boolean isEnglish) {
        // Both 0-based, as in PageSelectDialog.
        this.bookIndex = bookIndex;
        this.pageIndex = pageIndex;
        this.isEnglish = isEnglish;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();

        key = "PictBookBack_001.png";
        scaleX = dialogF(2f / ro.DIALOG_SCALE);
        scaleY = dialogF(2);
        w = dialogI(1136);
        h = dialogI(640);
        x = 480;
        // x is fixed at 480, the same centre line EventResultDialog uses; only y follows
        // game_height.
        y = ro.game_height / 2;

        CloseButton close = new CloseButton(true);
        close.x = dialogI(440);
        close.y = dialogI(-280);
        close.touchPriority = 151;
        close.click = new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        };
        addChild(close);

        SpriteObject picture = new SpriteObject();
        // File names count from 1, so bookIndex 0 and pageIndex 2 load "pics1_3.png".
        picture.key = String.format("pics%d_%d.png", bookIndex + 1, pageIndex + 1);
        picture.scaleX = picture.scaleY = dialogF(4);
        picture.y = dialogI(-90);
        addChild(picture);

        // Entries are sorted by id, so the n-th entry is the n-th page.
        ArrayList<Book> pages = ro.dataHolders.bookHolder.findByBookIndex(bookIndex);
        TextObject text = new TextObject();
        text.color = 0xFF000000;
        text.size = dialogF(22);
        text.width = dialogI(800);
        text.x = dialogI(-400);
        text.y = dialogI(120);
        // A page index past the book's entries shows no text rather than failing; the picture is
        // still requested.
        if (pageIndex < pages.size()) {
            Book page = pages.get(pageIndex);
            text.text = isEnglish ? page.description_en : page.description_ja;
        } else {
            text.text = "";
        }
        addChild(text);
    }

    private void closeDialog() {
        // Removes the parent, not just this object, so the layer and everything on it go together;
        // the parent is not cast, so any kind of layer works here.
        DrawObject parent = getParentObject();
        parent.getParentObject().removeChild(parent);
    }

    @Override
    public int onBack() {
        closeDialog();
        return 1;
    }
}
