package com.quatera.android.peter.util;

public class NumberUtil {
	private static final float EPSILON = 0.0001f;

	/**
	 * -1, 0 or 1 as a is below, about equal to (within 0.0001) or above b.
	 */
	public static int floatCompare(float a, float b) {
		if (Math.abs(a - b) < EPSILON) {
			return 0;
		}
		return a < b ? -1 : 1;
	}

	/**
	 * The price after a discount of the given percent, rounded up, so that a discount never makes
	 * a priced item free. getPrice(100, 30) is 70; getPrice(1, 30) is 1.
	 */
	public static int getPrice(int price, int discountPercent) {
		return (price * (100 - discountPercent) + 99) / 100;
	}
}
