/*
 * Runs a 600 ms float animation from a start to an end value with a quintic ease-out curve. It
 * passes each value to the caller's update listener and runs a Runnable when the animation
 * finishes.
 */
package com.brararen.deeme.post.create.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class FilterAnimator {
  private static final Interpolator sInterpolator = new Interpolator() {
    @Override
    public float getInterpolation(float t) {
      // Computes (t-1)^5 + 1, which goes from 0 to 1 quickly and then slows; t = 0.5 gives 1 -
      // 0.03125 = 0.96875.
      t -= 1.0f;
      return t * t * t * t * t + 1.0f;
    }
  };

  private ValueAnimator filterAnimator;

  public void end() {
    // ValueAnimator.end jumps to the final value and reports the end, so the end Runnable still
    // runs.
    if (filterAnimator != null && filterAnimator.isRunning()) {
      filterAnimator.end();
    }
  }

  public void start(float startValue, float endValue, ValueAnimator.AnimatorUpdateListener updateListener,
                    final Runnable endListener) {
    filterAnimator = ValueAnimator.ofFloat(startValue, endValue);
    filterAnimator.setInterpolator(sInterpolator);
    filterAnimator.setDuration(600L);
    filterAnimator.addUpdateListener(updateListener);
    filterAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        endListener.run();
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    filterAnimator.start();
  }
}
