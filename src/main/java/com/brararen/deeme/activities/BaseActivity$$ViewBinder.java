/*
 * Generated ButterKnife binder: it fills the activity's optional progress view and clears it on
 * unbind.
 */
package com.brararen.deeme.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup leaves the field null when the layout has no progress bar.
    view = finder.findOptionalView(source, R.id.activity_progress_bar, null);
    target.progressView = (View) view;
  }

  @Override public void unbind(T target) {
    target.progressView = null;
  }
}
