/*
 * Uses ButterKnife to bind TutorialLastFragment's title, two text views, image and finish button
 * to views in the given source, and routes button clicks to onFinish. Unbind drops every view
 * reference so the fragment keeps none once its view is gone.
 */
package com.brararen.deeme.tutorial;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class TutorialLastFragment$$ViewBinder<T extends TutorialLastFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_text1, "field 'text1View'");
    target.text1View = finder.castView(view, R.id.tutorial_text1, "field 'text1View'");
    view = finder.findRequiredView(source, R.id.tutorial_text2, "field 'text2View'");
    target.text2View = finder.castView(view, R.id.tutorial_text2, "field 'text2View'");
    view = finder.findRequiredView(source, R.id.tutorial_image, "field 'image'");
    target.image = finder.castView(view, R.id.tutorial_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.tutorial_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.tutorial_title, "field 'titleView'");
    // One lookup serves both the field and the click handler, so the description names both for
    // the error raised if the view is missing.
    view = finder.findRequiredView(source, R.id.button_finish, "field 'finishButton' and method 'onFinish'");
    target.finishButton = finder.castView(view, R.id.button_finish, "field 'finishButton'");
    // DebouncingOnClickListener drops clicks that come right after another one, which keeps a
    // double tap from running onFinish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onFinish();
      }
    });
  }

  /**
   * Only field references are cleared here. The click listener stays attached to the button view
   * itself.
   */
  @Override public void unbind(T target) {
    target.text1View = null;
    target.text2View = null;
    target.image = null;
    target.titleView = null;
    target.finishButton = null;
  }
}
