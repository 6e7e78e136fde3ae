/*
 * A DrawObject with a single int color, 0 until assigned.
 */
package com.quatera.android.peter.framework.drawobject;

public class RectangleObject extends DrawObject {
	public int color;

}
