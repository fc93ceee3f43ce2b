/*
 * Binds PhotoCropFragment's photo field to its view and sends clicks on the crop button to
 * onCropClick through a debounced listener; unbind clears only the photo field. Both ids are
 * required, so binding fails with the quoted description if either is missing.
 */
package com.brararen.deeme.fragments.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class PhotoCropFragment$$ViewBinder<T extends PhotoCropFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'photo'");
    target.photo = finder.castView(view, R.id.photo, "field 'photo'");
    view = finder.findRequiredView(source, R.id.button_crop, "method 'onCropClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCropClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.photo = null;
  }
}
