/*
 * Lets the signed-in user change their password, or recover it by email. On every resume the
 * current account's profile is loaded into user, and that profile decides whether the
 * forgot-password link opens a reset dialog or sends the user to profile editing to add an email.
 * The change button validates the three fields locally, sends them to the server and closes the
 * activity on success. On a 422 response, the server's messages for each field are shown on the
 * matching input layouts.
 */
package com.brararen.deeme.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.fragments.login.DialogPasswordReset;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.SimpleTextWatcher;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.RegistrationNetworkManager;
import com.brararen.deeme.users.activities.ProfileEditActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangePasswordFragment extends BaseFragment {

    @Bind(R.id.edit_current_password_layout)
    TextInputLayout currentPasswordLayout;

    @Bind(R.id.edit_new_password_layout) TextInputLayout newPasswordLayout;
    @Bind(R.id.edit_repeat_password_layout) TextInputLayout repeatPasswordLayout;

    @Bind(R.id.edit_current_password) EditText currentPasswordEdit;
    @Bind(R.id.edit_new_password) EditText newPasswordEdit;
    @Bind(R.id.edit_repeat_password) EditText repeatedPasswordEdit;
    @Bind(R.id.forgot_password) TextView forgotPassword;

    /**
     * Profile of the current account; it is null until the first load finishes, and forgotPassword
     * does nothing while it is null.
     */
    private User user;
    /**
     * Reset dialog last shown by forgotPassword; the success path of resetPassword reshapes its
     * buttons through fixDialogButton.
     */
    private MaterialDialog dialog;
    /**
     * The activity, captured in onViewCreated and used for validation messages and inside the
     * change-password callbacks.
     */
    private Context context;
    private UserDataManager userDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here, before onResume calls getCurrentUser, which needs it.
        userDataManager = getBaseApplication().getUserDataManager();
        return inflater.inflate(R.layout.dialog_password_change, container, false);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        context = getActivity();
        // Each watcher clears its layout's error after any edit, so a validation or server message
        // disappears once the user starts correcting that field.
        currentPasswordEdit.addTextChangedListener(getTextWatcher(currentPasswordLayout));
        newPasswordEdit.addTextChangedListener(getTextWatcher(newPasswordLayout));
        repeatedPasswordEdit.addTextChangedListener(getTextWatcher(repeatPasswordLayout));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the profile reloads on every resume, coming back from ProfileEditActivity picks
        // up a newly added email, and forgotPassword then follows it.
        getCurrentUser();
    }

    private void getCurrentUser() {
        userDataManager.getUserProfile(PreferenceUtils.getAccountId(getActivity()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onError(Throwable throwable) {
                        getBaseApplication().sendError(throwable);
                    }

                    @Override
                    public void onNext(User currentUser) {
                        // The result may arrive after the fragment has been detached, when
                        // getString and the bound views can no longer be used, so it is ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        user = currentUser;
                        updateForgotButton();
                    }
                });
    }

    private void updateForgotButton() {
        // The label changes only when the email is empty; when an email is present, the text from
        // the layout stays as it is.
        if (TextUtils.isEmpty(user.email)) {
            forgotPassword.setText(getString(R.string.add_email));
        }
    }

    @OnClick(R.id.forgot_password)
    void forgotPassword() {
        if (user == null) {
            return;
        }
        // If an email is on file, a reset dialog for that email is shown; if not, the user is sent
        // to ProfileEditActivity to add one first.
        if (!TextUtils.isEmpty(user.email)) {
            dialog = DialogPasswordReset.getInstance(getActivity(), user.email,
                    new DialogPasswordReset.OnPasswordReset() {
                        @Override
                        public void onReset(String email, TextInputLayout layout) {
                            resetPassword(email, layout);
                        }
                    });
            dialog.show();
        } else {
            Intent intent = new Intent(getContext(), ProfileEditActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Posts the email and the device locale (for example "en_US" from
     * Locale.getDefault().toString()) and reports the result on the dialog's input layout.
     */
    private void resetPassword(String email, final TextInputLayout layout) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("locale", Locale.getDefault().toString());
        RegistrationNetworkManager.getInstance().getService()
                .resetPassword(params, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        // Skipped if the fragment was detached in the meantime, because getString
                        // below needs it to be attached.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a 204 counts as sent: the field is locked, the dialog is reduced to
                        // a single Done button, and the success text is shown through the layout's
                        // error slot. Any other success status changes nothing.
                        if (response.getStatus() == 204) {
                            if (layout.getEditText() != null) {
                                layout.getEditText().setEnabled(false);
                            }
                            fixDialogButton();
                            layout.setError(getString(R.string.password_recover_email_sent));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Network failures, a 404 and everything else each get their own message;
                        // a non-network error with no response falls into the unknown case.
                        if (error.getKind() == RetrofitError.Kind.NETWORK) {
                            layout.setError(getString(R.string.error_network_failure));
                        } else {
                            if (error.getResponse() != null && error.getResponse().getStatus()
                                    == 404) {
                                layout.setError(getString(R.string.password_recover_email_not_found));
                            } else {
                                layout.setError(getString(R.string.error_unknown));
                            }
                        }
                    }
                });
    }

    /**
     * Relies on dialog having been set by forgotPassword before this callback runs. It hides the
     * negative button and turns the positive one into a Done button that only dismisses the
     * dialog.
     */
    private void fixDialogButton() {
        dialog.getActionButton(DialogAction.NEGATIVE).setVisibility(View.GONE);
        dialog.setActionButton(DialogAction.POSITIVE, R.string.button_done);
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.button_change)
    void changePasswordClick() {
        String currentPassword = currentPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String repeatedPassword = repeatedPasswordEdit.getText().toString();

        // The || chain stops at the first failure, so only one field gets an error per tap. For
        // example, with a current password of "abc", only the current field shows the too-short
        // message and the other two are not checked. New and repeated values are not compared
        // here; all three are sent as they are.
        if (!isCorrectLength(context, currentPassword, currentPasswordLayout)
                || !isCorrectLength(context, newPassword, newPasswordLayout)
                || !isCorrectLength(context, repeatedPassword, repeatPasswordLayout)
                ) {
            return;
        }
        // The request runs on the io scheduler, and its result comes back on the main thread,
        // where the toast, the error layouts and finish are used.
        AuthorizedNetworkManager.getInstance().getServiceWrapper().changePassword(PreferenceUtils.getAccountId(context), currentPassword, newPassword, repeatedPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Void>() {
                    @Override
                    public void onNext(Void item) {
                        if (context != null) {
                            Toast.makeText(context, R.string.password_changed, Toast.LENGTH_LONG)
                                    .show();
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only a RetrofitError that carries a 422 response is parsed; its body
                        // maps field keys to lists of message keys.
                        if (throwable instanceof RetrofitError && context != null) {
                            RetrofitError error = (RetrofitError) throwable;
                            if (error.getResponse() != null && error.getResponse().getStatus() == 422) {
                                ServerError serverError = (ServerError) error.getBodyAs(ServerError.class);
                                if (serverError.errors != null) {
                                    // For each field with at least one message, the first message
                                    // key is resolved to a string and shown on the layout for
                                    // currentPassword, password or repeatedPassword. Any other key
                                    // is ignored.
                                    for (Map.Entry<String, List<String>> errors : serverError.errors.entrySet()) {
                                        if (!errors.getValue().isEmpty()) {
                                            switch (errors.getKey()) {
                                                case "currentPassword":
                                                    currentPasswordLayout.setError(StringUtils.keyToStringByName(context, errors.getValue().get(0)));
                                                    break;
                                                case "password":
                                                    newPasswordLayout.setError(StringUtils.keyToStringByName(context, errors.getValue().get(0)));
                                                    break;
                                                case "repeatedPassword":
                                                    repeatPasswordLayout.setError(StringUtils.keyToStringByName(context, errors.getValue().get(0)));
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for every error, including a 422 whose messages are already shown
                        // in the form.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Rejects passwords shorter than 6 characters and shows the minimum on the layout; a
     * 5-character value fails and a 6-character one passes. The limit goes into the message format
     * as the string "6".
     */
    private static boolean isCorrectLength(Context context, String pass, TextInputLayout layout) {
        if (pass.length() < 6) {
            String passwordMinLength = "6";
            layout.setError(context.getString(R.string.validation_password_short, passwordMinLength));
            return false;
        }
        return true;
    }

    private static SimpleTextWatcher getTextWatcher(final TextInputLayout layout) {
        // Clearing in afterTextChanged removes the error on any change to the text, deletions
        // included.
        return new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                layout.setError(null);
            }
        };
    }
}
