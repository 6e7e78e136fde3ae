/*
 * Awards a one-time candy bonus when the app version differs from the version stored in user data.
 * check compares the two and shows a dialog. Only the dialog's OK handler records the new version,
 * adds BONUS candy, saves and refreshes the status text. Until OK is pressed, each check shows the
 * dialog again.
 */
package com.quatera.android.peter.model;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;

public class UpdateBonus {
	private final RootObject root;
	/**
	 * Candy added per award; also passed to the message text.
	 */
	public static final int BONUS = 1;

	public UpdateBonus(RootObject root) {
		this.root = root;
	}

	public void check() {
		String oldVer = root.userData.updateBonusVer;
		// A missing stored version counts as empty, so it differs from any non-empty manifest
		// version and the bonus is shown.
		if(oldVer == null) {
			oldVer = "";
		}

		String apkVer = Platform.getManifestAppVersion(root.contextHolder);

		if(oldVer.equals(apkVer) == false) {
			Platform.debugLog("get update bonus");
			show();
		} else {
			Platform.debugLog("update bonus ver = " + apkVer);
		}
	}

	private void show() {
		String title = root.dataHolders.localizableStrings.getText("to1text3","");
		String text = root.dataHolders.localizableStrings.getText("to1text4", BONUS);
		MessageDialog msg = new MessageDialog(title, text) {
			@Override
			public void onOk() {
				String apkVer = Platform.getManifestAppVersion(root.contextHolder);
				root.userData.updateBonusVer = apkVer;
				root.userData.candy += BONUS;
				root.dataHolders.saveDataManager.saveImpl(root.userData);
				root.game.statusWindow.statusWindowText.refresh(root.userData);
			}
		};
		msg.showQueue(root);
	}
}
