/*
 * Binds a UserBinder.ViewHolder's image, its name and, when the layout has it, its unseen-count
 * view by resource id; unbind resets all three to null.
 */
package com.brararen.deeme.binders.users;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class UserBinder$ViewHolder$$ViewBinder<T extends UserBinder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_user, "field 'image'");
    target.image = finder.castView(view, R.id.image_user, "field 'image'");
    view = finder.findRequiredView(source, R.id.text_username, "field 'userName'");
    target.userName = finder.castView(view, R.id.text_username, "field 'userName'");
    // Passing null as the description makes this lookup optional: a missing view yields null,
    // which setUnseenCount checks for.
    view = finder.findOptionalView(source, R.id.text_unseen_count, null);
    target.unseenCount = finder.castView(view, R.id.text_unseen_count, "field 'unseenCount'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.userName = null;
    target.unseenCount = null;
  }
}
