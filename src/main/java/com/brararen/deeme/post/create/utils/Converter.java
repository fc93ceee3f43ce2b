/*
 * Converts coordinates and lengths between a display area and an image shown in it with
 * centre-crop fit. The image is scaled uniformly until it covers the display on both axes, and the
 * overflow is split evenly between both sides. Changing either size recalculates every factor.
 */
package com.brararen.deeme.post.create.utils;

public class Converter {
  private int displayWidth;
  private int displayHeight;
  private int imageWidth;
  private int imageHeight;

  private float displayScaleWidth;
  private float displayScaleHeight;
  private float imageScaleWidth;
  private float imageScaleHeight;
  private float displayScale;
  private float imageScale;

  private int imagePaddingLeft;
  private int imagePaddingTop;

  public Converter(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
    this.displayWidth = displayWidth;
    this.displayHeight = displayHeight;
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
    calculate();
  }

  private void calculate() {
    displayScaleWidth = ((float) displayWidth) / imageWidth;
    displayScaleHeight = ((float) displayHeight) / imageHeight;
    // The max display factor makes the image cover the display, and the min image factor is its
    // inverse; display 1080x1080 with image 1080x1920 gives displayScale 1, imageScale 1,
    // imagePaddingTop round((1920-1080)/2) = 420 and imagePaddingLeft 0.
    displayScale = Math.max(displayScaleWidth, displayScaleHeight);
    imageScaleWidth = ((float) imageWidth) / displayWidth;
    imageScaleHeight = ((float) imageHeight) / displayHeight;
    imageScale = Math.min(imageScaleWidth, imageScaleHeight);

    // Paddings are the image pixels cropped off the left and top, in image units.
    imagePaddingLeft = Math.round((imageWidth - displayWidth * imageScale) / 2);
    imagePaddingTop = Math.round((imageHeight - displayHeight * imageScale) / 2);
  }

  public void setDisplaySize(int displayWidth, int displayHeight) {
    this.displayWidth = displayWidth;
    this.displayHeight = displayHeight;
    calculate();
  }

  public void setImageSize(int imageWidth, int imageHeight) {
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
    calculate();
  }

  /**
   * The per-axis methods use each axis's own factor, so they stretch non-uniformly when aspect
   * ratios differ, unlike mapToImage and mapToDisplay.
   */
  public int scaleToImageByWidth(int value) {
    return Math.round(value * imageScaleWidth);
  }

  public int scaleToImageByHeight(int value) {
    return Math.round(value * imageScaleHeight);
  }

  public int scaleToDisplayByWidth(int value) {
    return Math.round(value * displayScaleWidth);
  }

  public int scaleToDisplayByHeight(int value) {
    return Math.round(value * displayScaleHeight);
  }

  public int scaleToDisplay(int value) {
    return Math.round(value * displayScale);
  }

  /**
   * In the example above, display (0,0) maps to image (0,420), and mapToDisplay maps it back.
   */
  public int[] mapToImage(int displayX, int displayY) {
    return new int[] {
        Math.round(imageScale * displayX + imagePaddingLeft),
        Math.round(imageScale * displayY + imagePaddingTop)
    };
  }

  public int[] mapToDisplay(int imageX, int imageY) {
    return new int[] {
        Math.round(displayScale * (imageX - imagePaddingLeft)),
        Math.round(displayScale * (imageY - imagePaddingTop))
    };
  }
}
