/*
 * The calls the controller makes on the cropper screen: show a bitmap, report a load failure,
 * produce the full and visible crops, and move on to post creation.
 */
package com.brararen.deeme.post.cropper;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageCropperViewInterface {
    void setImage(Bitmap image);
    void onShowPostCreate(boolean addToBackStack);

    Bitmap cropFullImage();
    Bitmap cropVisibleImage();

    void showError(FailReason failReason);
}
