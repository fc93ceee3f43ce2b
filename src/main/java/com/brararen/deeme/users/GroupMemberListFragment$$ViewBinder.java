/*
 * Looks up the fragment's refresh layout and list by view id in the given source and assigns them
 * to its fields. A missing id fails the lookup. unbind sets both fields to null so the fragment no
 * longer holds the views.
 */
package com.brararen.deeme.users;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.views.RefreshLayout;

public class GroupMemberListFragment$$ViewBinder<T extends GroupMemberListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.layout_refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.refreshLayout = null;
    target.list = null;
  }
}
