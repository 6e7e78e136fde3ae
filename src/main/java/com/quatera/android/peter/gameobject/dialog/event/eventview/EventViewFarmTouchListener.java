/*
 * Pans the event farm view by touch and continues the pan with decaying inertia after release.
 * update takes scroll bounds from FarmSizeManager and resets the view to the minimum corner at
 * scale 1.25. onTouch divides screen coordinates by the farm scale. DOWN records the start, and
 * MOVE drags only after the finger has gone 20 units while building a velocity. UP ends the drag
 * and may cancel that velocity. autoScroll then applies the velocity once for each elapsed 16.6 ms
 * frame. After each step the position is clamped by FarmSizeManager.scrollRange, and the farm is
 * placed at the negated offset.
 */
package com.quatera.android.peter.gameobject.dialog.event.eventview;

import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.event.TouchEvent;
import com.quatera.android.peter.framework.event.TouchListener;
import com.quatera.android.peter.model.FarmSizeManager;
import com.quatera.android.peter.model.social.FarmData;

public class EventViewFarmTouchListener implements TouchListener {

  /**
   * 表示するファーム
   */
  private final EventViewFarm farm;
  /**
   * ファームのタッチイベント - DOWN座標保留用
   */
  private int down_x, down_y, touch_x, touch_y, old_x, old_y;
  /**
   * タッチ・スクロールの時刻。touch_timeはタッチUPで-1になる。
   */
  private long downTime, touch_time, scroll_time;
  /**
   * カーソルの移動量（慣性）
   */
  private float vx, vy;
  /**
   * タッチ中かどうかの状態変数。
   */
  private boolean isTouchDown;
  /**
   * Scroll offset in farm units; the farm object is positioned at the negated, truncated values.
   */
  public float farm_x;
  public float farm_y;
  public float farm_scale = 1.25f;
  public int min_x;
  public int min_y;
  public int max_x;
  public int max_y;

  /**
   * Result of calcSize; calcScrollArea turns it into min_x, min_y, max_x and max_y, in that order.
   */
  public int[] udlr;

  // スクロール動作かどうかの状態変数。
  private boolean isScroll;

  public EventViewFarmTouchListener(EventViewFarm farm) {
    this.farm = farm;
  }

  public void update(RootObject ro, FarmData farmData) {
    udlr = FarmSizeManager.calcSize(ro, farmData);
    int[] scroll = FarmSizeManager.calcScrollArea(udlr);
    min_x = scroll[0];
    min_y = scroll[1];
    max_x = scroll[2];
    max_y = scroll[3];

    this.farm_x = min_x;
    this.farm_y = min_y;
    farm.x = (int) -this.farm_x;
    farm.y = (int) -this.farm_y;

    farm.scale = this.farm_scale = 1.25f;
  }

  @Override
  public boolean onTouch(TouchEvent event) {
    RootObject ro = (RootObject) farm.getRootObject();
    // Touch points are converted to farm units: at scale 1.25 a touch at x=500 becomes 400.
    int ex = (int) (event.x / farm.scale);
    int ey = (int) (event.y / farm.scale);
    switch (event.type) {
      case DOWN:
        old_x = down_x = touch_x = ex;
        old_y = down_y = touch_y = ey;
        isTouchDown = true;
        downTime = touch_time = scroll_time = System.currentTimeMillis();
        vx = vy = 0;
        break;
      case UP: {
        // ユーザー自身によるスクロール操作カーソルの残量（カーソルを動かして放したとき（タッチUP）のカーソルの動き残量(慣性)）
        long now = System.currentTimeMillis();
        float v_time;
        if (touch_time > 0) {
          v_time = (int) (now - touch_time);
          if (v_time < 0.1F) {
            v_time = 0.1F;
          }
          // If the finger rested more than 150 ms since the last move and moved under 20 units
          // (squared distance below 400), inertia is cancelled. For example, 12 and 15 give
          // 144+225=369, so vx and vy become 0.
          if (v_time > 150) {
            int moved = (old_x - ex) * (old_x - ex) + (old_y - ey) * (old_y - ey);
            if (moved < 400) {
              vx = vy = 0;
            }
          }
        }
        // Marks no touch in progress so MOVE events before the next DOWN apply no drag.
        touch_time = -1;
        isTouchDown = false;
        isScroll = false;
        // Starts the clock autoScroll uses to count frames of inertia.
        scroll_time = System.currentTimeMillis();
        break;
      }
      case MOVE: {
        // カーソルによるスクロール
        if (!isScroll) {
          // Small jitter is not a drag: a 10,10 offset from the down point gives 200, below 400,
          // so the event is ignored.
          int moved = (down_x - ex) * (down_x - ex) + (down_y - ey) * (down_y - ey);
          if (moved < 400) {
            break;
          }
        }
        if (!isTouchDown) {
          break;
        }

        long now = System.currentTimeMillis();

        if (touch_time > 0) { // タッチ中？
          int v_time = (int) (now - touch_time);
          // Skips moves within the same millisecond, which would divide by zero below.
          if (v_time < 1) {
            break;
          }
          // 以前の慣性速度を加味しつつ、移動 : 前フレームからタッチ・スクロールされた画素値を反映（＊移動させるワールド画面の移動速度）
          vx = vx * 0.25f + (ex - old_x) * (50f / v_time) * 0.5f;
          vy = vy * 0.25f + (ey - old_y) * (50f / v_time) * 0.5f;
          vx *= ((RootObject) farm.getRootObject()).SCREEN_SCALE;
          vy *= ((RootObject) farm.getRootObject()).SCREEN_SCALE;
          touch_time = now;

          isScroll = true;
          // The offset moves opposite to the finger, so the content follows the drag.
          farm_x -= ex - old_x;
          farm_y -= ey - old_y;
          old_x = ex;
          old_y = ey;
          float[] ref_x = new float[] { farm_x, farm_y };
          int[] ref_min = new int[] { min_x, min_y };
          int[] ref_max = new int[] { max_x, max_y };
          // scrollRange clamps the position through the arrays, and the clamped values are copied
          // back.
          FarmSizeManager.scrollRange(ro, ref_x, ref_min, ref_max, farm_scale);
          farm_x = ref_x[0];
          farm_y = ref_x[1];

          farm.x = (int) -farm_x;
          farm.y = (int) -farm_y;
          farm.scale = farm_scale;
        }

        break;
      }
    }
    return true;
  }

  // 慣性スクロールの更新ループ
  boolean autoScroll() {
    // まだ一度もタッチされていない
    if (scroll_time == 0) {
      return false;
    }

    RootObject ro = (RootObject) farm.getRootObject();

    final float moveOneFrame = 16.6f; // 60fps＝1000/60 => 1つのコマは16.6msec
    if (!isTouchDown) {
      // Velocity loses 5% per call, and scrolling stops once both components are under 0.01.
      vx *= 0.95f;
      vy *= 0.95f;
      if (Math.abs(vx) < 0.01f && Math.abs(vy) < 0.01f) {
        return false;
      }

      long now = System.currentTimeMillis();
      // Counts whole 16.6 ms frames since the last step: 50 ms gives 3 frames.
      int frame = (int) ((now - scroll_time) / moveOneFrame);
      if (frame < 1) {
        return false;
      }

      for (int i = 0; i < frame; i++) { // 経過したフレームごとに慣性分スクロールする
        farm_x -= vx / 2;
        farm_y -= vy / 2;
        float[] ref_x = new float[] { farm_x, farm_y };
        int[] ref_min = new int[] { min_x, min_y };
        int[] ref_max = new int[] { max_x, max_y };
        FarmSizeManager.scrollRange(ro, ref_x, ref_min, ref_max, farm_scale);
        farm_x = ref_x[0];
        farm_y = ref_x[1];

        farm.x = (int) -farm_x;
        farm.y = (int) -farm_y;
      }

      // スクロール開始時刻の補正
      int addTime = (int) (now - this.scroll_time - frame * moveOneFrame);
      scroll_time = now - addTime;
      return true;
    }
    return false;
  }
}
