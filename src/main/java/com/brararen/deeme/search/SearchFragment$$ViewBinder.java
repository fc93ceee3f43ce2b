/*
 * Finds the required list view by id in the source, casts it and assigns it to the fragment's list
 * field; unbind sets that field back to null.
 */
package com.brararen.deeme.search;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.views.recyclerview.PagedBinderRecyclerView;

// Generated code from Butter Knife. Do not modify!
public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_list, "field 'list'");
    target.list = finder.castView(view, R.id.layout_list, "field 'list'");
  }

  @Override public void unbind(T target) {
    // Fragment callbacks check list for null, so results arriving after this point are ignored.
    target.list = null;
  }
}
