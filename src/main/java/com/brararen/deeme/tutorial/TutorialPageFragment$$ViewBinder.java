/*
 * Uses ButterKnife to bind TutorialPageFragment's swipe hint, image, title and bottom text views,
 * and clears them on unbind. All four are required lookups, so binding throws if the layout lacks
 * any of these ids.
 */
package com.brararen.deeme.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class TutorialPageFragment$$ViewBinder<T extends TutorialPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_text, "field 'swipeText'");
    target.swipeText = finder.castView(view, R.id.swipe_text, "field 'swipeText'");
    view = finder.findRequiredView(source, R.id.tutorial_image, "field 'image'");
    target.image = finder.castView(view, R.id.tutorial_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.tutorial_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.tutorial_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.bottom_text, "field 'bottomTextView'");
    target.bottomTextView = finder.castView(view, R.id.bottom_text, "field 'bottomTextView'");
  }

  /**
   * Nulling every field lets the fragment release its old view hierarchy when its view is
   * destroyed but the fragment itself is kept.
   */
  @Override public void unbind(T target) {
    target.swipeText = null;
    target.image = null;
    target.titleView = null;
    target.bottomTextView = null;
  }
}
