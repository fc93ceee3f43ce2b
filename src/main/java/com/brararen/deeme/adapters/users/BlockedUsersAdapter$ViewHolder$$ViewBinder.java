/*
 * Extends the base user row binding with the required unblock button.
 */
package com.brararen.deeme.adapters.users;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class BlockedUsersAdapter$ViewHolder$$ViewBinder<T extends BlockedUsersAdapter.ViewHolder> extends AbstractUserAdapter$ViewHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A required view: a layout without button_unblock makes binding fail at once.
    view = finder.findRequiredView(source, R.id.button_unblock, "field 'buttonUnblock'");
    target.buttonUnblock = finder.castView(view, R.id.button_unblock, "field 'buttonUnblock'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.buttonUnblock = null;
  }
}
