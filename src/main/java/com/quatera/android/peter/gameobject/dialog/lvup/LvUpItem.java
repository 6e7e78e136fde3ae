/*
 * Draws one reward tile in the level-up list, and the constructor that is used decides its kind.
 * With no MarketSd and no Basket the tile is a jewel reward, with a Basket it is a basket, and
 * with a MarketSd it is a market item; MarketSd id 0 is the field-unlock entry. onAttach picks the
 * icon, caps its scale, and adds the price, name and detail labels that fit the kind. run animates
 * the icon for items with sd_type 4. The touch area is a 280-wide square, and clicks do nothing.
 */
package com.quatera.android.peter.gameobject.dialog.lvup;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.model.AnimationDecoManager;
import com.quatera.android.peter.model.data.Basket;
import com.quatera.android.peter.model.data.MarketSd;
import com.quatera.android.peter.model.data.XpLv;
import com.quatera.android.peter.util.TextFormatter;

public class LvUpItem extends DrawObject implements ButtonInterface {
    private final float size;
    private final XpLv xplv;
    private final Basket basket;
    private int[] area;
    public final MarketSd msd;

    SpriteObject icon = new SpriteObject();
    private float time = 0.0f;
    private int index = 0;

    public LvUpItem(RootObject ro, XpLv xplv, float size) {
        this.xplv = xplv;
        // NULLはCandy です。
        this.msd = null;
        this.size = size;
        this.basket = null;
    }

    public LvUpItem(RootObject ro, XpLv xplv, Basket basket, float size) {
        this.xplv = xplv;
        this.msd = null;
        this.basket = basket;
        this.size = size;
    }

    public LvUpItem(RootObject ro, XpLv xplv, MarketSd msd, float size) {
        super();
        this.xplv = xplv;
        this.msd = msd;
        this.size = size;
        this.basket = null;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();

        // The jewel and basket icons go through scale40, while market item icons use the size they
        // were given unchanged.
        float aSize = size;
        if (msd == null && basket == null) {
            icon.key = "common_024.png";
            aSize = scale40(size);
        } else if (basket != null) {
            icon.key = "common_033.png";
            aSize = scale40(size);
        } else {
            icon.key = msd.getDefaultImageKey();
        }

        int tex_w = ro.textureManager.findTexture(icon.key).w;
        int tex_h = ro.textureManager.findTexture(icon.key).h;
        // Caps the scale so that the longer side of the texture is at most 200 before dialog
        // scaling. For example, a 256x128 texture at 1.25 would be 320 wide, so the scale becomes
        // 200/256 = 0.78125.
        if (tex_w > tex_h) {
            // 幅の方が長い
            if ((tex_w) * aSize > 200f) {
                aSize = 200f / tex_w;
            }
        } else {
            if ((tex_h) * aSize > 200f) {
                aSize = 200f / tex_h;
            }
        }
        icon.scaleX = icon.scaleY = dialogF(aSize);
        icon.y = 0;
        // The field-unlock entry (id 0) has its icon raised by 15.
        if (msd != null && msd.id == 0) {
            icon.y = dialogI(-15);
        }
        addChild(icon);
        // Price row: a basket always shows its cost, while a market item with id above 0 shows its
        // jewel price if that is positive and its cost otherwise.
        if (basket != null) {
            // アイテム
            SpriteObject so = new SpriteObject();
            so.key = "common_022.png";
            so.scaleX = dialogF40(1.25f);
            so.scaleY = dialogF40(1.25f);
            so.x = dialogI(-90f);
            so.y = dialogI(80f);
            final int num = basket.cost;
            addChild(so);

            TextObject to = new TextObject();
            to.text = Integer.toString(num);
            to.color = 0xFF000000;
            to.size = dialogF(26f);
            to.x = dialogI(-65f);
            to.y = dialogI(65f);
            addChild(to);
        } else if (msd != null && msd.id > 0) {
            // アイテム
            SpriteObject so = new SpriteObject();
            so.y = dialogI(80f);
            final int num;
            if (msd.jewel > 0) {
                so.scaleX = dialogF40(1.0f);
                so.scaleY = dialogF40(1.0f);
                so.x = dialogI(-90f);
                so.key = "common_024.png";
                num = msd.jewel;
            } else {
                so.key = "common_022.png";
                so.x = dialogI(-90f);
                so.scaleX = dialogF40(1.25f);
                so.scaleY = dialogF40(1.25f);
                num = msd.cost;
            }
            addChild(so);

            TextObject to = new TextObject();
            to.text = Integer.toString(num);
            to.color = 0xFF000000;
            to.size = dialogF(26f);
            to.x = dialogI(-65f);
            to.y = dialogI(65f);
            addChild(to);
        }

        // Only basket and real market item tiles get a name label; the jewel and field-unlock
        // tiles have none.
        if (basket != null) {
            TextObject to = new TextObject();
            to.text = basket.getName(ro);
            to.color = 0xFF000000;
            to.size = dialogF(26f);
            to.y = dialogI(-110f);
            to.align = 1;
            to.width = dialogI(280f);
            addChild(to);
        } else if (msd != null && msd.id > 0) {
            // アイテム
            TextObject to = new TextObject();
            to.text = msd.getName(ro);
            to.color = 0xFF000000;
            to.size = dialogF(26f);
            to.y = dialogI(-110f);
            to.align = 1;
            to.width = dialogI(280f);
            addChild(to);
        }

        // Detail label: a basket shows its crop_limit and a jewel tile shows "+" with the jewel
        // reward. A market item with sd_type above 0 and positive seconds shows a duration, and
        // one with sd_type 0 shows the number of fields unlocked. Any other item gets no detail
        // label.
        if (basket != null) {
            SpriteObject so = new SpriteObject();
            so.key = "common_025.png";
            so.scaleX = dialogF40(0.5f);
            so.scaleY = dialogF40(0.5f);
            so.x = dialogI(40f);
            so.y = dialogI(80f);
            addChild(so);

            TextObject to = new TextObject();
            to.text = Integer.toString(basket.crop_limit);
            to.color = 0xFF000000;
            to.size = dialogF(26f);
            to.x = dialogI(60f);
            to.y = dialogI(65f);
            addChild(to);
        } else {
            if (msd == null) {
                TextObject to = new TextObject();
                to.text = "+" + xplv.jewel;
                to.color = 0xFF000000;
                to.size = dialogF(26f);
                to.x = dialogI(20f);
                to.y = dialogI(65f);
                addChild(to);
            } else if (msd.sd_type > 0 && msd.seconds > 0) {
                TextObject to = new TextObject();
                to.text = TextFormatter.getTimeLeftText(ro, msd.seconds, true);
                to.color = 0xFF000000;
                to.size = dialogF(26f);
                to.x = dialogI(20f);
                to.y = dialogI(65f);
                addChild(to);
            } else if (msd.sd_type == 0) {
                TextObject to = new TextObject();
                to.text = "+" + xplv.unlock_num_hatake;
                to.color = 0xFF000000;
                to.size = dialogF(26f);
                to.x = dialogI(20f);
                to.y = dialogI(65f);
                addChild(to);
            }
        }
        // The area is {x, y, width, height}, spanning -140..140 horizontally and -120..160
        // vertically before dialog scaling.
        area = new int[]{dialogI(-140f), dialogI(-120f), dialogI(280f), dialogI(280f)};
    }

    @Override
    public void run() {
        super.run();
        // Jewel and basket tiles are never animated.
        if (msd == null) return;
        RootObject ro = (RootObject) getRootObject();
        if (msd.sd_type == 4) {
            // Each call shows the current frame and adds 0.04 to time. When time reaches the
            // deco's speed, the leftover is kept and the frame index moves on, wrapping to 0 after
            // the last key. For example, a speed of 0.2 moves to the next frame about every 5
            // calls.
            AnimationDecoManager.AnimationDecoInfo deco = ro.animationDecoManager.animationDecos.get(msd.thmb_file);
            icon.key = deco.keys[index];
            time += 0.04f;
            if (time >= deco.speed) {
                time -= deco.speed;
                index++;
                if (index >= deco.keys.length) {
                    index = 0;
                }
            }
        }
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
    }
}
