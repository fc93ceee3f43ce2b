/*
 * A mutable holder for the source URI and the bitmap currently shown, written by the controller
 * and its load callback.
 */
package com.brararen.deeme.post.cropper;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageCropperModel {
    public Uri uri;
    public Bitmap image;
}
