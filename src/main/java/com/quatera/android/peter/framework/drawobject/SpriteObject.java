/*
 * Sprite state with per-axis scale, alpha, color, rotation, image key and a flip flag. The
 * defaults are neutral: scale 1, alpha 1, color with all bits set, and rotation 0.
 */
package com.quatera.android.peter.framework.drawobject;

public class SpriteObject extends DrawObject {

	public int mode = 0;

	public float scaleX = 1.0f;
	public float scaleY = 1.0f;

	public boolean isDirectPosition = false;

	/**
	 * アルファ値（０が透明、１が不透明）
	 */
	public float alpha = 1.0f;

	/**
	 * color値.
	 */
	public int color = 0xFFFFFFFF;

/**
	 * 回転角度.
	 */
	public int rotation = 0;


	/**
	 * 画像のキー値
	 */
	public String key;

	public boolean isFlip;

}
