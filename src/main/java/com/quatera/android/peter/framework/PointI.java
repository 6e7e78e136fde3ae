/*
 * Mutable integer point that also carries an id.
 */
package com.quatera.android.peter.framework;

public class PointI{
	public int x;
	public int y;
	public int id;
}
