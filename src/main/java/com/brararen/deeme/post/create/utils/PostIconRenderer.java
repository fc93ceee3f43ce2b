/*
 * Draws and edits icons in a 1080x1920 space that displayMatrix maps to the screen. Screen touch
 * points go through the inverse of displayMatrix. A down event picks the topmost icon whose
 * rendered pixels, or pixels within 15 of the touch, are non-transparent, and moves it to the end
 * of the list so it draws last. Later move, scale and rotate calls post-multiply that active
 * icon's matrix. setIcons must run before touches or rendering.
 */
package com.brararen.deeme.post.create.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.Nullable;

import com.brararen.deeme.post.create.views.DrawableIcon;
import com.brararen.deeme.post.create.views.GestureHandler;

import java.util.List;

public class PostIconRenderer implements GestureHandler.PostIconTouchListener {
  private final Matrix iconBaseMatrix = new Matrix();
  private final Matrix drawMatrix = new Matrix();
  private Matrix displayMatrix = new Matrix();
  private final Matrix displayMatrixInverse = new Matrix();
  private List<DrawableIcon> icons;

  private Bitmap tempBitmap;
  private Canvas tempCanvas;

  private DrawableIcon activeIcon;

  private IconDragListener listener;

  public PostIconRenderer() {
    // Scratch surface for hit tests, sized to the icon space.
    tempBitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    tempCanvas = new Canvas(tempBitmap);
  }

  public void setIconDragListener(IconDragListener listener) {
    this.listener = listener;
  }

  public void calculateIconBaseMatrix(int iconSvgSize) {
    // Icons are scaled so iconSvgSize units become 1920 and are centred on the origin; iconSvgSize
    // 100 gives scale 19.2 and a shift of -960 on both axes.
    float baseIconSize = 1920;
    float baseIconScale = baseIconSize / iconSvgSize;
    iconBaseMatrix.reset();
    iconBaseMatrix.postScale(baseIconScale, baseIconScale);
    iconBaseMatrix.postTranslate(-baseIconSize / 2f, -baseIconSize / 2f);
  }

  @Override
  public boolean onIconDown(float x, float y) {
    float[] touchPoint = {x, y};
    // Inverted on every call because setDisplayMatrix keeps the caller's matrix object, which may
    // change later.
    displayMatrix.invert(displayMatrixInverse);
    displayMatrixInverse.mapPoints(touchPoint);

    tempBitmap.eraseColor(Color.TRANSPARENT);
    DrawableIcon temp = null;
    // Scans from the end of the list because later icons are drawn on top.
    for (int i = icons.size() -1; i >= 0; i--) {
      DrawableIcon icon = icons.get(i);
      if (icon.picture != null && testIconTouch((int) touchPoint[0], (int) touchPoint[1], icon)) {
        temp = icon;
        if (listener != null) {
          listener.onIconDown();
        }
        break;
      }
    }

    if (temp != null) {
      activeIcon = temp;
      // Moving the chosen icon to the end makes render draw it over the others.
      icons.remove(activeIcon);
      icons.add(activeIcon);
      return true;
    }
    return false;
  }

  private boolean testIconTouch(int x, int y, DrawableIcon icon) {
    tempCanvas.save();
    drawMatrix.set(iconBaseMatrix);
    drawMatrix.postConcat(icon.matrix);
    tempCanvas.setMatrix(drawMatrix);
    tempCanvas.drawPicture(icon.picture);
    tempCanvas.restore();
    int px = tempBitmap.getPixel(x, y);
    if (Color.alpha(px) > 0) {
      return true;
    } else {
      // Checks the edges of a square reaching 15 pixels from the touch, plus the horizontal and
      // vertical lines through it, so a touch near thin strokes still hits; the inner loop over j
      // only varies the left and right edge samples.
      for (int i = 0; i < 30; i++) {
        for (int j = 0; j < 30; j++) {
          if (testPoint(tempBitmap, x, y, i, j)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private boolean testPoint(Bitmap tempBitmap, int x, int y, int i, int j) {
    return test(tempBitmap, x - 15 + i, y - 15) ||
        test(tempBitmap, x - 15 + i, y + 15) ||
        test(tempBitmap, x - 15, y - 15 + j) ||
        test(tempBitmap, x + 15, y - 15 + j) ||
        test(tempBitmap, x - 15 + i, y) ||
        test(tempBitmap, x, y - 15 + i);
  }

  private boolean test(Bitmap tempBitmap, int x, int y) {
    // Points off the bitmap count as misses, since getPixel throws outside its bounds.
    if (x >= 0 && x < tempBitmap.getWidth() && y >= 0 && y < tempBitmap.getHeight()) {
      int px = tempBitmap.getPixel(x, y);
      return Color.alpha(px) > 0;
    } else {
      return false;
    }
  }

  @Override
  public void onIconUp(float x, float y) {
    if (listener != null) {
      listener.onIconUp(activeIcon, x, y);
    }
  }

  @Override
  public void onIconMove(float x, float y, float dx, float dy) {
    float[] scaledDelta = { dx, dy };
    displayMatrix.invert(displayMatrixInverse);
    displayMatrixInverse.mapPoints(scaledDelta);
    activeIcon.matrix.postTranslate(scaledDelta[0], scaledDelta[1]);
    if (listener != null) {
      listener.onIconMove(x, y);
    }
  }

  @Override
  public void onIconScale(float scale, float fx, float fy) {
    // A step is applied only if the resulting scale stays between 0.036458 and 1.25, and is
    // otherwise dropped rather than clamped; at scale 1.2 a step of 1.1 gives 1.32 and is ignored.
    if (!(getIconScale() * scale > 1.25f) && !(getIconScale() * scale < 0.036458f)) {
      float[] scaledFocus = {fx, fy};
      displayMatrix.invert(displayMatrixInverse);
      displayMatrixInverse.mapPoints(scaledFocus);
      activeIcon.matrix.postScale(scale, scale, scaledFocus[0], scaledFocus[1]);
    }
  }

  @Override
  public void onIconRotate(float angle, float x, float y) {
    float[] scaledFocus = {x, y};
    displayMatrix.invert(displayMatrixInverse);
    displayMatrixInverse.mapPoints(scaledFocus);
    activeIcon.matrix.postRotate(angle, scaledFocus[0], scaledFocus[1]);
  }

  public void render(Canvas canvas) {
    for (DrawableIcon icon : icons) {
      if (icon.picture != null) {
        canvas.save();

        // Order: base sizing and centring, the icon's own placement, then the mapping to the
        // screen.
        drawMatrix.set(iconBaseMatrix);
        drawMatrix.postConcat(icon.matrix);
        drawMatrix.postConcat(displayMatrix);
        canvas.setMatrix(drawMatrix);

        canvas.drawPicture(icon.picture);

        canvas.restore();
      }
    }
  }

  public void setDisplayMatrix(Matrix displayMatrix) {
    // Keeps the caller's matrix object itself, so later changes to it show up in rendering and
    // touch mapping.
    this.displayMatrix = displayMatrix;
    this.displayMatrix.invert(displayMatrixInverse);
  }

  public float getIconScale() {
    float[] values = new float[9];
    activeIcon.matrix.getValues(values);
    // For uniform scale s and rotation θ, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so their
    // hypotenuse gives s whatever the rotation.
    return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
  }

  public void setIcons(List<DrawableIcon> icons) {
    this.icons = icons;
  }

  public interface IconDragListener {
    void onIconDown();

    void onIconUp(@Nullable DrawableIcon currentIcon, float x, float y);

    void onIconMove(float x, float y);
  }
}
