/*
 * Wires the cropper fragment to its layout. Three required views are looked up, cast to the field
 * types and stored in the fragment's fields. The close, rotate and crop buttons get click
 * listeners that forward to the fragment's methods of the same names. unbind clears only the three
 * fields and leaves the listeners on the views.
 */
package com.brararen.deeme.post.cropper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;
import com.brararen.deeme.post.cropper.view.CropperCanvas;

public class ImageCropperFragment$$ViewBinder<T extends ImageCropperFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the field if the id is absent from the
    // layout. castView then casts to the field's declared type.
    view = finder.findRequiredView(source, R.id.view_cropper_canvas, "field 'cropperCanvas'");
    target.cropperCanvas = finder.castView(view, R.id.view_cropper_canvas, "field 'cropperCanvas'");
    view = finder.findRequiredView(source, R.id.layout_cropper_ui, "field 'cropperUI'");
    target.cropperUI = finder.castView(view, R.id.layout_cropper_ui, "field 'cropperUI'");
    view = finder.findRequiredView(source, R.id.progress_image, "field 'imageProgress'");
    target.imageProgress = finder.castView(view, R.id.progress_image, "field 'imageProgress'");
    view = finder.findRequiredView(source, R.id.button_close, "method 'onClose'");
    // The debouncing listener ignores a click that arrives before the previous click's posted
    // reset has run. This keeps a quick double tap from running a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClose();
      }
    });
    view = finder.findRequiredView(source, R.id.button_rotate, "method 'onRotate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRotate();
      }
    });
    view = finder.findRequiredView(source, R.id.button_crop, "method 'onCrop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCrop();
      }
    });
  }

  /**
   * Nulling the fields stops the fragment from holding views from a destroyed layout. The click
   * listeners are not removed.
   */
  @Override public void unbind(T target) {
    target.cropperCanvas = null;
    target.cropperUI = null;
    target.imageProgress = null;
  }
}
