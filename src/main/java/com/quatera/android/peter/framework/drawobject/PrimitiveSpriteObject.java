/*
 * Sprite cut from a region of a TextureFile: tx, ty, tw and th select the source rectangle, and
 * color starts with all bits set.
 */
package com.quatera.android.peter.framework.drawobject;

import com.quatera.android.peter.framework.TextureFile;

public class PrimitiveSpriteObject extends DrawObject {
	/** テクスチャ抽出位置 */
	public int tx;
	/** テクスチャ抽出位置 */
	public int ty;
	/** テクスチャ抽出範囲 */
	public int tw;
	/** テクスチャ抽出範囲 */
	public int th;
	public TextureFile texFile;
	public int color = 0xffffffff;
}
