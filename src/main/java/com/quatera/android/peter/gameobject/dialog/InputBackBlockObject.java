/*
 * On back, removes itself from its parent, then closes the root's input text dialog.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;

public class InputBackBlockObject extends BackKeyBlockObject {
	@Override
	public void closeDialog() {
		getParentObject().removeChild(this);
		final RootObject ro = (RootObject) getRootObject();
		ro.inputTextDialog.closeDialog();
	}
}
