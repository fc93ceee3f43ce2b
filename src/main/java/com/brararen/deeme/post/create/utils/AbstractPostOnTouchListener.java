/*
 * Turns raw touch events into gesture state held in protected fields: focal point (mean pointer
 * position), span, two-finger rotation angle, scale factor and horizontal velocity. It then passes
 * each event to one of the abstract hooks, so a subclass reads values already updated for that
 * event. Each event first recomputes focus and span, then runs the updates for its action, then
 * copies the "last" values for the next move. Rotation compares two four-float segments: one fixed
 * when the second finger lands, one following both fingers as they move.
 */
package com.brararen.deeme.post.create.utils;

import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.brararen.deeme.tools.MathUtils;

public abstract class AbstractPostOnTouchListener implements View.OnTouchListener {
  private VelocityTracker velocityTracker;
  private int firstFingerId;
  private int secondFingerId;
  /**
   * Both arrays hold x and y of the first finger, then x and y of the second; line1 is frozen at
   * the second finger's landing, line2 follows the current positions.
   */
  private float[] line1 = new float[4];
  private float[] line2 = new float[4];

  protected float focusX;
  protected float focusY;
  protected float lastFocusX;
  protected float lastFocusY;
  protected float startX;
  protected float startY;
  protected float span;
  protected float lastSpan;
  protected float angle;
  protected float deltaAngle;
  protected float lastAngle;
  protected float scale;
  protected float velocity;

  /**
   * @inheritDoc
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    final int action = MotionEventCompat.getActionMasked(event);
    // During ACTION_POINTER_UP the lifting pointer is still in the event, so its index is skipped
    // and count shrinks; with three fingers and one lifting, pointerCount is 3 and count is 2.
    final boolean streamComplete = action == MotionEvent.ACTION_POINTER_UP;
    final int skipIndex = streamComplete ? event.getActionIndex() : -1;

    // Determine focal point
    final int pointerCount = event.getPointerCount();
    final int count = streamComplete ? pointerCount - 1 : pointerCount;

    calculateFocusPoint(event, skipIndex, pointerCount, count);
    calculateSpan(event, skipIndex, pointerCount, count);

    // When the set of pointers changes, the "last" values are reset to the new ones, so the next
    // move measures scale and focus shift from here rather than jumping.
    if (action != MotionEvent.ACTION_MOVE) {
      lastFocusX = focusX;
      lastFocusY = focusY;
      lastSpan = span;
    }

    switch (action) {
      case MotionEvent.ACTION_POINTER_UP:
        onPointerUp(event);
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        createTouchLines(event);
        // Rotation is measured from the moment the second finger landed, so accumulated angle
        // restarts at zero.
        angle = 0;
        lastAngle = 0;
        onPointerDown(event);
        break;

      case MotionEvent.ACTION_DOWN:
        firstFingerId = event.getPointerId(event.getActionIndex());
        // One tracker is obtained per listener and cleared at the start of each gesture instead of
        // being obtained again.
        if (velocityTracker == null) {
          velocityTracker = VelocityTracker.obtain();
        } else {
          velocityTracker.clear();
        }
        startX = focusX;
        startY = focusY;
        onDown(event);
        break;

      case MotionEvent.ACTION_MOVE:
        // The tracker exists only after an ACTION_DOWN, so moves rely on that event arriving
        // first; units of 1000 give pixels per second, read for pointer id 0.
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000);
        velocity = VelocityTrackerCompat.getXVelocity(velocityTracker, 0);
        updateTouchLines(event);
        if (event.getPointerCount() > 1) {
          angle = (float) MathUtils.angle(line1, line2);
          deltaAngle = angle - lastAngle;
          // Scale is relative to the previous event, not the gesture start: span 300 after
          // lastSpan 250 gives 1.2; a zero lastSpan yields 1.
          scale = lastSpan > 0 ? span / lastSpan : 1f;
        }
        onMove(event);
        break;

      case MotionEvent.ACTION_UP:
        onUp(event);
        break;
    }

    // Copied after every event so deltaAngle, scale and focus movement on the next move are
    // per-event increments.
    lastFocusX = focusX;
    lastFocusY = focusY;
    lastSpan = span;
    lastAngle = angle;

    return true;
  }

  /**
   * Only line2 moves here; pointers other than the two tracked ids are ignored.
   */
  private void updateTouchLines(MotionEvent event) {
    for (int i = 0; i < event.getPointerCount(); i++) {
      int pointerId = event.getPointerId(i);
      if (pointerId == firstFingerId) {
        line2[0] = event.getX(i);
        line2[1] = event.getY(i);
      } else if (pointerId == secondFingerId) {
        line2[2] = event.getX(i);
        line2[3] = event.getY(i);
      }
    }
  }

  private void createTouchLines(MotionEvent event) {
    secondFingerId = event.getPointerId(event.getActionIndex());
    for (int i = 0; i < event.getPointerCount(); i++) {
      int pointerId = event.getPointerId(i);
      if (pointerId == firstFingerId) {
        line1[0] = event.getX(i);
        line1[1] = event.getY(i);
        line2[0] = event.getX(i);
        line2[1] = event.getY(i);
      } else if (pointerId == secondFingerId) {
        line1[2] = event.getX(i);
        line1[3] = event.getY(i);
        line2[2] = event.getX(i);
        line2[3] = event.getY(i);
      }
    }
  }

  /**
   * Span is the diagonal of twice the mean absolute deviation on each axis, and it reads
   * focusX/focusY, so it must run after calculateFocusPoint; fingers at (100,100) and (300,100)
   * give focus (200,100), devX 100, devY 0, span 200.
   */
  private void calculateSpan(MotionEvent event, int skipIndex, int pointerCount, int count) {
    // Determine average deviation from focal point
    float devSumX = 0, devSumY = 0;
    for (int i = 0; i < pointerCount; i++) {
      if (skipIndex == i) continue;
      devSumX += Math.abs(event.getX(i) - focusX);
      devSumY += Math.abs(event.getY(i) - focusY);
    }
    final float devX = devSumX / count;
    final float devY = devSumY / count;
    final float spanX = devX * 2;
    final float spanY = devY * 2;
    span = (float) Math.hypot(spanX, spanY);
  }

  private void calculateFocusPoint(MotionEvent event, int skipIndex, int pointerCount, int count) {
    float sumX = 0, sumY = 0;
    for (int i = 0; i < pointerCount; i++) {
      if (skipIndex == i) continue;
      sumX += event.getX(i);
      sumY += event.getY(i);
    }
    focusX = sumX / count;
    focusY = sumY / count;
  }

  /**
   * Method called on user lifting one of his fingers while others stay down.
   */
  protected abstract void onPointerUp(MotionEvent event);

  /**
   * Method called on user putting down another finger during the current gesture.
   */
  protected abstract void onPointerDown(MotionEvent event);

  /**
   * Method called on user putting down a finger - the first one in the current gesture.
   */
  protected abstract void onDown(MotionEvent event);

  /**
   * Method called on user lifting a finger - the last one in the current gesture.
   */
  protected abstract void onUp(MotionEvent event);

  /**
   * Method called on user moving any of fingers a bit.
   */
  protected abstract void onMove(MotionEvent event);
}
