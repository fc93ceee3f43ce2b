/*
 * Builds the password-reset dialog, pre-fills its email field, and sends both the positive button
 * and the keyboard send action through one static check. That check either shows a validation
 * error under the field or hands the email to the caller's OnPasswordReset. Because autoDismiss is
 * off, the dialog stays open on either path, so the listener can report the outcome in the same
 * error slot. Only the negative button closes it, and typing in the field clears any shown error.
 */
package com.brararen.deeme.fragments.login;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.tools.SimpleTextWatcher;
import com.brararen.deeme.tools.Validator;

public class DialogPasswordReset extends MaterialDialog {

    protected DialogPasswordReset(Builder builder) {
        super(builder);
    }

    /**
     * Returns a built dialog that is not yet shown; the caller must call show(). The custom view
     * already exists after build(), so the field lookups below find the inflated views.
     */
    public static MaterialDialog getInstance(final Context context, String currentEmail, final OnPasswordReset listener) {
        final MaterialDialog dialog = new Builder(context)
                .title(R.string.title_dialog_password_reset)
                .customView(R.layout.dialog_password_reset, true)
                .positiveText(R.string.button_recover)
                .negativeText(R.string.button_cancel)
                .autoDismiss(false)
                .callback(new ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The views are looked up from the dialog passed to the callback, using
                        // the same ids as the lookups after build().
                        View view = dialog.getView();

                        EditText editEmail = (EditText) view.findViewById(R.id.dialog_edit_email);
                        String email = editEmail.getText().toString();
                        TextInputLayout emailLayout = (TextInputLayout) view.findViewById(R.id.edit_email_layout);

                        onPasswordReset(context, email, emailLayout, listener);
                    }

                    // With autoDismiss off, the dialog closes only through this explicit dismiss
                    // or through code the listener runs.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();

        final EditText emailEdit = (EditText) dialog.getView().findViewById(R.id.dialog_edit_email);
        emailEdit.setText(currentEmail);
        final TextInputLayout emailLayout = (TextInputLayout) dialog.getView().findViewById(R.id.edit_email_layout);
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME send action triggers the check; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onPasswordReset(context, emailEdit.getText().toString(), emailLayout, listener);
                    handled = true;
                }
                return handled;
            }
        });
        // Clearing on every edit means an error stays visible only until the user changes the
        // text.
        emailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                emailLayout.setError(null);
            }
        });
        return dialog;
    }

    /**
     * Validator returns a message for bad input and null otherwise, so the listener only ever
     * receives an email that passed, together with the layout where it should write its own result
     * text.
     */
    private static void onPasswordReset(Context context, String email, TextInputLayout emailLayout, OnPasswordReset listener) {
        String error = Validator.validateEmail(context, email);
        if (error != null) {
            emailLayout.setError(error);
        } else {
            listener.onReset(email, emailLayout);
        }
    }


    /**
     * Implemented by the caller to perform the reset; it gets the layout so the server's success
     * or failure text appears under the same field.
     */
    public interface OnPasswordReset {
        void onReset(String email, TextInputLayout errorLayout);
    }

}
