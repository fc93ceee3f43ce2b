/*
 * Binds the required pager view by its id into the target's pager field, and unbind sets that
 * field back to null.
 */
package com.brararen.deeme.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class MainActivityFragment$$ViewBinder<T extends com.brararen.deeme.fragments.MainActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
  }
}
