/*
 * Text node holding the string, size, color, alignment, rotation and alpha settings, plus a
 * Texture and measured textWidth and textHeight fields. It starts with tex null, empty text, size
 * 20 and color 0xFF000000.
 */
package com.quatera.android.peter.framework.drawobject;

import com.quatera.android.peter.framework.Texture;

public class StaticTextObject extends DrawObject {

	public static final int ALIGN_LEFT = 0; //(default)
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	/**
	 * 変更があるたびに更新
	 */
	public boolean isRepaint = true;
	public int align = ALIGN_LEFT;//default = 0 left, 1 center, 2 right
	public int width = -1; //既定は-1
	public float scale = 1.0f;
	public int color = 0xFF000000;
	public int textWidth;//text width
	public int textHeight;//text height
	public float size = 20f;//文字サイズ
	public String text = "";
	public Texture tex;
	public int angle = 0;
	public int rotateX = 0;
	public int rotateY = 0;
	public float glColorA = 1f;//アルファch半透明にしたい場合
}
