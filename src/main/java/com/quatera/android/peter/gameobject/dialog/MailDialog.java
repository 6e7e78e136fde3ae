/*
 * Dialog sprite with a close button that removes the enclosing modal layer; it must sit directly
 * under a ModalLayer, since onAttach casts its parent.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.gameobject.common.CloseButton;
import com.quatera.android.peter.gameobject.common.ModalLayer;

public class MailDialog extends SpriteObject {

	@Override
	public void onAttach() {
		super.onAttach();
		
		final RootObject rootObject = (RootObject) getRootObject();
		
		final ModalLayer layer = (ModalLayer) getParentObject();
		{
			CloseButton close = new CloseButton();
			close.touchPriority = 150;
			close.x = 900;
			close.y = 50;
			close.click = new Runnable() {
				@Override
				public void run() {
					// Removes the whole layer, and this dialog with it, from the layer's parent.
					layer.getParentObject().removeChild(layer);
				}
			};
			addChild(close);
		}
	}
}
