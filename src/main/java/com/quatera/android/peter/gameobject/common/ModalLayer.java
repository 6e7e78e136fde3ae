/*
 * Covers the screen with a translucent black rectangle that holds a dialog as its child. On attach
 * it registers itself as a touch listener at the given priority. onTouch returns isVisible, so
 * every touch is reported as handled while the layer is shown. On detach it unregisters and runs
 * the onClose callback, if one is set. getLayer returns the target layer passed in, which the
 * two-argument constructor leaves null.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.RectangleObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;
import com.quatera.android.peter.gameobject.dialog.WindowClosable;

public class ModalLayer extends RectangleObject implements TouchListener, WindowClosable {
  private final int priority;
  private final DrawObject dialog;
  private DrawObject targetLayer;
  private Runnable onClose;

  public ModalLayer(int priority, DrawObject dialog) {
    this(priority, dialog, null);
  }

  public ModalLayer(int priority, DrawObject dialog, DrawObject targetLayer) {
    this.priority = priority;
    this.dialog = dialog;
    this.targetLayer = targetLayer;
  }

  @Override
  public void onAttach() {
    RootObject ro = (RootObject) getRootObject();
    super.onAttach();

    // The alpha byte 0x88 gives a black overlay of about 53% opacity.
    color = 0x88000000;
    // オブジェクトの回転処理などによって、透過した背景が表示されたりすることを回避するために領域を大きめに定義しておく
    w = ro.game_width + 1;
    h = ro.game_height + 1;

    // The listener must be removed again in onDetach, or it stays registered after the layer is
    // gone.
    ro.eventManager.addListener(this, this, priority);
    if (dialog != null) {
      addChild(dialog);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    RootObject ro = (RootObject) getRootObject();
    ro.eventManager.removeListener(this);
    // onClose runs on every detach, whatever caused the removal.
    if (onClose != null) {
      onClose.run();
    }
  }

  @Override
  public boolean onTouch(TouchEvent event) {
    return isVisible;
  }

  @Override
  public void setOnClose(Runnable run) {
    onClose = run;
  }

  @Override
  public DrawObject getLayer() {
    return targetLayer;
  }
}
