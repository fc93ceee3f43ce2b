/*
 * Connects an AbstractUserListFragment to its layout: bind looks up the paged list and the
 * swipe-refresh container by id, each one required, casts them to their field types and stores
 * them, and unbind sets both fields back to null.
 */
package com.brararen.deeme.users;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.views.recyclerview.PagedRecyclerView;

public class AbstractUserListFragment$$ViewBinder<T extends com.brararen.deeme.users.AbstractUserListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_list, "field 'list'");
    target.list = (PagedRecyclerView) finder.castView(view, R.id.layout_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'refreshLayout'");
    target.refreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.layout_refresh, "field 'refreshLayout'");
  }

  /**
   * Only the two references are cleared; the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.list = null;
    target.refreshLayout = null;
  }
}
