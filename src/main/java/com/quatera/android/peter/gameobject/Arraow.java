package com.quatera.android.peter.gameobject;

import com.quatera.android.peter.framework.drawobject.SpriteObject;

/**
 * The tutorial's pointing arrow. At rotation 0 it points down; it bobs 16 units back and forth
 * along the way it points. With a delay it stays transparent for that many ms after it is added.
 */
public class Arraow extends SpriteObject {
	public static final String KEY = "tutorial_arrow.png";
	private final int baseX;
	private final int baseY;
	private final int delay;
	private long startTime;

	public Arraow(int x, int y, int rotation) {
		this(x, y, rotation, 0);
	}

	public Arraow(int x, int y, int rotation, int delay) {
		this.x = baseX = x;
		this.y = baseY = y;
		this.rotation = rotation;
		this.delay = delay;
		this.key = KEY;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		scaleX = scaleY = scale40(2f);
		startTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		super.run();
		long time = System.currentTimeMillis() - startTime;
		// kept attached and running while it waits, so only its alpha hides it
		alpha = time < delay ? 0f : 1f;
		double rad = Math.toRadians(rotation);
		float bob = (float) Math.abs(Math.sin(time * Math.PI / 600.0)) * 16;
		// pulled back against the way it points, so it seems to tap at its target
		x = baseX + (int) (Math.sin(rad) * bob);
		y = baseY - (int) (Math.cos(rad) * bob);
	}
}
