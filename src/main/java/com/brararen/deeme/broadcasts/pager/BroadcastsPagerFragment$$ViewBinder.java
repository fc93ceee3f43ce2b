/*
 * Finds the required R.id.pager view in the source, casts it to ViewPager and stores it in the
 * target's pager field; unbind clears that field again.
 */
package com.brararen.deeme.broadcasts.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class BroadcastsPagerFragment$$ViewBinder<T extends BroadcastsPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
  }
}
