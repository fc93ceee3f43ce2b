/*
 * Binds a ProfileShare view to its layout. bind looks up the required share image view and stores
 * it in the target's preview field. It also attaches a debounced click listener to the share
 * button that calls onShareClick. unbind clears only preview, so the click listener stays on the
 * button.
 */
package com.brararen.deeme.explore.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class ProfileShare$$ViewBinder<T extends com.brararen.deeme.explore.share.ProfileShare> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_image, "field 'preview'");
    target.preview = finder.castView(view, R.id.share_image, "field 'preview'");
    view = finder.findRequiredView(source, R.id.button_share_profile, "method 'onShareClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onShareClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.preview = null;
  }
}
