/*
 * Draws icon pictures onto a given bitmap. Each picture is scaled so its width becomes
 * baseIconSize and centred on the origin, then the icon's own matrix is applied. Finally it is
 * shifted by the point where the display origin falls in a 1080x1920 image under centre-crop
 * mapping.
 */
package com.brararen.deeme.post.create.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.brararen.deeme.post.create.views.DrawableIcon;

import java.util.List;

public class IconsDrawer {
  private final float baseIconSize;
  private final float paddingX;
  private final float paddingY;
  private final Matrix drawMatrix;
  private final Matrix baseMatrix;
  private final List<DrawableIcon> icons;

  public IconsDrawer(List<DrawableIcon> icons, float baseIconSize, int displayWidth, int displayHeight) {
    this.icons = icons;
    this.baseIconSize = baseIconSize;
    this.drawMatrix = new Matrix();
    this.baseMatrix = calculateIconBaseMatrix();

    // The offset is where display (0,0) lands in a 1080x1920 image via Converter.mapToImage, for
    // example (0,420) for a 1080x1080 display.
    Converter converter = new Converter(displayWidth, displayHeight, 1080, 1920);
    int[] origin = converter.mapToImage(0, 0);
    this.paddingX = origin[0];
    this.paddingY = origin[1];
  }

  /**
   * Draws in place on the bitmap passed in and returns that same instance, so it must be mutable
   * for Canvas.
   */
  public Bitmap drawIcons(Bitmap bitmap) {
    if (isSomethingToDraw()) {
      Canvas canvas = new Canvas(bitmap);
      for (DrawableIcon icon : icons) {
        if (icon.picture != null) {
          drawIcon(canvas, icon);
        }
      }
    }
    return bitmap;
  }

  private void drawIcon(Canvas canvas, DrawableIcon icon) {
    canvas.save();

    drawMatrix.reset();
    drawMatrix.postConcat(baseMatrix);
    drawMatrix.postConcat(icon.matrix);
    // Order matters: base sizing and centring first, then the icon's placement, then the image
    // offset.
    drawMatrix.postTranslate(paddingX, paddingY);
    canvas.setMatrix(drawMatrix);

    canvas.drawPicture(icon.picture);

    canvas.restore();
  }

  private Matrix calculateIconBaseMatrix() {
    Matrix baseMatrix = new Matrix();
    if (isSomethingToDraw()) {
      // The scale is taken from the first icon's picture width and shared by all icons.
      float baseIconScale = baseIconSize / icons.get(0).picture.getWidth();
      baseMatrix.reset();
      baseMatrix.postScale(baseIconScale, baseIconScale);
      baseMatrix.postTranslate(-baseIconSize / 2f, -baseIconSize / 2f);
    }
    return baseMatrix;
  }

  private boolean isSomethingToDraw() {
    return !icons.isEmpty() && icons.get(0).picture != null;
  }
}
