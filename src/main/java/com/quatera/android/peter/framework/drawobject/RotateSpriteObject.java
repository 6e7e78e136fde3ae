/*
 * Sprite keyed by name, with angle, scale, flip and alpha that default to 0, 1, false and 1.
 */
package com.quatera.android.peter.framework.drawobject;

public class RotateSpriteObject extends DrawObject {
	public String key;
	public int angle = 0;
	public float scale = 1f;
	public boolean isFlip;
	public float alpha = 1f;
}
