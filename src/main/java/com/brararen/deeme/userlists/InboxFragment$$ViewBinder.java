/*
 * Fills the inbox fragment's view fields from the inflated layout. bind looks up four required
 * views by id and casts three of them to their field types; tutorialLayout stays a plain View.
 * unbind clears those same fields.
 */
package com.brararen.deeme.userlists;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.views.ScrollerView;

public class InboxFragment$$ViewBinder<T extends com.brararen.deeme.userlists.InboxFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes the field's name as a description, so a missing or wrongly typed view is
   * reported under that field's name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_explore, "field 'tutorialLayout'");
    target.tutorialLayout = view;
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'refresh'");
    target.refresh = (SwipeRefreshLayout) finder.castView(view, R.id.layout_refresh, "field 'refresh'");
    view = finder.findRequiredView(source, R.id.layout_list, "field 'list'");
    target.list = (RecyclerView) finder.castView(view, R.id.layout_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.scroller, "field 'scroller'");
    target.scroller = (ScrollerView) finder.castView(view, R.id.scroller, "field 'scroller'");
  }

  /**
   * Nulls every field that bind set, so the fragment stops holding these views.
   */
  @Override public void unbind(T target) {
    target.tutorialLayout = null;
    target.refresh = null;
    target.list = null;
    target.scroller = null;
  }
}
