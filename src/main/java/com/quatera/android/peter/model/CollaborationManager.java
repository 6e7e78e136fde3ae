/*
 * Queues a collaboration dialog for another app's package. check returns early while the tutorial
 * is enabled, when the package is already in the user's collaboration set, or when the package
 * isn't installed. Otherwise it looks up the deco by id and the localized text by key, then queues
 * the dialog.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.dialog.collaboration.CollaborationDialog;
import com.quatera.android.peter.model.data.MarketSd;

public class CollaborationManager {

    private final RootObject ro;

    public CollaborationManager(RootObject ro) {
        this.ro = ro;
    }

    public void check(String packageName, int decoId, String key) {
        if(ro.userData.isTutorialEnabled) {
            return;
        }
        if(ro.userData.collaboration.contains(packageName)) {
            return;
        }
        // The platform install probe runs only after both user-data checks pass.
        if(!Platform.isInstall(ro.contextHolder, packageName)) {
            return;
        }

        MarketSd marketSd = ro.dataHolders.marketSdHolder.findById(decoId);
        String text = ro.dataHolders.localizableStrings.getText(key, "");
        CollaborationDialog collaborationDialog = new CollaborationDialog(packageName, marketSd, text);
        collaborationDialog.showQueue(ro);
    }

}
