/*
 * Shows a message dialog with the localized n65 title and body, using empty defaults; onOk does
 * nothing extra.
 */
package com.quatera.android.peter.gameobject.dialog.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;

public class NetworkErrorMessage extends MessageDialog {
	public NetworkErrorMessage(RootObject ro) {
		super(ro.dataHolders.localizableStrings.getText("n65title", ""),
			ro.dataHolders.localizableStrings.getText("n65content", ""));
	}

	@Override
	public void onOk() {
	}

}
