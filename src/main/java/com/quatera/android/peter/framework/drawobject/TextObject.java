/*
 * Text node without a texture field. text starts null, color 0 and size 13, unlike
 * StaticTextObject's empty text, 0xFF000000 color and size 20.
 */
package com.quatera.android.peter.framework.drawobject;

public class TextObject extends DrawObject {
	public static final int ALIGN_LEFT = 0; //(default)
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	public int align = ALIGN_LEFT;//default = 0 left, 1 center, 2 right
	public int width = -1; //既定は-1
	public int color;
	public float size = 13f;
	public String text;

	/**
	 * 描画する文字数分を指定。デフォルトは-1。
	 */
	public int showChar = -1;

	public int line_space = 0;

}
