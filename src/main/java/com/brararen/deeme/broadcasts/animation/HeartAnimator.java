/*
 * Plays a two-stage pop on a view. It sets the view to 30% scale and makes it visible, springs it
 * to full size with an overshoot over 300 ms, and holds for 300 ms. It then shrinks the view
 * linearly to zero over 200 ms, hides it and runs the optional callback.
 */
package com.brararen.deeme.broadcasts.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.brararen.deeme.tools.SimpleAnimatorListener;

public class HeartAnimator {

  public static void showHeart(final View view, final Runnable onAnimationEnd) {
    view.setScaleX(0.3f);
    view.setScaleY(0.3f);
    view.setVisibility(View.VISIBLE);
    ViewPropertyAnimator animator = view.animate();
    animator.setInterpolator(new OvershootInterpolator());
    animator.scaleX(1.0f);
    animator.scaleY(1.0f);
    // The delayed hide is posted on the view itself. hideHeart replaces this listener on the same
    // per-view animator.
    animator.setDuration(300).setListener(new SimpleAnimatorListener() {
      @Override public void onAnimationEnd(Animator animation) {
        view.postDelayed(new Runnable() {
          @Override public void run() {
            hideHeart(view, onAnimationEnd);
          }
        }, 300);
      }
    });
  }

  public static void hideHeart(final View view, final Runnable onAnimationEnd) {
    ViewPropertyAnimator animator = view.animate();
    animator.setInterpolator(new LinearInterpolator());
    animator.scaleX(0.0f);
    animator.scaleY(0.0f);
    animator.setDuration(200).setListener(new SimpleAnimatorListener() {
      @Override public void onAnimationEnd(Animator animation) {
        // GONE drops the view from layout. Its scale is left at zero until showHeart resets it to
        // 0.3.
        view.setVisibility(View.GONE);
        if (onAnimationEnd != null) {
          onAnimationEnd.run();
        }
      }
    });
  }
}
