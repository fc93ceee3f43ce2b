/*
 * Binds the profile edit screen's views into the fields of a ProfileEditFragment and routes their
 * events to its methods. bind runs once per inflated view tree: it looks up each view id, casts it
 * into the matching target field, and attaches a listener to that view before moving on to the
 * next id. Text fields report edits to the target's error-clearing methods, and clickable fields
 * and the photo button call its handlers. unbind clears the same fields so the fragment stops
 * holding views once they are released.
 */
package com.brararen.deeme.users;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

// Generated code from Butter Knife. Do not modify!
public class ProfileEditFragment$$ViewBinder<T extends ProfileEditFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an exception naming the quoted field or method when an id is
   * absent from source, so every id listed here must exist in the inflated layout. After a
   * successful call, each field is non-null and each listener is in place.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_profile_photo, "field 'photo'");
    target.photo = finder.castView(view, R.id.image_profile_photo, "field 'photo'");
    // The single local view is reused for every lookup, so each listener is attached right after
    // its own lookup and before view is reassigned to the next id.
    view = finder.findRequiredView(source, R.id.edit_screen_name, "field 'editScreenName' and method 'onScreenNameChanged'");
    target.editScreenName = finder.castView(view, R.id.edit_screen_name, "field 'editScreenName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Fires on every text change, including setText calls made by the fragment while it fills
      // the form, so any error shown on the field's layout is cleared as the field is refilled.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onScreenNameChanged();
      }
      // Left empty; they exist only because TextWatcher requires all three callbacks.
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_username, "field 'editUsername' and method 'onUsernameChanged'");
    target.editUsername = finder.castView(view, R.id.edit_username, "field 'editUsername'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onUsernameChanged();
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_website, "field 'editWebsite' and method 'onWebsiteChanged'");
    target.editWebsite = finder.castView(view, R.id.edit_website, "field 'editWebsite'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onWebsiteChanged();
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_about, "field 'editAbout' and method 'onAboutChanged'");
    target.editAbout = finder.castView(view, R.id.edit_about, "field 'editAbout'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAboutChanged();
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_email, "field 'editEmail' and method 'onEmailChanged'");
    target.editEmail = finder.castView(view, R.id.edit_email, "field 'editEmail'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailChanged();
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_country, "field 'editCountry' and method 'onCountryClick'");
    target.editCountry = finder.castView(view, R.id.edit_country, "field 'editCountry'");
    // DebouncingOnClickListener ignores further clicks on any debounced view until a re-enable
    // step posted to the main thread after the first click has run, so a double tap opens one
    // dialog or activity rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCountryClick();
        }
      });
    // The phone field takes no typing events here; a click calls setEditPhone, which opens a
    // separate screen for changing the number.
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone' and method 'setEditPhone'");
    target.editPhone = finder.castView(view, R.id.edit_phone, "field 'editPhone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.setEditPhone();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_birthday, "field 'editBirthday' and method 'onBirthdayClick'");
    target.editBirthday = finder.castView(view, R.id.edit_birthday, "field 'editBirthday'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onBirthdayClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_gender, "field 'editGender' and method 'onGenderClick'");
    target.editGender = finder.castView(view, R.id.edit_gender, "field 'editGender'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onGenderClick();
        }
      });
    // The TextInputLayout wrappers get no listeners; the fragment only uses them to show or clear
    // per-field error messages.
    view = finder.findRequiredView(source, R.id.edit_screen_name_layout, "field 'screenNameLayout'");
    target.screenNameLayout = finder.castView(view, R.id.edit_screen_name_layout, "field 'screenNameLayout'");
    view = finder.findRequiredView(source, R.id.edit_username_layout, "field 'editUsernameLayout'");
    target.editUsernameLayout = finder.castView(view, R.id.edit_username_layout, "field 'editUsernameLayout'");
    view = finder.findRequiredView(source, R.id.edit_website_layout, "field 'editWebsiteLayout'");
    target.editWebsiteLayout = finder.castView(view, R.id.edit_website_layout, "field 'editWebsiteLayout'");
    view = finder.findRequiredView(source, R.id.edit_about_layout, "field 'editAboutLayout'");
    target.editAboutLayout = finder.castView(view, R.id.edit_about_layout, "field 'editAboutLayout'");
    view = finder.findRequiredView(source, R.id.edit_email_layout, "field 'editEmailLayout'");
    target.editEmailLayout = finder.castView(view, R.id.edit_email_layout, "field 'editEmailLayout'");
    view = finder.findRequiredView(source, R.id.edit_phone_layout, "field 'editPhoneLayout'");
    target.editPhoneLayout = finder.castView(view, R.id.edit_phone_layout, "field 'editPhoneLayout'");
    // The photo button has no target field, so it is only looked up to attach its click handler
    // and unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.button_edit_photo, "method 'onPhotoSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPhotoSelect();
        }
      });
  }

  /**
   * Only the sixteen view fields are nulled; the listeners attached in bind stay on their views
   * and are released along with them.
   */
  @Override public void unbind(T target) {
    target.photo = null;
    target.editScreenName = null;
    target.editUsername = null;
    target.editWebsite = null;
    target.editAbout = null;
    target.editEmail = null;
    target.editCountry = null;
    target.editPhone = null;
    target.editBirthday = null;
    target.editGender = null;
    target.screenNameLayout = null;
    target.editUsernameLayout = null;
    target.editWebsiteLayout = null;
    target.editAboutLayout = null;
    target.editEmailLayout = null;
    target.editPhoneLayout = null;
  }
}
