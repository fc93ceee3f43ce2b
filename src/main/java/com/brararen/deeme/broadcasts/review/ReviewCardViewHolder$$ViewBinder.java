/*
 * Binds a review card row holder's four view fields to views found by id in the row, and nulls
 * those fields on unbind.
 */
package com.brararen.deeme.broadcasts.review;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class ReviewCardViewHolder$$ViewBinder<T extends ReviewCardViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a row layout missing one of these ids fails here, naming the
   * field. castView turns each found view into the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.negative_button, "field 'negative'");
    target.negative = finder.castView(view, R.id.negative_button, "field 'negative'");
    view = finder.findRequiredView(source, R.id.positive_button, "field 'positive'");
    target.positive = finder.castView(view, R.id.positive_button, "field 'positive'");
    view = finder.findRequiredView(source, R.id.main_text, "field 'mainText'");
    target.mainText = finder.castView(view, R.id.main_text, "field 'mainText'");
    view = finder.findRequiredView(source, R.id.sub_text, "field 'subText'");
    target.subText = finder.castView(view, R.id.sub_text, "field 'subText'");
  }

  /**
   * Clearing the fields releases the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.negative = null;
    target.positive = null;
    target.mainText = null;
    target.subText = null;
  }
}
