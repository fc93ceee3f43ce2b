/*
 * Binds the comments fragment's views onto its fields and wires its send button. bind finds the
 * message input and the paged list in the source view and stores them in the target's fields. It
 * then gives the send button a debouncing click listener that calls sendMessage. unbind clears
 * only the two view fields; the fragment removes the button listener itself in onDestroyView.
 */
package com.brararen.deeme.comments;

import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;
import com.brararen.deeme.views.recyclerview.InversedPagedBinderRecyclerView;

public class AbstractCommentsFragment$$ViewBinder<T extends com.brararen.deeme.comments.AbstractCommentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted description
    // names the missing field in that error.
    view = finder.findRequiredView(source, R.id.message_text, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.message_text, "field 'messageText'");
    view = finder.findRequiredView(source, R.id.layout_list, "field 'list'");
    target.list = finder.castView(view, R.id.layout_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.send_message, "method 'sendMessage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.sendMessage();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.messageText = null;
    target.list = null;
  }
}
