/*
 * Offers a select dialog keyed n80. On OK it opens a JewelDialog built with 2, inside a ModalLayer
 * at fixed priority 180. When that jewel dialog detaches, subclasses are told through
 * onJewelDialogDetach.
 */
package com.quatera.android.peter.gameobject.dialog.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;

public abstract class ShortCoinDialog extends SelectDialog {

	public ShortCoinDialog(RootObject ro) {
		super("n80title", "n80content");
	}

	@Override
	public void onOk() {
		RootObject ro = (RootObject)getRootObject();
		JewelDialog dialog = new JewelDialog(2) {
			@Override
			public void onDetach() {
				super.onDetach();
				ShortCoinDialog.this.onJewelDialogDetach();
			}
		};
		ModalLayer layer = new ModalLayer(180, dialog);
		ro.game.messageDialogLayer.addChild(layer);
	}

	@Override
	public void onCancel() {
	}

	public abstract void onJewelDialogDetach();
}
