/*
 * Makes the back key close the dialog: onBack calls closeDialog and returns 1.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.model.DialogBack;

public abstract class BackKeyBlockObject extends DrawObject implements DialogBack {
	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}

	public abstract void closeDialog();
}
