/*
 * Binds the image and username views of a user row holder from the layout, and clears them on
 * unbind.
 */
package com.brararen.deeme.adapters.users;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class AbstractUserAdapter$ViewHolder$$ViewBinder<T extends AbstractUserAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Optional lookup: a layout without this id, such as a progress row, leaves the field null
    // instead of throwing.
    view = finder.findOptionalView(source, R.id.image_user, null);
    target.image = finder.castView(view, R.id.image_user, "field 'image'");
    view = finder.findOptionalView(source, R.id.text_username, null);
    target.userName = finder.castView(view, R.id.text_username, "field 'userName'");
  }

  @Override
  public void unbind(T target) {
    target.image = null;
    target.userName = null;
  }
}
