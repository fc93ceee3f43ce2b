/*
 * ButterKnife binder that finds the required layout_tabs_pager view, casts it to ViewPager and
 * assigns it to the fragment's tabsPager. unbind clears that field.
 */
package com.brararen.deeme.broadcasts;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class BroadcastsListFragment$$ViewBinder<T extends BroadcastsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.layout_tabs_pager, "field 'tabsPager'");
    target.tabsPager = (ViewPager) finder.castView(view, R.id.layout_tabs_pager, "field 'tabsPager'");
  }

  @Override public void unbind(T target) {
    target.tabsPager = null;
  }
}
