/*
 * Stacks one FlyingRow per entry from findByFlyingDeco and sets its own width and height so the
 * enclosing scroll area knows the full extent.
 */
package com.quatera.android.peter.gameobject.dialog.flying;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.gameobject.dialog.shop.ShopDialog;
import com.quatera.android.peter.model.data.MarketSd;

import java.util.ArrayList;

public class FlyingDecoList extends DrawObject {

    private final ShopDialog parentDialog;

    public FlyingDecoList(final ShopDialog parentDialog) {
        super();
        this.parentDialog = parentDialog;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();

        ArrayList<MarketSd> items = ro.dataHolders.marketSdHolder.findByFlyingDeco();
        int wh = 0;
        for (int i = 0; i < items.size(); i++) {
            FlyingRow flyingRow = new FlyingRow(parentDialog, items.get(i));
            flyingRow.x = dialogI(460);
            // Rows are 80 apart with a 35 offset, and the sum is scaled as one value. Three
            // entries give rows at dialogI(35), dialogI(115) and dialogI(195) and a height of
            // dialogI(240); no entries give height dialogI(0).
            flyingRow.y = dialogI(wh + 35);
            addChild(flyingRow);
            wh += 80;
        }

        this.w = dialogI(920);
        this.h = dialogI(wh);
    }
}
