/*
 * Draws a swipe transition between two filter pages, either bitmaps or solid colours, split by a
 * vertical line at fraction splitLineX of the canvas width. onFilterMove sets the line and
 * direction from a horizontal drag and chooses the neighbouring page. onFilterUp animates the line
 * to an edge through FilterAnimator, and currentPage changes only when that animation ends.
 * Setting images clears colours and the other way round, so one source is active at a time.
 */
package com.brararen.deeme.post.create.utils;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

public class PostMediaRenderer {
  public static final int DIRECTION_LEFT = -1;
  public static final int DIRECTION_RIGHT = 1;

  public static final int PAGE_CURRENT = 0;
  public static final int PAGE_NEXT = 1;
  public float splitLineX;
  public int direction;

  private final Rect src = new Rect();
  private final Rect dst = new Rect();
  private final Paint paint = new Paint();
  private final FilterAnimator filterAnimator;

  private List<Bitmap> images;
  private int[] colors;

  private int currentPage;
  private int nextPage;

  private int canvasWidth;
  private int canvasHeight;

  public PostMediaRenderer() {
    paint.setStyle(Paint.Style.FILL);
    filterAnimator = new FilterAnimator();
    direction = 1;
  }

  public void render(Canvas canvas) {
    // Read once so both halves use the same split while the animator keeps changing the field.
    float split = splitLineX;

    if (images != null && currentPage < images.size()) {
      Bitmap cImage = images.get(currentPage);
      Bitmap nImage = images.get(nextPage);

      setSource(PAGE_CURRENT, split);
      setDestination(PAGE_CURRENT, split);
      canvas.drawBitmap(cImage, src, dst, paint);

      setSource(PAGE_NEXT, split);
      setDestination(PAGE_NEXT, split);
      canvas.drawBitmap(nImage, src, dst, paint);
    } else if (colors != null) {
      paint.setColor(colors[currentPage]);
      setDestination(PAGE_CURRENT, split);
      canvas.drawRect(dst, paint);

      paint.setColor(colors[nextPage]);
      setDestination(PAGE_NEXT, split);
      canvas.drawRect(dst, paint);
    }
  }

  /**
   * With DIRECTION_RIGHT the current page fills the part right of the split and the next page the
   * left; DIRECTION_LEFT swaps them. Source and destination share bounds, so a bitmap of canvas
   * size is drawn unscaled.
   */
  private void setSource(int page, float split) {
    if ((direction == DIRECTION_RIGHT && page == PAGE_CURRENT)
        || (direction == DIRECTION_LEFT && page == PAGE_NEXT)) {
      src.top = 0;
      src.bottom = canvasHeight;
      src.left = Math.round(canvasWidth * split);
      src.right = canvasWidth;
    } else {
      src.top = 0;
      src.bottom = canvasHeight;
      src.left = 0;
      src.right = Math.round(canvasWidth * split);
    }
  }

  private void setDestination(int page, float split) {
    if ((direction == DIRECTION_RIGHT && page == PAGE_CURRENT)
        || (direction == DIRECTION_LEFT && page == PAGE_NEXT)) {
      dst.top = 0;
      dst.bottom = canvasHeight;
      dst.left = Math.round(canvasWidth * split);
      dst.right = canvasWidth;
    } else {
      dst.top = 0;
      dst.bottom = canvasHeight;
      dst.left = 0;
      dst.right = Math.round(canvasWidth * split);
    }
  }

  public int startAnimation(float velocity, int minimumFlingVelocity) {
    float from;
    float to;
    int pageAfterAnimation;

    if (direction == DIRECTION_RIGHT) {
      // A rightward swipe completes when past halfway or flung faster than the minimum, and
      // otherwise snaps back to 0 keeping the current page; split 0.3 with velocity 2000 against a
      // minimum of 500 completes to 1.
      if (splitLineX > 0.5 || (velocity > minimumFlingVelocity)) {
        from = splitLineX;
        to = 1;
        pageAfterAnimation = nextPage;
      } else {
        from = splitLineX;
        to = 0;
        pageAfterAnimation = currentPage;
      }
    } else {
      // Mirror of the right case: the line must pass below halfway or the velocity must be more
      // negative than the minimum.
      if (splitLineX < 0.5 || (velocity < -minimumFlingVelocity)) {
        from = splitLineX;
        to = 0;
        pageAfterAnimation = nextPage;
      } else {
        from = splitLineX;
        to = 1;
        pageAfterAnimation = currentPage;
      }
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        splitLineX = (float) valueAnimator.getAnimatedValue();
      }
    };

    final int i = pageAfterAnimation;
    Runnable endListener = new Runnable() {
      @Override
      public void run() {
        // The page is committed only when the animation ends, so getColor and getFilter call
        // stopAnimation first to force it.
        currentPage = i;
      }
    };
    filterAnimator.start(from, to, updateListener, endListener);

    // Returns the page that will be current, before the animation has run.
    return pageAfterAnimation;
  }

  public void stopAnimation() {
    filterAnimator.end();
  }

  public void setNextPage(int sign) {
    if (images != null) {
      // Adding the size before the modulo keeps the result non-negative: page 0 of 5 with sign -1
      // gives (0+5-1)%5 = 4.
      nextPage = (currentPage + images.size() + sign) % images.size();
    }

    if (colors != null) {
      nextPage = (currentPage + colors.length + sign) % colors.length;
    }
  }

  public void setImages(List<Bitmap> images) {
    this.images = images;
    this.colors = null;
  }

  public void setColors(int[] colors) {
    this.colors = colors;
    this.images = null;
  }

  public int getColor() {
    stopAnimation();
    // Returns 0 when images rather than colours are in use.
    return colors != null ? colors[currentPage] : 0;
  }

  public int getFilter() {
    stopAnimation();
    return currentPage;
  }

  public void setFilter(int filter) {
    currentPage = filter;
  }

  /**
   * A positive dx grows the split from 0 and reveals the next page from the left; otherwise it
   * shrinks from 1: width 1000 and dx -200 give split 0.8, with the next page in 800..1000. A dx
   * of 0 gives split 1, showing only the current page.
   */
  public void onFilterMove(float dx) {
    if (dx > 0) {
      splitLineX = dx / canvasWidth;
      direction = DIRECTION_RIGHT;
    } else {
      splitLineX = 1 + dx/ canvasWidth;
      direction = DIRECTION_LEFT;
    }
    setNextPage(direction);
  }

  public void setCanvasSize(int canvasWidth, int canvasHeight) {
    this.canvasWidth = canvasWidth;
    this.canvasHeight = canvasHeight;
  }

  public void onFilterDown() {
    stopAnimation();
  }

  public int onFilterUp(float velocity, int minimumFlingVelocity) {
    return startAnimation(velocity, minimumFlingVelocity);
  }
}
