/*
 * Connects LoginFragment's four fields to views found by id and forwards edits in the email and
 * password fields to the fragment's error-clearing methods. It also wires the login and reset
 * buttons to onLogin and onShowPasswordReset through debounced click listeners. bind must run
 * after the fragment's layout exists, because every lookup is required and fails with the quoted
 * description when the id is absent. unbind nulls the fields but leaves the listeners on the
 * views.
 */
package com.brararen.deeme.fragments.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field or method in the error raised when the view is
    // missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.edit_email_layout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.edit_email_layout, "field 'emailLayout'");
    view = finder.findRequiredView(source, R.id.edit_password_layout, "field 'passwordLayout'");
    target.passwordLayout = finder.castView(view, R.id.edit_password_layout, "field 'passwordLayout'");
    view = finder.findRequiredView(source, R.id.edit_email, "field 'email' and method 'onEmailChanged'");
    target.email = finder.castView(view, R.id.edit_email, "field 'email'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailChanged();
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_password, "field 'password' and method 'passwordChanged'");
    target.password = finder.castView(view, R.id.edit_password, "field 'password'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.passwordChanged();
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    view = finder.findRequiredView(source, R.id.button_login, "method 'onLogin'");
    // The debouncing listener drops clicks that arrive before the previous one has been
    // dispatched, so a quick double tap does not call onLogin twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.password_reset, "method 'onShowPasswordReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPasswordReset();
      }
    });
  }

  /**
   * Only the four view fields are cleared, releasing references to the destroyed layout.
   */
  @Override public void unbind(T target) {
    target.emailLayout = null;
    target.passwordLayout = null;
    target.email = null;
    target.password = null;
  }
}
