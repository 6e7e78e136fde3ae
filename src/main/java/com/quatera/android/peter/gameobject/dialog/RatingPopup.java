/*
 * A two-button SelectDialog with n40 string keys; OK passes this app's store details URL to
 * browserManager, and cancel does nothing.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;

public class RatingPopup extends SelectDialog {
	public RatingPopup() {
		super("n40title", "n40content", "n40leftb", "n40rightb");
	}

	@Override
	public void onOk() {
		RootObject ro = (RootObject) getRootObject();

		String url = "market://details?id=com.quatera.android.peter";
		ro.browserManager.show(url);
	}

	@Override
	public void onCancel() {
	}

}
