/*
 * Binds the fragment's pager field to the view with id pager during a ButterKnife binding pass,
 * and clears the field on unbind so the fragment drops its view reference.
 */
package com.brararen.deeme.post.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class PostsPagerFragment$$ViewBinder<T extends PostsPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
  }
}
