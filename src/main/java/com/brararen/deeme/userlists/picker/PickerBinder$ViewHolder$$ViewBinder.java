/*
 * Looks up the image, name, verified icon and selection views of a PickerBinder.ViewHolder by
 * resource id, stores them in its fields, and clears them on unbind. Every lookup is required, so
 * a layout missing any of these ids fails at bind time.
 */
package com.brararen.deeme.userlists.picker;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class PickerBinder$ViewHolder$$ViewBinder<T extends PickerBinder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.image_user, "field 'image'");
    target.image = finder.castView(view, R.id.image_user, "field 'image'");
    view = (View) finder.findRequiredView(source, R.id.text_username, "field 'userName'");
    target.userName = finder.castView(view, R.id.text_username, "field 'userName'");
    view = (View) finder.findRequiredView(source, R.id.verified_icon, "field 'verifiedIcon'");
    target.verifiedIcon = finder.castView(view, R.id.verified_icon, "field 'verifiedIcon'");
    view = (View) finder.findRequiredView(source, R.id.user_selected, "field 'checkbox'");
    // The checkbox field is declared as a plain View, so the found view is stored without
    // castView.
    target.checkbox = view;
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.userName = null;
    target.verifiedIcon = null;
    target.checkbox = null;
  }
}
