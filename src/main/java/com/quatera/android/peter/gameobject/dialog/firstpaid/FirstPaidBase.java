/*
 * Builds the shared body of the first-paid dialogs when it is attached: a scaled background, a
 * title band with its title, a localized message, and the name, image and description of market
 * entry 332. It has no buttons of its own. The dialogs that embed it add their own controls, and
 * one of them attaches a button directly to this object, so that button is placed in this object's
 * coordinate space.
 */
package com.quatera.android.peter.gameobject.dialog.firstpaid;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.model.data.MarketSd;

public class FirstPaidBase extends SpriteObject {

    @Override
    public void onAttach() {
        super.onAttach();
        // The root must be a RootObject, because every string and the market entry are read from
        // its dataHolders.
        RootObject ro = (RootObject) getRootObject();

        //背景
        this.key = "common_030.png";
        this.scaleX = dialogF40(2.8f);
        this.scaleY = dialogF40(2.4f);

        //タイトル帯
        SpriteObject titleBand = new SpriteObject();
        titleBand.key = "common_069.png";
        titleBand.scaleX = dialogF40(2.0f);
        titleBand.scaleY = dialogF40(2.0f);
        titleBand.y = dialogI(-180);
        addChild(titleBand);

        {
            TextObject title = new TextObject();
            title.color = 0xff000000;
            title.x = dialogI(40);
            title.y = dialogI(-40);
            title.width = dialogI(400);
            title.size = dialogF(32);
            title.text = ro.dataHolders.localizableStrings.getText("n147title", "");
            title.align = 1;
            // The title is a child of the band, so its offsets are measured from the band's
            // position rather than from this sprite.
            titleBand.addChild(title);
        }

        {
            // Each label sits in its own braced block so the local name text1 can be reused for
            // every label.
            TextObject text1 = new TextObject();
            text1.color=0xff000000;
            text1.x=dialogI(-80);
            text1.y=dialogI(-90);
            text1.width=dialogI(400);
            text1.size=dialogF(32);
            text1.text = ro.dataHolders.localizableStrings.getText("n147content", "");
            text1.align=0;
            addChild(text1);
        }


        // The entry must exist; a null result would make the getName call below throw a
        // NullPointerException.
        MarketSd msd = ro.dataHolders.marketSdHolder.findById(332);

        {
            TextObject text1 = new TextObject();
            text1.color=0xff000000;
            text1.x=dialogI(-210);
            text1.y=dialogI(-110);
            text1.width=dialogI(400);
            text1.size=dialogF(22);
            text1.text = msd.getName(ro);
            text1.align=1;
            addChild(text1);
        }

        {
            // Name, image and description all use x dialogI(-210) and stack downward, forming one
            // column for the item.
            SpriteObject deco = new SpriteObject();
            deco.x=dialogI(-210);
            deco.y=dialogI(20);
            deco.key=msd.getDefaultImageKey();
            deco.scaleX = deco.scaleY = dialogF(1.2f);
            addChild(deco);
        }

        {
            TextObject text1 = new TextObject();
            text1.color=0xff000000;
            text1.x=dialogI(-210);
            text1.y=dialogI(120);
            text1.width=dialogI(230);
            text1.size=dialogF(20);
            text1.text = msd.getDesc(ro);
            text1.align=1;
            addChild(text1);
        }
    }
}
