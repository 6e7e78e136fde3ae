/*
 * Offers a select dialog keyed n81. On OK it opens a JewelDialog built with 1, inside a ModalLayer
 * on the message dialog layer. When that jewel dialog detaches, subclasses are told through
 * onJewelDialogDetach. Cancel does nothing.
 */
package com.quatera.android.peter.gameobject.dialog.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.SelectDialog;
import com.quatera.android.peter.gameobject.dialog.jewel.JewelDialog;

public abstract class ShortCandyDialog extends SelectDialog {
	private final int priority;
	
	public ShortCandyDialog(RootObject ro) {
		this(ro, 180);
	}
	
	/**
	 * The priority, 180 by default, goes to both the JewelDialog and its ModalLayer.
	 */
	public ShortCandyDialog(RootObject ro, int priority) {
		super("n81title", "n81content");
		this.priority = priority;
	}

	@Override
	public void onOk() {
		RootObject ro = (RootObject)getRootObject();
		JewelDialog dialog = new JewelDialog(1, priority) {
			@Override
			public void onDetach() {
				super.onDetach();
				ShortCandyDialog.this.onJewelDialogDetach();
			}
		};
		ModalLayer layer = new ModalLayer(priority, dialog);
		ro.game.messageDialogLayer.addChild(layer);
	}

	@Override
	public void onCancel() {
	}

	public abstract void onJewelDialogDetach();

}
