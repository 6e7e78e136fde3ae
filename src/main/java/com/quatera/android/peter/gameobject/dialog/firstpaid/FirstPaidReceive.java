/*
 * Message dialog that, once attached, grants one of market entry 332, marks the first-paid reward
 * as received and saves immediately with saveImpl.
 */
package com.quatera.android.peter.gameobject.dialog.firstpaid;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.model.data.MarketSd;

public class FirstPaidReceive extends MessageDialog {

    public FirstPaidReceive(RootObject ro) {
        // Title and text come from static helpers that take the root as a parameter, because the
        // super call must come first and the dialog has no parent at that point.
        super(getTitle(ro), getText(ro));
    }

    @Override
    public void onAttach() {
        super.onAttach();
        RootObject ro = (RootObject) getRootObject();
        // The grant runs on every attach, not on OK; onOk is empty, so the reward is already
        // stored when the message appears.
        ro.userData.addWareHouse(332, 1);
        ro.userData.firstPaidReceive = true;
        ro.dataHolders.saveDataManager.saveImpl(ro.userData);
    }

    @Override
    public void onOk() {
    }

    private static String getTitle(RootObject ro) {
        return ro.dataHolders.localizableStrings.getText("n121title", "");
    }

    private static String getText(RootObject ro) {
        MarketSd msd = ro.dataHolders.marketSdHolder.findById(332);
        String deco = msd.getName(ro);
        // The two strings are joined with a backslash followed by n, as two characters, not with a
        // newline character.
        return ro.dataHolders.localizableStrings.getText("n121content", deco) + "\\n" +
                ro.dataHolders.localizableStrings.getText("roulette_text29", "");
    }
}
