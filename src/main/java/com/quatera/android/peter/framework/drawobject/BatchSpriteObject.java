/*
 * drawSprites is a separate list, not part of the child tree, so its sprites receive no onAttach,
 * onDetach or run calls.
 */
package com.quatera.android.peter.framework.drawobject;

import java.util.ArrayList;

/**
 * スプライトをまとめて描けるように保持する
 */
public class BatchSpriteObject extends DrawObject {
	public ArrayList<SpriteObject> drawSprites = new ArrayList<SpriteObject>();
}
