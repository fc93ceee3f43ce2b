/*
 * Binds a group row's image and name views by id as required views and the unseen-count text as an
 * optional one, and nulls all three on unbind.
 */
package com.brararen.deeme.binders.users;

import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class GroupBinder$ViewHolder$$ViewBinder<T extends GroupBinder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_user, "field 'image'");
    target.image = finder.castView(view, R.id.image_user, "field 'image'");
    view = finder.findRequiredView(source, R.id.text_username, "field 'userName'");
    target.userName = finder.castView(view, R.id.text_username, "field 'userName'");
    // findOptionalView gives null when the layout has no unseen-count view, so unseenCount stays
    // null instead of binding failing, which is why setUnseenCount checks it.
    view = finder.findOptionalView(source, R.id.text_unseen_count, null);
    target.unseenCount = finder.castView(view, R.id.text_unseen_count, "field 'unseenCount'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.userName = null;
    target.unseenCount = null;
  }
}
