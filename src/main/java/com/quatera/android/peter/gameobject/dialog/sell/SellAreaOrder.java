/*
 * Draws one sell-order card of the sell dialog and fills it from an Area. onAttach builds the
 * fixed child tree once: area name, crop badge, book counter, daily-event image and text, three
 * character sprites with name labels, and a required-level label. setArea is called again each
 * time the card is reused for another area. It first hides every optional part, then turns back on
 * only what that area needs. The class is abstract, and SellDialog's anonymous subclasses add the
 * position and click handling.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.BatchSpriteObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.UserData;
import com.quatera.android.peter.model.data.Area;
import com.quatera.android.peter.model.data.Chara;

public abstract class SellAreaOrder extends SpriteButtonObject {
    /**
     * Area most recently passed to setArea; null until the first call.
     */
    public Area area;
    /**
     * Card slot 0 to 3 in the dialog; setArea uses it to choose which six book pages this card
     * counts, from index*6 to index*6+5.
     */
    final public int index;
    /**
     * The four values are the negated half width, negated half height, full width and full height
     * (236 and 125 are half of 472 and 250), each passed through dialogI, so the rectangle covers
     * the card's area around its position. It is built in onAttach and is null before attachment.
     */
    int[] touch_area;

    public SellAreaOrder(int index) {
        this.index = index;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        key = "PB_013.png";
        w = dialogI(472);
        h = dialogI(250);
        scaleX = scaleY = dialogF40(2f);
        touch_area = new int[]{dialogI(-236), dialogI(-125), dialogI(472), dialogI(250)};
        area2_name.color = 0xFF000000;
        area2_name.size = dialogF(27);
        area2_name.x = dialogI(-210);
        area2_name.y = dialogI(-110);
        addChild(area2_name);

        crop.key = "common_025.png";
        crop.x = dialogI(175);
        crop.y = dialogI(5);
        crop.scaleX = crop.scaleY = dialogF40(0.6f);
        addChild(crop);
        cropText.y = dialogI(20);
        cropText.size = dialogF(18);
        cropText.align = 1;
        cropText.color = 0xFF000000;
        crop.addChild(cropText);

        book.key = "common_060.png";
        book.x = dialogI(180);
        book.y = dialogI(-70);
        book.scaleX = book.scaleY = dialogF40(1.9f);
        addChild(book);
        bookText.x = dialogI(-5);
        bookText.y = dialogI(-15);
        bookText.size = dialogF(20);
        bookText.align = 1;
        bookText.color = 0xFF000000;
        book.addChild(bookText);

        batch.x = dialogI(0);
        batch.y = dialogI(0);
        addChild(batch);

        dailyImage.key = "common_075.png";
        dailyImage.scaleX = dailyImage.scaleY = dialogF(1.5f);
        dailyImage.x = dialogI(0);
        dailyImage.y = dialogI(0);
        addChild(dailyImage);

        dailyText.color = 0xFF000000;
        dailyText.size = dialogF(19);
        dailyText.x = dialogI(-200);
        dailyText.y = dialogI(65);
        dailyText.width = dialogI(400);
        addChild(dailyText);

        char1.x = dialogI(-100);
        char1.y = dialogI(40);
        char1.scaleX = char1.scaleY = dialogF(0.85f);
        char1.isVisible = false;
        // Character sprites go into the batch's sprite list rather than being added as children,
        // so hiding batch in setArea hides all three at once. Their name labels are direct
        // children and are hidden separately.
        batch.drawSprites.add(char1);
        char1_name.align = 1;
        char1_name.size = dialogF(16);
        // The label starts at the sprite's x; setArea later moves each sprite and its label
        // together.
        char1_name.x = char1.x;
        char1_name.y = dialogI(96);
        char1_name.color = 0xFF000000;
        addChild(char1_name);

        char2.x = dialogI(-100);
        char2.y = dialogI(40);
        char2.scaleX = char2.scaleY = dialogF(0.85f);
        char2.isVisible = false;
        batch.drawSprites.add(char2);
        char2_name.align = 1;
        char2_name.size = dialogF(16);
        char2_name.x = char2.x;
        char2_name.y = dialogI(96);
        char2_name.color = 0xFF000000;
        addChild(char2_name);

        char3.x = dialogI(-100);
        char3.y = dialogI(40);
        char3.scaleX = char3.scaleY = dialogF(0.85f);
        char3.isVisible = false;
        batch.drawSprites.add(char3);
        char3_name.align = 1;
        char3_name.size = dialogF(16);
        char3_name.x = char3.x;
        char3_name.y = dialogI(96);
        char3_name.color = 0xFF000000;
        addChild(char3_name);

        lvText1.color = 0xFF000000;
        lvText1.size = dialogF(30);
        lvText1.align = 1;
        addChild(lvText1);

        // lvText2 gets the same text as lvText1 in setArea, in white, and as a child of the black
        // lvText1 it is offset by -2,-2, so the level label shows as two layered copies.
        lvText2.color = 0xFFFFFFFF;
        lvText2.size = dialogF(30);
        lvText2.align = 1;
        lvText2.x = dialogI(-2);
        lvText2.y = dialogI(-2);
        lvText1.addChild(lvText2);
    }

    @Override
    public int getTouchPriority() {
        // Cards use 151, one above the 150 that SellDialog gives its close button; EventLayer is
        // constructed with the same 151.
        return 151;
    }

    @Override
    public void onSelectedChanged(boolean isSelected) {

    }

    @Override
    public int[] getTouchArea() {
        return touch_area;
    }

    TextObject area2_name = new TextObject();

    SpriteObject char1 = new SpriteObject();
    SpriteObject char2 = new SpriteObject();
    SpriteObject char3 = new SpriteObject();
    TextObject char1_name = new TextObject();
    TextObject char2_name = new TextObject();
    TextObject char3_name = new TextObject();

    TextObject lvText1 = new TextObject();
    TextObject lvText2 = new TextObject();

    SpriteObject crop = new SpriteObject();
    TextObject cropText = new TextObject();
    SpriteObject book = new SpriteObject();
    TextObject bookText = new TextObject();
    TextObject dailyText = new TextObject();
    SpriteObject dailyImage = new SpriteObject();

    BatchSpriteObject batch = new BatchSpriteObject();

    /**
     * Used only for area1_id 6, where setArea hands this card to it instead of filling the
     * character and book parts.
     */
    public DailyEventLogic daily = new DailyEventLogic();

    /**
     * Called by SellDialog.setTabSelect for each card that gets an area. Because the same card
     * serves every tab, all optional parts are first reset to hidden and the tint to 0xFF888888.
     * Setting isVisible to true undoes the hide that setTabSelect applies to all four cards.
     */
    public void setArea(Area area) {
        RootObject ro = (RootObject) getRootObject();
        this.area = area;
        isVisible = true;
        char1.isVisible = char1_name.isVisible = false;
        char2.isVisible = char2_name.isVisible = false;
        char3.isVisible = char3_name.isVisible = false;
        dailyText.isVisible = false;
        dailyImage.isVisible = false;
        this.color = 0xFF888888;
        this.lvText1.isVisible = false;

        crop.isVisible = false;
        book.isVisible = false;

        // The tint becomes 0xFFFFFFFF only when sell_flag > 0 and the player's level reaches
        // required_lv. Example: required_lv 10 with player lv 8 keeps 0xFF888888 and shows the
        // localized sh1text2 text with 10 as its argument.
        if (area.sell_flag > 0) {
            this.color = 0xFFFFFFFF;
            if (ro.userData.lv < area.required_lv) {
                this.color = 0xFF888888;
                lvText1.isVisible = true;
                lvText1.text = lvText2.text = ro.dataHolders.localizableStrings.getText("sh1text2", area.required_lv);
            }
        }

        // Area1 6 shows only the crop badge and passes the card to DailyEventLogic; hiding batch
        // hides all three character sprites.
        if (area.area1_id == 6) {
            crop.isVisible = true;
            daily.setDaylyEvent(ro, this);
            batch.isVisible = false;
        } else {
            batch.isVisible = true;
            crop.isVisible = true;
            book.isVisible = true;
            area2_name.text = area.getArea2Name(ro);
            cropText.text = Integer.toString(area.required_crop);

            // Area1 5 has no book counter.
            if (area.area1_id == 5) {
                book.isVisible = false;
                bookText.isVisible = false;
            } else {
                book.isVisible = true;
                bookText.isVisible = true;

                // This counts the true entries among this card's six pages. With index 1, pages 6
                // to 11 are read, and if pages 6, 7 and 9 are true the text becomes "3/6".
                // bi.pages must hold at least index*6+6 entries, or the read throws.
                UserData.BookInfo bi = ro.userData.books.get(area.area1_id);
                int num = 0;
                for (int i = 0; i < 6; i++) {
                    int page = i + index * 6;
                    Platform.debugLog("page:" + page + "=" + bi.pages[page]);
                    if (bi.pages[page] == true) {
                        num++;
                    }
                }
                bookText.text = num + "/6";
            }

            // Each later character block moves the ones before it, so the final layout depends on
            // how many ids are set. One character goes to -25, two go to -125 and 30, and three go
            // to -150, -25 and 100.
            if (area.character1_id > 0) {
                Chara chara = ro.dataHolders.charaHolder.findById(area.character1_id);
                char1.key = chara.body_image;
                char1.isVisible = char1_name.isVisible = true;
                // Characters for which isLiving is false get the 0xFF000000 tint. Living ones are
                // reset to 0xFFFFFFFF because the sprite may keep the tint from a previous area.
                if (!ro.userData.isLiving(chara)) {
                    char1.color = 0xFF000000;
                } else {
                    char1.color = 0xFFFFFFFF;
                }
                char1_name.text = chara.getName(ro);
                Texture tex = ro.textureManager.findTexture(char1.key);
                char1.x = char1_name.x = dialogI(-25);
                // The scale is 1.18, or 0.78 when the texture's sp_h is over 100, and it replaces
                // the 0.85 set in onAttach. The y subtracts half the scaled height from 80 before
                // dialogI: sp_h 80 gives 80 - 40*1.18 = 32.8, and sp_h 120 gives 80 - 60*0.78 =
                // 33.2.
                float size = 1.18f;
                if (tex.sp_h > 100) {
                    size = 0.78f;
                } else if (tex.sp_h > 100) {
                    size = 0.88f;
                }
                char1.scaleX = char1.scaleY = size;
                char1.y = dialogI(80 - ((tex.sp_h / 2) * char1.scaleY));
            }

            if (area.character2_id > 0) {
                Chara chara = ro.dataHolders.charaHolder.findById(area.character2_id);
                char2.key = chara.body_image;
                char2.isVisible = char2_name.isVisible = true;
                if (!ro.userData.isLiving(chara)) {
                    char2.color = 0xFF000000;
                } else {
                    char2.color = 0xFFFFFFFF;
                }
                char2_name.text = chara.getName(ro);
                Texture tex = ro.textureManager.findTexture(char2.key);
                // A second character shifts char1 left to make room.
                char1.x = char1_name.x = dialogI(-125);
                char2.x = char2_name.x = dialogI(30);
                float size = 1.18f;
                if (tex.sp_h > 100) {
                    size = 0.78f;
                } else if (tex.sp_h > 100) {
                    size = 0.88f;
                }
                char2.scaleX = char2.scaleY = size;
                char2.y = dialogI(80 - ((tex.sp_h / 2) * char2.scaleY));
            }

            if (area.character3_id > 0) {
                Chara chara = ro.dataHolders.charaHolder.findById(area.character3_id);
                char3.key = chara.body_image;
                char3.isVisible = char3_name.isVisible = true;
                if (!ro.userData.isLiving(chara)) {
                    char3.color = 0xFF000000;
                } else {
                    char3.color = 0xFFFFFFFF;
                }
                char3_name.text = chara.getName(ro);
                Texture tex = ro.textureManager.findTexture(char3.key);
                // A third character spreads all three across the card.
                char1.x = char1_name.x = dialogI(-150);
                char2.x = char2_name.x = dialogI(-25);
                char3.x = char3_name.x = dialogI(100);
                float size = 1.18f;
                if (tex.sp_h > 100) {
                    size = 0.78f;
                } else if (tex.sp_h > 100) {
                    size = 0.88f;
                }
                char3.scaleX = char3.scaleY = size;
                char3.y = dialogI(80 - ((tex.sp_h / 2) * char3.scaleY));
            }
        }
    }
}
