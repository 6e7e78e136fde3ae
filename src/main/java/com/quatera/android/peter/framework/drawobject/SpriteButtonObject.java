/*
 * Base class for touchable sprites. It registers with the root's event manager on attach and
 * unregisters on detach. It turns DOWN, MOVE and UP events into a press gesture, tracked through
 * the framework workspace's selected button. A click needs DOWN and UP both inside the touch area
 * on the same button, and any hidden ancestor disables the button. Subclasses supply
 * getTouchPriority; getTouchArea, onClick and onSelectedChanged are the hooks the handler calls.
 */
package com.quatera.android.peter.framework.drawobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.framework.event.ButtonInterface;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;

public abstract class SpriteButtonObject extends SpriteObject implements ButtonInterface, TouchListener {

	/**
	 * MOVE時にタッチ範囲内であればonTouchがこの値を返す
	 */
	public boolean isMoveResult = false;
	public boolean isScroll = false;

	@Override
	public void onAttach() {
		super.onAttach();
		RootObject root = getRootObject();
		// The object is registered as both listener and button, at the priority getTouchPriority
		// returns at attach time.
		root.eventManager.addListener(this, this, getTouchPriority());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		RootObject root = getRootObject();
		root.eventManager.removeListener(this);
	}

	/**
	 * タッチ判定
	 * @param result
	 * @param area
	 * @return
	 */
	private boolean isArea(int[] result, int[] area) {
			//矩形判定
		if(result[0] >= area[0] &&
				result[0] < area[0] + area[2] &&
				result[1] >= area[1] &&
				result[1] < area[1] + area[3] ) {
			// The test is half-open, with area holding x, y, width and height. For example, area
			// 10,10,40,20 accepts x from 10 to 49 and y from 10 to 29.
			return true;
		}
		return false;
	}

	/**
	 * タッチイベントの処理<br>
	 * DOWN(タッチの開始地点), UP(終了地点) MOVE(移動状態)
	 *
	 * @param event 現在のスクリーン状態が引数に渡されます
	 * @return true:イベントが処理された場合
	 */
	@Override
	public boolean onTouch(TouchEvent event) {
		RootObject ro = getRootObject();
		DrawObject parent = this;
		// Returns false if this node or any ancestor is hidden. The walk stops only at the root,
		// so the button must be attached beneath it.
		while(parent != ro) {
			if(!parent.isVisible) {
				return false;
			}
			parent = parent.getParentObject();
		}

		// Screen coordinates are converted into this object's space before they are tested against
		// getTouchArea.
		int[] result = ScreenUtil.toObjXY(this, event.x, event.y);
		int[] area = getTouchArea();
		switch(event.type) {
		case DOWN:
			// DOWN inside the area claims the workspace's selected button and consumes the event.
			if(isArea(result, area)) {
				ro.frameworkWorkspace.setSelectButton(this);
				return true;
			}
			break;
		case UP:
			// UP fires onClick only if this button took the DOWN and the touch is still inside.
			// The selection is cleared either way, but an UP outside is not consumed.
			if(ro.frameworkWorkspace.getSelectButton() == this) {
				if(isArea(result, area)) {
					onClick();
					ro.frameworkWorkspace.setSelectButton(null);
					return true;
				} else {
					ro.frameworkWorkspace.setSelectButton(null);
				}
			}
			break;
		case MOVE:
			// MOVE reports selection changes only for the selected button. Inside the area it
			// returns isMoveResult, so it returns false unless that flag is set.
			if(isArea(result, area)) {
				if(ro.frameworkWorkspace.getSelectButton() == this) {
					onSelectedChanged(true);
				}
				return isMoveResult;
			} else {
				if(ro.frameworkWorkspace.getSelectButton() == this) {
					onSelectedChanged(false);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * The value passed to the event manager as this button's listener priority on each attach.
	 */
	public abstract int getTouchPriority();
}
