/*
 * Drawable that draws text centred across and down its bounds. The text is laid out into a
 * StaticLayout each time the bounds change, and that layout is drawn on every draw call.
 */
package com.brararen.deeme.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextDrawable extends Drawable {

  private final CharSequence text;
  private final TextPaint paint;
  /**
   * Set only in onBoundsChange, so bounds must be set before draw is called.
   */
  private StaticLayout textLayout;

  public TextDrawable(CharSequence text, float textSize, int textColor) {
    this.text = text;
    this.paint = new TextPaint();
    paint.setColor(textColor);
    paint.setTextSize(textSize);
    paint.setAntiAlias(true);
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.save();
    // Vertical shift centres the text: bounds 100 high and a layout 40 high give a 30-pixel
    // offset.
    canvas.translate(getBounds().left, (getBounds().height() - textLayout.getHeight()) / 2);
    textLayout.draw(canvas);
    canvas.restore();
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }


  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // Wraps the text to the new width with centred lines and a 0.75 spacing multiplier, so lines
    // sit tighter than normal.
    textLayout = new StaticLayout(text, paint, bounds.width(),
        Layout.Alignment.ALIGN_CENTER, 0.75f, 0.0f, false);
  }
}
