/*
 * Hooks the fab view for PostsListActivity on top of the base activity binding. A debounced click
 * listener calls startCamera. unbind only delegates, since no field is bound here.
 */
package com.brararen.deeme.post.list;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity$$ViewBinder;

public class PostsListActivity$$ViewBinder<T extends PostsListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.fab, "method 'startCamera'");
    // DebouncingOnClickListener drops further clicks until the current frame has passed, so a
    // quick double tap calls startCamera only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startCamera();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
