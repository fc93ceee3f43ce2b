/*
 * Wires ChangePasswordFragment to its layout. bind looks up each view by id and stores the three
 * input layouts, the three edit texts and the forgot-password text in the fragment's fields. It
 * also attaches click listeners that call forgotPassword and changePasswordClick. unbind clears
 * only the fields; the click listeners stay on the views.
 */
package com.brararen.deeme.settings;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class ChangePasswordFragment$$ViewBinder<T extends com.brararen.deeme.settings.ChangePasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails with its quoted description when the id is missing, and castView
    // does the same when the view has the wrong type, so a layout mismatch shows up at bind time
    // rather than later as a null field.
    view = finder.findRequiredView(source, R.id.edit_current_password_layout, "field 'currentPasswordLayout'");
    target.currentPasswordLayout = finder.<TextInputLayout>castView(view, R.id.edit_current_password_layout, "field 'currentPasswordLayout'");
    view = finder.findRequiredView(source, R.id.edit_new_password_layout, "field 'newPasswordLayout'");
    target.newPasswordLayout = finder.<TextInputLayout>castView(view, R.id.edit_new_password_layout, "field 'newPasswordLayout'");
    view = finder.findRequiredView(source, R.id.edit_repeat_password_layout, "field 'repeatPasswordLayout'");
    target.repeatPasswordLayout = finder.<TextInputLayout>castView(view, R.id.edit_repeat_password_layout, "field 'repeatPasswordLayout'");
    view = finder.findRequiredView(source, R.id.edit_current_password, "field 'currentPasswordEdit'");
    target.currentPasswordEdit = finder.<EditText>castView(view, R.id.edit_current_password, "field 'currentPasswordEdit'");
    view = finder.findRequiredView(source, R.id.edit_new_password, "field 'newPasswordEdit'");
    target.newPasswordEdit = finder.<EditText>castView(view, R.id.edit_new_password, "field 'newPasswordEdit'");
    view = finder.findRequiredView(source, R.id.edit_repeat_password, "field 'repeatedPasswordEdit'");
    target.repeatedPasswordEdit = finder.<EditText>castView(view, R.id.edit_repeat_password, "field 'repeatedPasswordEdit'");
    view = finder.findRequiredView(source, R.id.forgot_password, "field 'forgotPassword' and method 'forgotPassword'");
    target.forgotPassword = finder.<TextView>castView(view, R.id.forgot_password, "field 'forgotPassword'");
    // The debouncing listener suppresses a second click that comes immediately after the first, so
    // the handler is not run twice for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.forgotPassword();
      }
    });
    // The change button is bound by method only, so it has no field and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.button_change, "method 'changePasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.changePasswordClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.currentPasswordLayout = null;
    target.newPasswordLayout = null;
    target.repeatPasswordLayout = null;
    target.currentPasswordEdit = null;
    target.newPasswordEdit = null;
    target.repeatedPasswordEdit = null;
    target.forgotPassword = null;
  }
}
