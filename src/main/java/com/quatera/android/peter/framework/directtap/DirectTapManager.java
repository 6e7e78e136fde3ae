/*
 * Shows a DirectTap full-screen view: showFullScreen passes a Runnable and the stored root to
 * Platform.runUIThread, and that Runnable builds the view from root.mainView.mainActivity and
 * shows it.
 */
package com.quatera.android.peter.framework.directtap;

import com.directtap.DirectTap;
import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;

public class DirectTapManager {

    RootObject root;

    public DirectTapManager(final RootObject ro) {
        root = ro;
    }

    public void showFullScreen() {
        Platform.runUIThread(root, new Runnable() {
            @Override
            public void run() {
                DirectTap.FullScreen dt = new DirectTap.FullScreen(root.mainView.mainActivity);
                dt.show();
            }
        });
    }
}
