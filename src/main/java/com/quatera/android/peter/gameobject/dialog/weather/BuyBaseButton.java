/*
 * Abstract purchase button that shows a jewel price and a localized purchase label on one sprite;
 * subclasses supply onClick. It grows by 10% while selected and shrinks back when released, using
 * the same touch priority as the weather buttons.
 */
package com.quatera.android.peter.gameobject.dialog.weather;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.TextObject;

abstract class BuyBaseButton extends SpriteButtonObject {
	/**
	 * Resting scale; when selected it becomes 0.85 × 1.1 = 0.935 before passing through dialogF.
	 */
	final float BASE_SCALE = 0.85f;
	int[] area;
	
	private final int jewel;
	
	public BuyBaseButton(int jewel) {
		this.jewel = jewel;
	}
	
	@Override
	public void onAttach() {
		super.onAttach();
		RootObject ro = (RootObject)getRootObject();
		key = "UI_92.png";
		scaleX = dialogF(BASE_SCALE);
		scaleY = dialogF(BASE_SCALE);
		w = dialogI(200f); h = dialogI(50f);

		{
			// Price text goes left of centre (-20), and the label goes right of centre (60), on
			// the same baseline.
			TextObject text1 = new TextObject();
			text1.text = Integer.toString(jewel);
			text1.align = 1;
			text1.color = 0xFF000000;
			text1.size = dialogF(24f);
			text1.x = dialogI(-20f);
			text1.y = dialogI(-10f);
			addChild(text1);
		}{
			TextObject text1 = new TextObject();
			text1.text = ro.dataHolders.localizableStrings.getText("button16_PURCHASE", "");
			text1.align = 1;
			text1.color = 0xFF000000;
			text1.size = dialogF(24f);
			text1.x = dialogI(60f);
			text1.y = dialogI(-10f);
			addChild(text1);
		}
		
		// The touch box is not centred on the sprite. Horizontally it starts at -100 and spans
		// 250, which is wider than w (200), so it reaches further to the right. Vertically it
		// starts at -40 and spans 80.
		area = new int[] {dialogI(-100f), dialogI(-40f), dialogI(250f), dialogI(80f)};
	}

	@Override
	public int getTouchPriority() {
		return 151;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		if(isSelected) {
			scaleX = scaleY = dialogF(BASE_SCALE*1.1f);
		}else{
			scaleX = scaleY = dialogF(BASE_SCALE);
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}
	

}
