/*
 * Looks up the fragment's list, swipe-refresh container and empty-list label in a root view and
 * stores each, cast to its declared type, in the fragment's fields. unbind clears the same three
 * fields, so the fragment holds no view references afterwards.
 */
package com.brararen.deeme.post.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class PostsListFragment$$ViewBinder<T extends PostsListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is used for every id, so a layout lacking any of these views fails during
    // bind instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.layout_list, "field 'list'");
    target.list = (RecyclerView) finder.castView(view, R.id.layout_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'refresh'");
    target.refresh = (SwipeRefreshLayout) finder.castView(view, R.id.layout_refresh, "field 'refresh'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyListIndicator'");
    target.emptyListIndicator = (TextView) finder.castView(view, R.id.empty_list, "field 'emptyListIndicator'");
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.refresh = null;
    target.emptyListIndicator = null;
  }
}
