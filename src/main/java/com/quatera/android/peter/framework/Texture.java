/*
 * Places a sprite inside a TextureFile: source rectangle, untrimmed size, trim offsets and a
 * rotated-storage flag.
 */
package com.quatera.android.peter.framework;

public class Texture {
	public TextureFile texFile;
	public int x;
	public int y;
	public int w;
	public int h;
	public int sp_w;	// トリム前元画像の大きさ
	public int sp_h;
	public int draw_x;	// トリム分のオフセット
	public int draw_y;
	public int draw_w;
	public int draw_h;
	public boolean isRotate;
}
