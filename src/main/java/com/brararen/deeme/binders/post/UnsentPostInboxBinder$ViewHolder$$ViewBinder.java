/*
 * Looks up the three views of an unsent-post row by resource id, stores them in the holder's
 * fields, and clears those fields again on unbind.
 */
package com.brararen.deeme.binders.post;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class UnsentPostInboxBinder$ViewHolder$$ViewBinder<T extends UnsentPostInboxBinder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup uses findRequiredView, so a layout that lacks any of these ids makes binding
    // fail instead of leaving a field null.
    view = finder.findRequiredView(source, R.id.text_recipients, "field 'recipientsText'");
    target.recipientsText = finder.castView(view, R.id.text_recipients, "field 'recipientsText'");
    view = finder.findRequiredView(source, R.id.error_holder, "field 'error'");
    target.error = finder.castView(view, R.id.error_holder, "field 'error'");
    view = finder.findRequiredView(source, R.id.sending_animation, "field 'sending'");
    target.sending = finder.castView(view, R.id.sending_animation, "field 'sending'");
  }

  @Override public void unbind(T target) {
    target.recipientsText = null;
    target.error = null;
    target.sending = null;
  }
}
