/*
 * Binds the fragment's views and listeners from its inflated layout. bind looks up each required
 * id in source, casts the view into the matching field of the target, and attaches click or
 * text-change listeners that forward to the target's handler methods. unbind clears the same eight
 * fields, so bind must have run first and the two calls come in pairs.
 */
package com.brararen.deeme.fragments.login;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class ProfilePhoneFragment$$ViewBinder<T extends ProfilePhoneFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from source, and the description string names the
   * field and method for that failure. The single local view is reused for each id, so each
   * listener is attached right after its own lookup, before view is reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_country, "field 'country' and method 'onClickCountry'");
    target.country = finder.castView(view, R.id.edit_country, "field 'country'");
    // ButterKnife's debouncing listener filters out rapid repeat clicks, so a quick double tap
    // does not open the country dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_country_layout, "field 'countryLayout'");
    target.countryLayout = finder.castView(view, R.id.edit_country_layout, "field 'countryLayout'");
    view = finder.findRequiredView(source, R.id.country_disclaimer, "field 'countryDisclaimer'");
    target.countryDisclaimer = finder.castView(view, R.id.country_disclaimer, "field 'countryDisclaimer'");
    view = finder.findRequiredView(source, R.id.edit_email, "field 'email' and method 'onEmailTextChanged'");
    target.email = finder.castView(view, R.id.edit_email, "field 'email'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailTextChanged(p0);
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        
      }

      @Override public void afterTextChanged(Editable p0) {
        
      }
    });
    view = finder.findRequiredView(source, R.id.edit_password, "field 'password' and method 'onPasswordTextChanged'");
    target.password = finder.castView(view, R.id.edit_password, "field 'password'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordTextChanged(p0);
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        
      }

      @Override public void afterTextChanged(Editable p0) {
        
      }
    });
    view = finder.findRequiredView(source, R.id.edit_email_layout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.edit_email_layout, "field 'emailLayout'");
    view = finder.findRequiredView(source, R.id.edit_password_layout, "field 'passwordLayout'");
    target.passwordLayout = finder.castView(view, R.id.edit_password_layout, "field 'passwordLayout'");
    view = finder.findRequiredView(source, R.id.button_verify, "field 'buttonFinish' and method 'onVerifyClick'");
    target.buttonFinish = finder.castView(view, R.id.button_verify, "field 'buttonFinish'");
    // The verify button forwards to onVerifyClick, which runs validation and then the sign-up
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVerifyClick();
      }
    });
  }

  /**
   * Only the view fields are released here; the listeners added in bind stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.country = null;
    target.countryLayout = null;
    target.countryDisclaimer = null;
    target.email = null;
    target.password = null;
    target.emailLayout = null;
    target.passwordLayout = null;
    target.buttonFinish = null;
  }
}
