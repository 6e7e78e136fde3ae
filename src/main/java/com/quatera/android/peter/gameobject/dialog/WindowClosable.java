/*
 * Declares access to a window's drawing layer and a setter for a close Runnable.
 */
package com.quatera.android.peter.gameobject.dialog;

import com.quatera.android.peter.framework.drawobject.DrawObject;

public interface WindowClosable {
	public DrawObject getLayer();

	public void setOnClose(Runnable runnable);
}
