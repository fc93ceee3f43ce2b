/*
 * Binds the fab view of PostSendActivity so a tap calls sendPost, after the BaseActivity binder
 * has bound its own views. DebouncingOnClickListener drops taps that arrive in quick succession.
 */
package com.brararen.deeme.userlists.chooser;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity$$ViewBinder;

public class PostSendActivity$$ViewBinder<T extends PostSendActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the layout has no fab view, naming sendPost in the message.
    view = finder.findRequiredView(source, R.id.fab, "method 'sendPost'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendPost();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
