/*
 * Connects a ChangePhoneFragment to its layout: bind looks up six required views by id, casts and
 * stores them, and wires three of them to the fragment's handlers. The country field forwards
 * clicks to onCountryClick, and the phone and code fields call onPhoneChanged and onCodeChanged on
 * every text change. unbind nulls the six fields.
 */
package com.brararen.deeme.users;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class ChangePhoneFragment$$ViewBinder<T extends com.brararen.deeme.users.ChangePhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_country, "field 'editCountry' and method 'onCountryClick'");
    target.editCountry = (EditText) finder.castView(view, R.id.edit_country, "field 'editCountry'");
    // Wrapped in ButterKnife's debouncing listener, which ignores repeated clicks in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone' and method 'onPhoneChanged'");
    target.editPhone = (EditText) finder.castView(view, R.id.edit_phone, "field 'editPhone'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Fires on each edit, including text set from code, so the fragment can clear a stale error;
      // the before and after callbacks do nothing.
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_code, "field 'editCode' and method 'onCodeChanged'");
    target.editCode = (EditText) finder.castView(view, R.id.edit_code, "field 'editCode'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Same pattern for the verification code, clearing its error on every change.
        target.onCodeChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_phone_layout, "field 'editPhoneLayout'");
    target.editPhoneLayout = (TextInputLayout) finder.castView(view, R.id.edit_phone_layout, "field 'editPhoneLayout'");
    view = finder.findRequiredView(source, R.id.edit_code_layout, "field 'editCodeLayout'");
    target.editCodeLayout = (TextInputLayout) finder.castView(view, R.id.edit_code_layout, "field 'editCodeLayout'");
    // The verify button gets no listener here; the fragment assigns its click handler itself.
    view = finder.findRequiredView(source, R.id.button_verify, "field 'buttonVerify'");
    target.buttonVerify = (Button) finder.castView(view, R.id.button_verify, "field 'buttonVerify'");
  }

  /**
   * Only the field references are cleared; the click listener and text watchers stay attached to
   * the views.
   */
  @Override public void unbind(T target) {
    target.editCountry = null;
    target.editPhone = null;
    target.editCode = null;
    target.editPhoneLayout = null;
    target.editCodeLayout = null;
    target.buttonVerify = null;
  }
}
