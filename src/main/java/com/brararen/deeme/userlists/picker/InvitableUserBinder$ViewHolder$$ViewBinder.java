/*
 * Fills the image, userName and invite fields of an InvitableUserBinder.ViewHolder from its item
 * view by resource id, and clears them again on unbind.
 */
package com.brararen.deeme.userlists.picker;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class InvitableUserBinder$ViewHolder$$ViewBinder<T extends InvitableUserBinder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the layout lacks the id; castView
    // then casts the view to the field's type.
    view = (View) finder.findRequiredView(source, R.id.image_user, "field 'image'");
    target.image = finder.castView(view, R.id.image_user, "field 'image'");
    view = (View) finder.findRequiredView(source, R.id.text_username, "field 'userName'");
    target.userName = finder.castView(view, R.id.text_username, "field 'userName'");
    view = (View) finder.findRequiredView(source, R.id.button_invite, "field 'invite'");
    target.invite = finder.castView(view, R.id.button_invite, "field 'invite'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields lets the holder drop its references to the views.
    target.image = null;
    target.userName = null;
    target.invite = null;
  }
}
