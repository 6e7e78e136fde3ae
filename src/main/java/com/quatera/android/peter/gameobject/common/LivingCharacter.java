/*
 * A plain sprite with no behaviour of its own; its constructor ignores the root-object argument.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.SpriteObject;

public class LivingCharacter extends SpriteObject {

  public LivingCharacter(RootObject ro) {
  }
}
