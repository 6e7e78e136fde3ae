/*
 * A hole placed by its index at one of ten positions. Each hole owns a tommy, a dummy and a coin
 * target. show() records in state which one is up and starts that target's animation.
 */
package com.quatera.android.peter.gameobject.dialog.minigame3;

import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;

public class MG3Hole extends DrawObject {
	/**
	 * State values; show() stores its type argument here.
	 */
	static final int AVAILABLE = 0;
	static final int TOMMY = 1;
	static final int DUMMY = 2;
	static final int COIN = 3;
	static final int FEINT = 4;

	private static final int TOP_Y = -190;
	private static final int BOTTOM_Y = 205;
	private static final int MIDDLE_Y = 8;

	private static final int TOP_BOTTOM_FIRST_X = -245;
	private static final int TOP_BOTTOM_SECOND_X = 0;
	private static final int TOP_BOTTOM_THIRD_X = 245;

	private static final int MIDDLE_FIRST_X = -360;
	private static final int MIDDLE_SECOND_X = -120;
	private static final int MIDDLE_THIRD_X = 120;
	private static final int MIDDLE_FOURTH_X = 360;

	int state;

	MG3Tommy tommy;
	MG3Dummy dummy;
	MG3Coin coin;

	/**
	 * Indices 0-2 form the top row at y -190 and indices 7-9 the bottom row at y 205, both at x
	 * -245, 0 and 245. Indices 3-6 form the middle row at y 8, with x -360, -120, 120 and 360. Any
	 * other index leaves x and y unchanged.
	 */
	public MG3Hole(final int index) {
		super();

		this.state = AVAILABLE;

		this.tommy = new MG3Tommy();
		this.dummy = new MG3Dummy();
		this.coin = new MG3Coin();

		switch (index) {
		case 0:
		case 7:
			this.x = TOP_BOTTOM_FIRST_X;
			break;
		case 1:
		case 8:
			this.x = TOP_BOTTOM_SECOND_X;
			break;
		case 2:
		case 9:
			this.x = TOP_BOTTOM_THIRD_X;
			break;
		case 3:
			this.x = MIDDLE_FIRST_X;
			break;
		case 4:
			this.x = MIDDLE_SECOND_X;
			break;
		case 5:
			this.x = MIDDLE_THIRD_X;
			break;
		case 6:
			this.x = MIDDLE_FOURTH_X;
			break;
		}
		switch (index) {
		case 0:
		case 1:
		case 2:
			this.y = TOP_Y;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			this.y = MIDDLE_Y;
			break;
		case 7:
		case 8:
		case 9:
			this.y = BOTTOM_Y;
			break;
		}
	}

	@Override
	public void onAttach() {
		super.onAttach();
		addChild(this.tommy);
		addChild(this.dummy);
		addChild(this.coin);

		// A black 160 by 150 rectangle, added after the three targets, at x -80 and y 85 (75 + 10)
		// relative to the hole.
		final RectangleObject rect = new RectangleObject();
		rect.color = 0xFF000000;
		rect.w = 160;
		rect.h = 150;
		rect.x = -rect.w / 2;
		rect.y = rect.h / 2 + 10;
		addChild(rect);
	}

	void show(final long now, final int type) {
		this.state = type;
		// AVAILABLE or an unknown type only sets state. FEINT reuses the tommy target with its
		// feint animation.
		switch (type) {
		case TOMMY:
			this.tommy.startAppearing(now);
			break;
		case DUMMY:
			this.dummy.startAppearing(now);
			break;
		case COIN:
			this.coin.startAppearing(now);
			break;
		case FEINT:
			this.tommy.startFeinting(now);
			break;
		}
	}

}
