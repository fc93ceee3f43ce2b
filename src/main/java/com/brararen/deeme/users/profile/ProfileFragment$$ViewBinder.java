/*
 * Binds the fragment's swipe-refresh field to the view with that ID when views are bound, and the
 * lookup fails if the view is missing. Unbind clears the field again, so the fragment keeps no
 * reference to a destroyed view.
 */
package com.brararen.deeme.users.profile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.layout_refresh, "field 'refresh'");
    target.refresh = (SwipeRefreshLayout) finder.castView(view, R.id.layout_refresh, "field 'refresh'");
  }

  @Override public void unbind(T target) {
    target.refresh = null;
  }
}
