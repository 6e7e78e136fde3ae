/*
 * A DrawObject whose only added state is a float scale starting at 1.
 */
package com.quatera.android.peter.framework.drawobject;

public class ScaleObject extends DrawObject {
	/**
	 * scale値
	 */
	public float scale = 1f;
}
