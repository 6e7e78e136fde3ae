/*
 * Coordinate helpers: screen points are converted into a draw object's coordinates by subtracting
 * offsets up its parent chain, dialog sizes are scaled by RootObject factors, and pointer
 * positions map to isometric tile indices for 80 by 40 tiles.
 */
package com.quatera.android.peter.framework;

import com.quatera.android.peter.framework.drawobject.DrawObject;

public class ScreenUtil {
	/** タイル位置のオフセット */
	public static final int TILE_OFFSET_Y = 37;
	public static final int TILE_OFFSET_X = -1;
	
	// スクリーン座標をオブジェクト座標に変換
	public static int[] toObjXY(DrawObject obj, final int x, final int y) {
		// The array is changed in place by getBasePoint and returned as {x, y}.
		final int[] xy = {x, y};
		getBasePoint(obj, xy);
		return xy;
	}

	private static void getBasePoint(DrawObject obj, final int[] xys) {
		final DrawObject parent = obj.getParentObject();
		// Recursion stops at an object with no parent or that is its own parent, and that root's x
		// and y are not subtracted. For a child at (10,5) inside a parent at (100,50) under a
		// root, screen (120,60) becomes (10,5).
		if (parent != null && parent != obj) {
			xys[0] -= obj.x;
			xys[1] -= obj.y;
			getBasePoint(parent, xys);
		}
	}
	public static int getDialogScaleInt40(float point, RootObject ro){
		// The cast truncates toward zero after both scale factors are applied.
		return (int)(point * ro.DIALOG_SCALE * ro.TEXTURE_SCALE40);
	}

	public static int getDialogScaleInt(float point, RootObject ro){
		return (int)(point * ro.DIALOG_SCALE);
	}
	
	public static float getDialogScaleFloat40(float point, RootObject ro){
		return point * ro.DIALOG_SCALE * ro.TEXTURE_SCALE40;
	}

	public static float getDialogScaleFloat(float point, RootObject ro){
		return point * ro.DIALOG_SCALE;
	}

	
	/**
	 * タイルポインタを計算する。
	 */
	public static int[] getTilePointer(final RootObject ro, int pointerX, int pointerY) {
		float tileWidth = 80.0F;
		float tileHeight = 40.0F;

		// Example: pointer (160,40) gives cX = (80+160-80)/80 = 2 and cY = (80-160+2960)/2/40 =
		// 36; the int cast truncates toward zero, so negative results round up, not down.
		int cX = (int) ((pointerY * 2 + pointerX + TILE_OFFSET_X * tileWidth) / tileWidth);
		int cY = (int) ((pointerY * 2 - pointerX + TILE_OFFSET_Y * tileHeight * 2) / 2 / tileHeight);
		return new int[] { cX, cY };
	}
	
}
