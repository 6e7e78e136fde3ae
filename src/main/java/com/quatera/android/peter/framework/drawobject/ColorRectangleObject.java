/*
 * A DrawObject with an array of four int colors, each 0 until set.
 */
package com.quatera.android.peter.framework.drawobject;

public class ColorRectangleObject extends DrawObject {
	public int[] colors = new int[4];
}
