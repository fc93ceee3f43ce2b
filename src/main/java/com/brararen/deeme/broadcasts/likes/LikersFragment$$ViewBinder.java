/*
 * Connects a LikersFragment to its views through ButterKnife. bind finds the required views with
 * ids layout_refresh and layout_list in the source and casts them into the refreshLayout and list
 * fields. unbind sets both fields to null so the fragment no longer refers to those views.
 */
package com.brararen.deeme.broadcasts.likes;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.views.recyclerview.PagedBinderRecyclerView;

public class LikersFragment$$ViewBinder<T extends com.brararen.deeme.broadcasts.likes.LikersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.layout_refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.layout_list, "field 'list'");
    target.list = finder.castView(view, R.id.layout_list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.refreshLayout = null;
    target.list = null;
  }
}
