/*
 * Connects BlockedListFragment's blockedList field to the RecyclerView with id layout_blocked_list
 * on bind, and clears it on unbind so the fragment stops referring to that view.
 */
package com.brararen.deeme.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class BlockedListFragment$$ViewBinder<T extends com.brararen.deeme.settings.BlockedListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with the quoted description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.layout_blocked_list, "field 'blockedList'");
    target.blockedList = finder.<RecyclerView>castView(view, R.id.layout_blocked_list, "field 'blockedList'");
  }

  @Override public void unbind(T target) {
    target.blockedList = null;
  }
}
