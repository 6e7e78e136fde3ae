/*
 * Builds a labelled button with a fixed background texture and a child TextObject. The label and
 * scale are set up in onAttach, either with or without the dialog conversions. The touch area
 * comes from the texture's base size times the button scale. Selecting the button tints it gray,
 * and a click runs the current action, which setClickAction can replace.
 */
package com.quatera.android.peter.gameobject.common;

import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.TextObject;

public class CommonButton extends SpriteButtonObject {
  int[] area;
  private TextObject to = new TextObject();
  /**
   * A value of -1 is 0xffffffff, opaque white. This is the colour restored when the button is
   * deselected.
   */
  public int baseColor = -1;
  private String buttonText;
  private Runnable clickAction;
  private final int priority;
  private final boolean isUseDialog;
  private final float btn_scaleX;
  private final float btn_scaleY;


  public CommonButton(int priority, String buttonText, Runnable clickAction) {
    this(priority, buttonText, clickAction, false);
  }

  public CommonButton(int priority, String buttonText, Runnable clickAction, boolean isUseDialog) {
    this(priority, buttonText, clickAction, isUseDialog, 2.0f, 2.0f);
  }

  public CommonButton(int priority, String buttonText, Runnable clickAction, boolean isUseDialog, float btn_scaleX, float btn_scaleY) {
    this.priority = priority;
    this.buttonText = buttonText;
    this.clickAction = clickAction;
    this.isUseDialog = isUseDialog;
    this.btn_scaleX = btn_scaleX;
    this.btn_scaleY = btn_scaleY;
  }

  @Override
  public void onAttach() {
    super.onAttach();
    this.key = "common_035.png";
    to.text = buttonText;

    if (isUseDialog) {
      to.size = dialogI(32);
      to.y = dialogI(-20);

      scaleX = dialogF40(btn_scaleX);
      scaleY = dialogF40(btn_scaleY);
    } else {
      to.size = 32;
      to.y = -20;

      scaleX = scale40(btn_scaleX);
      scaleY = scale40(btn_scaleY);
    }

    // The area uses the raw btn_scale values, with no scale40 or dialog conversion. With the
    // default 2.0 it is 208x72, giving {-104, -36, 208, 72}, centred on the origin.
    int base_w = (int) (104 * btn_scaleX);
    int base_h = (int) (36 * btn_scaleY);

    area = new int[]{-base_w / 2, -base_h / 2, base_w, base_h};

    to.color = 0xff000000;
    to.align = 1;
    addChild(to);
  }

  @Override
  public int getTouchPriority() {
    return priority;
  }

  @Override
  public void onSelectedChanged(boolean isSelected) {
    if (isSelected) {
      // A gray tint shows the pressed state.
      color = 0xffaaaaaa;
    } else {
      color = baseColor;
    }
  }

  @Override
  public int[] getTouchArea() {
    return area;
  }

  @Override
  public void onClick() {
    // There is no null check, so an action must be set before a click arrives.
    clickAction.run();
  }

  public void setClickAction(Runnable action) {
    clickAction = action;
  }

  public void setText(String text) {
    to.text = text;
  }

  public void setTextSize(float size) {
    // The size is used as given, with no dialogI conversion, unlike the size set in onAttach.
    to.size = size;
  }
}
