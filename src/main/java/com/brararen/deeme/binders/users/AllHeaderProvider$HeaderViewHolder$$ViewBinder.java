/*
 * Finds the header's TextView by id and stores it in the holder's text field, failing if the
 * layout lacks it, and clears the field on unbind.
 */
package com.brararen.deeme.binders.users;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class AllHeaderProvider$HeaderViewHolder$$ViewBinder<T extends AllHeaderProvider.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.text = null;
  }
}
