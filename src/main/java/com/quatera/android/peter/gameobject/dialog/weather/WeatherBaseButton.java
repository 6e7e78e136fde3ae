/*
 * Abstract square button for picking a weather; subclasses add the icon and onClick. It grows by
 * 10% while selected, from 2.4 to 2.64 before dialogF40.
 */
package com.quatera.android.peter.gameobject.dialog.weather;

import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;

abstract class WeatherBaseButton extends SpriteButtonObject {
	final float BASE_SCALE = 2.4f;
	int[] area;	
	
	@Override
	public void onAttach() {
		super.onAttach();
		key = "common_092.png";
		scaleX = dialogF40(BASE_SCALE);
		scaleY = dialogF40(BASE_SCALE);
		w = dialogI(300f); h = dialogI(300f);
		
		// A centred touch box built from w and h, so it must follow the line that sets them.
		area = new int[] {-w/2, -h/2, w, h};
	}

	@Override
	public int getTouchPriority() {
		return 151;
	}

	@Override
	public void onSelectedChanged(boolean isSelected) {
		if(isSelected) {
			scaleX = scaleY = dialogF40(BASE_SCALE*1.1f);
		}else{
			scaleX = scaleY = dialogF40(BASE_SCALE);
		}
	}

	@Override
	public int[] getTouchArea() {
		return area;
	}
}
