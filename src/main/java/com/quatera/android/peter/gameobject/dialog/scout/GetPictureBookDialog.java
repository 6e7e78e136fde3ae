/*
 * Shows a full-screen notice for a picture-book page gained in an area, with an icon and a
 * localized message that takes the page number. onAttach builds the text and layout. A click or
 * back press removes the enclosing ModalLayer from its parent, and onDetach frees the memory of
 * the background texture.
 */
package com.quatera.android.peter.gameobject.dialog.scout;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.Texture;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.model.DialogBack;

public class GetPictureBookDialog extends SpriteButtonObject implements DialogBack {
	int[] area;
	public static final String FRIEND512X512PNG = "friend-512x512.png";
	private final int area1;
	private final int pageNo;
	public GetPictureBookDialog(int area1, int pageNo) {
		this.area1 = area1;
		this.pageNo = pageNo;
	}
	
	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject)getRootObject();
		String key;
		// Maps area1 to a message key through area1-1: area1 2, 3 or 4 gives sell_book_get2, 3 or
		// 4, and any other value, such as 1 or 5, falls back to sell_book_get1.
		switch(area1-1) {
		case 1:
			key = "sell_book_get2";
			break;
		case 2:
			key = "sell_book_get3";
			break;
		case 3:
			key = "sell_book_get4";
			break;
		default:
			key = "sell_book_get1";
			break;
		}
		String body = ro.dataHolders.localizableStrings.getText(key, pageNo);
		
		this.key = FRIEND512X512PNG;
		scaleX = dialogF(2.21875f);
		scaleY = dialogF(1.25f);
		this.w = dialogI(1136);
		this.h = dialogI(640);
		x = 480;
		y = ro.game_height/2;
		// The touch rectangle is offsets -w/2, -h/2 with size w by h. It must be built after w and
		// h are set, so that it covers the whole panel around x, y.
		area = new int[]{-w/2,-h/2, w, h};
	
		SpriteObject icon = new SpriteObject();
		icon.key = "common_034.png";
		icon.scaleX = icon.scaleY = dialogF40(3);
		icon.y = dialogI(40);
		addChild(icon);
		
		TextObject text = new TextObject();
		text.size = dialogF(30);
		text.text = body;
		text.color = -16777216;
		text.align = 1;
		text.y = dialogI(-220);
		addChild(text);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		RootObject ro = (RootObject)getRootObject();
		// Frees the memory of the background image that onAttach set as key.
		Texture t = ro.textureManager.findTexture(FRIEND512X512PNG);
		t.texFile.freeMemory();
	}

	@Override
	public int getTouchPriority() {
		return 191;
	}
	
	@Override
	public void onSelectedChanged(boolean isSelected) {
		
	}
	
	@Override
	public int[] getTouchArea() {
		return area;
	}
	
	@Override
	public void onClick() {
		closeDialog();
	}
	
	/**
	 * Expects a ModalLayer as its direct parent and removes that whole layer from the layer's own
	 * parent, taking this panel with it.
	 */
	public void closeDialog() {
		RootObject rootObject  = (RootObject)getRootObject();
		ModalLayer modal = (ModalLayer)this.getParentObject();
		DrawObject parent = modal.getParentObject();
		parent.removeChild(modal);
	}

	@Override
	public int onBack() {
		closeDialog();
		return 1;
	}
}
