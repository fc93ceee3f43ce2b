/*
 * Wires the add-members button to UserPickerActivity.addMembers once the base binder has bound its
 * own views. Taps go through a debouncing listener, so near-simultaneous taps collapse into one
 * call.
 */
package com.brararen.deeme.userlists.picker;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity$$ViewBinder;

public class UserPickerActivity$$ViewBinder<T extends com.brararen.deeme.userlists.picker.UserPickerActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the view is absent, and the string names this binding in that
    // error.
    view = finder.findRequiredView(source, R.id.add_members, "method 'addMembers'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.addMembers();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
