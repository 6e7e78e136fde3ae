/*
 * Base node of the draw tree. Each node holds a position and size, a visibility flag, a parent, a
 * shared root and an ordered child list. Adding a child sets its parent and root, refreshes the
 * snapshot array, then calls onAttach and run; removing a child calls onDetach before unlinking
 * it. onAttach and onDetach walk the whole subtree and register or unregister DialogBack nodes
 * with the root's popup stack. The dialog and scale40 helpers read the root, so they need a node
 * whose root has been set.
 */
package com.quatera.android.peter.framework.drawobject;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.ScreenUtil;
import com.quatera.android.peter.model.DialogBack;

import java.util.ArrayList;

public class DrawObject {

	public int x;

	public int y;

	public int w;

	public int h;

	/**
	 * すべての子供の描画を行うか
	 */
	public boolean isVisible = true;

	/**
	 * Both getters use unchecked casts: the caller chooses T, and a wrong type fails only where
	 * the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DrawObject> T getRootObject() {
		return (T) root;
	}

	@SuppressWarnings("unchecked")
	public <T extends DrawObject> T getParentObject() {
		return (T) parent;
	}

	private ArrayList<DrawObject> child = new ArrayList<DrawObject>();
	/**
	 * Loops iterate over this array, which is replaced on every add or remove. A child list
	 * changed during a walk therefore does not disturb a loop over the old array.
	 */
	private DrawObject[] snapshot = new DrawObject[0];

	private DrawObject parent;

	/**
	 * root is set explicitly on the top node and copied downward by addChild and onAttach. A
	 * subtree built before attachment gets the real root only once it is attached.
	 */
	private DrawObject root;
	public void setRootObject(DrawObject root) {
		this.root = root;
	}

	public void addChild(DrawObject obj) {
		addChild(obj, child.size());
	}

	/**
	 * index follows ArrayList.add rules, so it must be from 0 to size; otherwise the call throws
	 * before any state changes. The snapshot is refreshed before onAttach, so the new child
	 * already appears in it during its callbacks.
	 */
	public void addChild(DrawObject obj, int index) {
		child.add(index, obj);
		obj.parent = this;
		obj.root = root;
		updateSnapshot();
		obj.onAttach();
		obj.run();
	}

	public void run() {
	}

	public void removeChild(int index) {
		DrawObject dr = child.get(index);
		removeChild(dr);
	}

	/**
	 * onDetach runs while parent and root are still set, and neither field is cleared afterwards.
	 * Passing a node that is not a child still calls its onDetach and leaves the list unchanged.
	 */
	public void removeChild(DrawObject obj) {
		obj.onDetach();
		child.remove(obj);
		updateSnapshot();
	}

	public DrawObject[] getChildAllSnapshot() {
		return snapshot;
	}

	/**
	 * A DialogBack node attaches itself to the popup stack before its children are visited, so a
	 * parent is attached ahead of any dialog beneath it.
	 */
	public void onAttach() {
		if(this instanceof DialogBack) {
			DialogBack parent = (DialogBack)this;
			RootObject ro = this.getRootObject();
			ro.game.popupStack.attach(parent);
		}
		for(DrawObject o : this.getChildAllSnapshot()) {
			o.root = root;
			o.onAttach();
		}
	}

	public void onDetach() {
		if(this instanceof DialogBack) {
			DialogBack parent = (DialogBack)this;
			RootObject ro = this.getRootObject();
			ro.game.popupStack.detach(parent);
		}
		for(DrawObject o : this.getChildAllSnapshot()) {
			o.onDetach();
		}
	}

	/**
	 * Walks the snapshot taken before the loop, detaching and removing each child, and refreshes
	 * the snapshot once at the end.
	 */
	public void clearChild() {
		for (DrawObject dr : snapshot) {
			dr.onDetach();
			child.remove(dr);
		}
		updateSnapshot();
	}

	/**
	 * 画面サイズ依存の整数値に変換
	 */
	public int dialogI(float val) {
		RootObject ro = getRootObject();
		return ScreenUtil.getDialogScaleInt(val, ro);
	}
	/**
	 * 画面サイズ依存の整数値に変換(40px幅)
	 */
	public int dialogI40(float val) {
		RootObject ro = getRootObject();
		return ScreenUtil.getDialogScaleInt40(val, ro);
	}
	/**
	 * 画面サイズ依存の実数値に変換
	 */
	public float dialogF(float val) {
		RootObject ro = getRootObject();
		return ScreenUtil.getDialogScaleFloat(val, ro);
	}
	/**
	 * 画面サイズ依存の実数値に変換
	 */
	public float dialogF40(float val) {
		RootObject ro = getRootObject();
		return ScreenUtil.getDialogScaleFloat40(val, ro);
	}
	/**
	 * 画像サイズに依存した値に変換
	 */
	public float scale40(float val) {
		RootObject ro = getRootObject();
		// Multiplies directly by the root's TEXTURE_SCALE40. For example, a factor of 2 turns 10
		// into 20.
		return ro.TEXTURE_SCALE40*val;
	}

	private void updateSnapshot() {
		snapshot = child.toArray(new DrawObject[0]);
	}
}
