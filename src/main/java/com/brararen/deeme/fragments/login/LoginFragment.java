/*
 * Email sign-in screen. It first checks that both fields are non-empty, then shows the activity's
 * progress indicator and calls LogInUtils.login with the email lowercased. The result returns
 * through onLogInSuccess or onLogInFailure, which hide the progress and either store the session
 * and notify the host via LoginListener, or show a network or generic error. A second path opens
 * DialogPasswordReset, whose validated email is posted to the reset service; the reply goes into
 * the dialog's own error slot. Each async callback first checks getActivity() and returns if the
 * fragment has left its activity.
 */
package com.brararen.deeme.fragments.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.network.LogInUtils;
import com.brararen.deeme.tools.network.RegistrationNetworkManager;
import com.brararen.deeme.users.activities.LoginActivity;

import java.util.HashMap;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends BaseFragment implements LogInUtils.LogInListener {
    public static final String SCREEN_NAME = "Sign in Email";

    @Bind(R.id.edit_password) EditText password;
    @Bind(R.id.edit_email) EditText email;
    @Bind(R.id.edit_email_layout) TextInputLayout emailLayout;
    @Bind(R.id.edit_password_layout) TextInputLayout passwordLayout;

    private LoginListener listener;
    /**
     * Holds the currently open reset dialog so the reset reply can change its buttons; it is
     * replaced each time the dialog opens.
     */
    private MaterialDialog dialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        screenName = SCREEN_NAME;
        // The keyboard done action on the password field runs the same checks as the login button.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    onLogin();
                    handled = true;
                }
                return handled;
            }
        });

    }

    @OnClick(R.id.button_login)
    public void onLogin() {
        // Only emptiness is checked, and only the first empty field gets an error; with both
        // empty, only the email layout shows the message until the next attempt.
        if(email.getText().length() == 0) {
            emailLayout.setError(getString(R.string.validation_field_required));
        } else if(password.getText().length() == 0) {
            passwordLayout.setError(getString(R.string.validation_field_required));
        } else {
            ((BaseActivity)getActivity()).showProgress();
            LogInUtils.login(email.getText().toString().toLowerCase(Locale.ROOT), password.getText().toString(), this);
        }
    }


    @OnClick(R.id.password_reset)
    public void onShowPasswordReset() {
        // The dialog starts with whatever is typed in the login email field, and its listener
        // fires only for emails that passed validation.
        dialog = DialogPasswordReset.getInstance(getActivity(), email.getText().toString(), new DialogPasswordReset.OnPasswordReset() {
            @Override
            public void onReset(String email, TextInputLayout errorLayout) {
                resetPassword(email, errorLayout);
            }
        });
        dialog.show();
    }

    private void resetPassword(final String email, final TextInputLayout layout) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // The device locale is sent as its toString form, such as "en_US".
        params.put("locale", Locale.getDefault().toString());
        RegistrationNetworkManager.getInstance().getService().resetPassword(params, new Callback<Response>() {
            @Override
            public void success(Response httpResponse, Response response) {
                if(getActivity() == null) {
                    return;
                }
                // Only status 204 counts as success; the email field is then disabled and the
                // confirmation text is shown in the error slot.
                if(httpResponse.getStatus() == 204) {
                    if(layout.getEditText() != null) {
                        layout.getEditText().setEnabled(false);
                    }
                    fixDialogButton();
                    layout.setError(getString(R.string.password_recover_email_sent));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(getActivity() == null) {
                    return;
                }
                // Network problems are checked first; the null check is needed because failures
                // that are not HTTP errors carry no response, and only a 404 is read as an unknown
                // email.
                if(error.getKind() == RetrofitError.Kind.NETWORK) {
                    layout.setError(getString(R.string.error_network_failure));
                } else if(error.getResponse() != null && error.getResponse().getStatus() == 404) {
                    layout.setError(getString(R.string.password_recover_email_not_found));
                } else {
                    layout.setError(getString(R.string.error_unknown));
                }
            }
        });
    }

    /**
     * Hides cancel, relabels the positive button and replaces its click handler with a plain
     * dismiss, so pressing it no longer re-runs validation and sends another reset request.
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

    /**
     * Runs on each edit, so a required-field error from onLogin disappears as soon as the user
     * types.
     */
    @OnTextChanged(R.id.edit_email)
    void onEmailChanged() {
        emailLayout.setError(null);
    }


    @OnTextChanged(R.id.edit_password)
    void passwordChanged() {
        passwordLayout.setError(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement LoginListener, otherwise this cast throws
        // ClassCastException.
        listener = (LoginListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment stops referring to its former activity.
        listener = null;
    }

    @Override
    public void onLogInSuccess(User user) {
        if(getActivity() == null) {
            return;
        }
        // The email-login flag is stored before the user is set up and the id is passed to
        // analytics; the host is notified last, after the progress is hidden.
        PreferenceUtils.putBoolean(getActivity(), "logged_with_email", true);
        LogInUtils.initUser(getActivity(), user);
        getBaseApplication().getAnalytics().setUserId(user.id);
        ((BaseActivity)getActivity()).hideProgress();
        listener.onLogin();
    }

    @Override
    public void onLogInFailure(RetrofitError error) {
        if(getActivity() == null) {
            return;
        }

        ((BaseActivity)getActivity()).hideProgress();
        // Network failures go to a shared handler that needs the activity to be a LoginActivity;
        // every other kind shows the same short snackbar.
        if(error.getKind().equals(RetrofitError.Kind.NETWORK)) {
            Utils.onNetworkFailure((LoginActivity)getActivity());
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_login_failed), Snackbar.LENGTH_SHORT).show();
        }
    }

    public interface LoginListener {
        void onLogin();
    }
}
