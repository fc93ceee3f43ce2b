/*
 * Extends the base user row binding with the required invite button.
 */
package com.brararen.deeme.adapters.users;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class InvitableHorizontalUsersAdapter$ViewHolder$$ViewBinder<T extends InvitableHorizontalUsersAdapter.ViewHolder> extends AbstractUserAdapter$ViewHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A required view: a layout without button_invite makes binding fail at once.
    view = finder.findRequiredView(source, R.id.button_invite, "field 'buttonInvite'");
    target.buttonInvite = finder.castView(view, R.id.button_invite, "field 'buttonInvite'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.buttonInvite = null;
  }
}
