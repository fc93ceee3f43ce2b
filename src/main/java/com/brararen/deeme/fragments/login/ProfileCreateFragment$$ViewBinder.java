/*
 * Wires the profile-creation screen's views into the fragment's fields and routes their events to
 * its methods. bind looks up each view by id in source, casts it into the matching field, then
 * attaches a text watcher to the username box and click listeners to the continue and select-image
 * buttons. unbind later nulls the same fields, so any handler that runs after it must cope with
 * null views.
 */
package com.brararen.deeme.fragments.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class ProfileCreateFragment$$ViewBinder<T extends com.brararen.deeme.fragments.login.ProfileCreateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout has no view with this id, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.text_username, "field 'textUsername'");
    target.textUsername = finder.castView(view, R.id.text_username, "field 'textUsername'");
    view = finder.findRequiredView(source, R.id.text_add_photo, "field 'addPhoto'");
    target.addPhoto = finder.castView(view, R.id.text_add_photo, "field 'addPhoto'");
    view = finder.findRequiredView(source, R.id.edit_username, "field 'editUsername' and method 'onTextChanged'");
    target.editUsername = finder.castView(view, R.id.edit_username, "field 'editUsername'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_username_layout, "field 'editUsernameLayout'");
    target.editUsernameLayout = finder.castView(view, R.id.edit_username_layout, "field 'editUsernameLayout'");
    view = finder.findRequiredView(source, R.id.image_profile_photo, "field 'imageProfilePhoto'");
    target.imageProfilePhoto = finder.castView(view, R.id.image_profile_photo, "field 'imageProfilePhoto'");
    view = finder.findRequiredView(source, R.id.text_terms_of_service, "field 'termsOfServiceTextView'");
    target.termsOfServiceTextView = finder.castView(view, R.id.text_terms_of_service, "field 'termsOfServiceTextView'");
    view = finder.findRequiredView(source, R.id.image_profile_edit, "field 'imagePhotoEdit'");
    target.imagePhotoEdit = finder.castView(view, R.id.image_profile_edit, "field 'imagePhotoEdit'");
    view = finder.findRequiredView(source, R.id.focus_taker, "field 'focusTaker'");
    // focusTaker and buttonContinue are declared as plain View, so no cast is needed.
    target.focusTaker = view;
    view = finder.findRequiredView(source, R.id.button_continue, "field 'buttonContinue' and method 'onContinue'");
    target.buttonContinue = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double tap on continue reaches onContinue once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onContinue();
      }
    });
    // The select-image button has no field, only a listener, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.button_select_image, "method 'onSelectImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSelectImage();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // After this the fragment holds no view references, and bind must run again before any of
    // these fields are used.
    target.textUsername = null;
    target.addPhoto = null;
    target.editUsername = null;
    target.editUsernameLayout = null;
    target.imageProfilePhoto = null;
    target.termsOfServiceTextView = null;
    target.imagePhotoEdit = null;
    target.focusTaker = null;
    target.buttonContinue = null;
  }
}
