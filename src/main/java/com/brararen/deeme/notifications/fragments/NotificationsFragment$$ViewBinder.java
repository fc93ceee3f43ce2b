/*
 * Binds the fragment's three view fields to their layout views by id and clears them again on
 * unbind.
 */
package com.brararen.deeme.notifications.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.views.RefreshLayout;

public class NotificationsFragment$$ViewBinder<T extends com.brararen.deeme.notifications.fragments.NotificationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and the message names the
    // field. castView converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.layout_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.layout_refresh, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.notifications_list, "field 'list'");
    target.list = finder.castView(view, R.id.notifications_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_list, "field 'emptyText'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields stops the fragment from keeping views after its view is torn down.
    target.refreshLayout = null;
    target.list = null;
    target.emptyText = null;
  }
}
