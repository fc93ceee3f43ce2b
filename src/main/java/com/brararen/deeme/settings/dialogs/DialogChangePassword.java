/*
 * Shows a three-field password change form and submits it. Pressing the positive button checks
 * that each field has at least six characters, tells the hosting settings activity, and calls the
 * change-password service on an I/O thread, with results delivered on the main thread. Success
 * shows a toast and closes the dialog, while a 422 response puts the server's field messages on
 * the matching inputs and leaves the dialog open. Because autoDismiss is off, the dialog closes
 * only through explicit dismiss calls.
 */
package com.brararen.deeme.settings.dialogs;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.settings.SettingsActivity;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.SimpleTextWatcher;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DialogChangePassword extends MaterialDialog
{

    protected DialogChangePassword(Builder builder)
    {
        super(builder);
    }

    /**
     * Takes the settings activity rather than a plain context, because onPositive reports the
     * change to it through onPasswordChange.
     */
    public static MaterialDialog getInstance(final SettingsActivity context)
    {

        MaterialDialog.ButtonCallback buttonCallback = new ButtonCallback()
        {
            @Override
            public void onPositive(final MaterialDialog dialog)
            {
                // All inputs are read again each time the button is pressed, so the values sent
                // are whatever the fields hold at that moment.
                View view = dialog.getView();

                String currentPassword = ((EditText) view.findViewById(R.id.edit_current_password)).getText().toString();
                String newPassword = ((EditText) view.findViewById(R.id.edit_new_password)).getText().toString();
                String repeatPassword = ((EditText) view.findViewById(R.id.edit_repeat_password)).getText().toString();
                final TextInputLayout currentPasswordLayout = (TextInputLayout) view.findViewById(R.id.edit_current_password_layout);
                final TextInputLayout newPasswordLayout = (TextInputLayout) view.findViewById(R.id.edit_new_password_layout);
                final TextInputLayout repeatPasswordLayout = (TextInputLayout) view.findViewById(R.id.edit_repeat_password_layout);

                ((EditText) view.findViewById(R.id.edit_current_password)).addTextChangedListener(getTextWatcher(currentPasswordLayout));
                ((EditText) view.findViewById(R.id.edit_new_password)).addTextChangedListener(getTextWatcher(newPasswordLayout));
                ((EditText) view.findViewById(R.id.edit_repeat_password)).addTextChangedListener(getTextWatcher(repeatPasswordLayout));

                // The && chain stops at the first short field, so only that field gets an error.
                // For example, a 4-character current password leaves the new and repeat fields
                // unchecked and unmarked, and nothing is sent unless all three pass.
                if (isCorrectLength(context, currentPassword, currentPasswordLayout) && isCorrectLength(context, newPassword, newPasswordLayout)
                        && isCorrectLength(context, repeatPassword, repeatPasswordLayout))
                {
                    // The activity is told before the request is sent, not after it succeeds.
                    context.onPasswordChange(currentPassword, newPassword, repeatPassword);

                    // The account id is read from stored preferences. Work runs on the io
                    // scheduler and results come back on the main thread, where Toast, setError
                    // and dismiss must run.
                    AuthorizedNetworkManager
                            .getInstance()
                            .getServiceWrapper()
                            .changePassword(PreferenceUtils.getAccountId(context), currentPassword, newPassword, repeatPassword)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleSubscriber<Void>()
                            {
                                @Override
                                public void onNext(Void item)
                                {
                                    Toast.makeText(context, R.string.password_changed, Toast.LENGTH_LONG).show();
                                    // This is the only place the dialog closes after a submit,
                                    // since autoDismiss is off.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(Throwable throwable)
                                {
                                    // Only Retrofit errors that carry a response with status 422
                                    // are examined. Other failures, such as one with no response
                                    // at all, leave the form as it is and are only printed.
                                    if (throwable instanceof RetrofitError)
                                    {
                                        RetrofitError error = (RetrofitError) throwable;
                                        if (error.getResponse() != null && error.getResponse().getStatus() == 422)
                                        {
                                            ServerError serverError = (ServerError) error.getBodyAs(ServerError.class);
                                            // A body without an errors map sets no field messages.
                                            if (serverError.errors != null)
                                            {
                                                // Server field keys map to inputs: "password" goes
                                                // to the new password, and "currentPassword" and
                                                // "repeatedPassword" go to their own fields. Other
                                                // keys are ignored. Only the first message of each
                                                // list is shown, converted by keyToStringByName.
                                                for (Map.Entry<String, List<String>> entry : serverError.errors.entrySet())
                                                {
                                                    // Empty message lists are skipped, so get(0) is only
                                                    // called on a non-empty list.
                                                    if (!entry.getValue().isEmpty())
                                                    {
                                                        switch (entry.getKey())
                                                        {
                                                            case "password":
                                                                newPasswordLayout.setError(StringUtils.keyToStringByName(context, entry.getValue().get(0)));
                                                                break;
                                                            case "currentPassword":
                                                                currentPasswordLayout.setError(StringUtils.keyToStringByName(context, entry.getValue().get(0)));
                                                                break;
                                                            case "repeatedPassword":
                                                                repeatPasswordLayout.setError(StringUtils.keyToStringByName(context, entry.getValue().get(0)));
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Runs for every error, including those already shown on
                                    // fields.
                                    throwable.printStackTrace();
                                }
                            });
                }
            }

            @Override
            public void onNegative(final MaterialDialog dialog)
            {
                // Cancel has to dismiss explicitly because autoDismiss is off.
                dialog.dismiss();
            }
        };

        // autoDismiss(false) keeps the dialog open after the positive button, so validation and
        // server errors can be shown in place.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.title_dialog_password_change)
                .customView(R.layout.dialog_password_change, true)
                .positiveText(R.string.button_change)
                .negativeText(R.string.button_cancel)
                .autoDismiss(false)
                .callback(buttonCallback);

        return new DialogChangePassword(builder);
    }

    /**
     * Sets the layout's error and returns false when the password has fewer than 6 characters. For
     * example, "abc12" (5 characters) fails with the message formatted with "6", while "abc123"
     * passes and leaves any existing error on the layout untouched.
     */
    private static boolean isCorrectLength(Context context, String password, TextInputLayout passwordLayout)
    {
        if (password.length() < 6)
        {
            passwordLayout.setError(context.getString(R.string.validation_password_short, "6"));
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Returns a watcher bound to one layout; any text change sets that layout's error to null.
     */
    private static SimpleTextWatcher getTextWatcher(final TextInputLayout passwordLayout)
    {
        return new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                passwordLayout.setError(null);
            }
        };
    }
}
