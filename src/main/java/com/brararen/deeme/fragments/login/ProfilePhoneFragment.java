/*
 * Runs the final sign-up step: it gathers the country and, for non-Facebook sign-ups, an email and
 * password, stores them on the NewUser kept by SignUpActivity, loads the profile image and submits
 * through LogInUtils. The fragment passes itself as both the login and the sign-up listener. A
 * sign-up error goes to showError, which routes server field errors to the matching input layout,
 * while a successful login initialises the user and notifies the host through
 * ProfilePhoneListener. The host activity is cast to SignUpActivity and to ProfilePhoneListener
 * without checks, so it must be both.
 */
package com.brararen.deeme.fragments.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.NewUser;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.tools.PhoneNumberManager;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.network.LogInUtils;
import com.brararen.deeme.users.activities.SignUpActivity;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class ProfilePhoneFragment extends BaseFragment implements LogInUtils.LogInListener,
        LogInUtils.SignUpListener {

    /**
     * Copied into the base class's screenName in onViewCreated.
     */
    public static final String SCREEN_NAME = "Sign up Phone";

    @Bind(R.id.edit_country)
    EditText country;
    @Bind(R.id.edit_country_layout)
    TextInputLayout countryLayout;
    @Bind(R.id.country_disclaimer)
    TextView countryDisclaimer;
    @Bind(R.id.edit_email)
    EditText email;
    @Bind(R.id.edit_password)
    EditText password;
    @Bind(R.id.edit_email_layout)
    TextInputLayout emailLayout;
    @Bind(R.id.edit_password_layout)
    TextInputLayout passwordLayout;
    @Bind(R.id.button_verify)
    TextView buttonFinish;

    /**
     * getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
     * drawable.
     */
    private static final int DRAWABLE_RIGHT = 2;

    /**
     * Set in onAttach and cleared in onDetach; only onLogInSuccess reads it.
     */
    private ProfilePhoneListener listener;
    private boolean isFacebook;
    private String[] countries;
    private PhoneNumberManager phoneNumberManager;
    /**
     * Position in the countries list, preselected when the dialog opens and updated on each pick.
     */
    private int selectedCountry;
    /**
     * Mirrored into NewUser.countryCode on every change, so the choice outlives this view.
     */
    private String countryCode;

    /**
     * The flag goes into the arguments bundle, so it survives the system recreating the fragment;
     * onCreate reads it back.
     */
    public static Fragment getInstance(boolean isFacebookSignUp) {
        ProfilePhoneFragment fragment = new ProfilePhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_FACEBOOK_SIGN_UP", isFacebookSignUp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false if the key is missing.
        isFacebook = getArguments().getBoolean("KEY_IS_FACEBOOK_SIGN_UP", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        countries = getActivity().getResources().getStringArray(R.array.countries);
        View parent = inflater.inflate(R.layout.fragment_signup_finish, container, false);
        phoneNumberManager = new PhoneNumberManager(getActivity());
        // Only a first guess from the device country; onViewCreated recomputes it from the stored
        // code.
        selectedCountry = phoneNumberManager.getCountryIndex(phoneNumberManager.getUsersCountryCode());

        return parent;
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        screenName = SCREEN_NAME;

        // On the Facebook path the email and password fields are hidden, and onFinish skips their
        // validation.
        if (isFacebook) {
            emailLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            countryDisclaimer.setVisibility(View.VISIBLE);
        }

        // The activity's NewUser holds the state: the first visit seeds it with the device
        // country, and a later visit reuses the earlier choice.
        if (((SignUpActivity) getActivity()).getNewUser().countryCode == null) {
            countryCode = phoneNumberManager.getUsersCountryCode();
            ((SignUpActivity) getActivity()).getNewUser().countryCode = countryCode;
        } else {
            countryCode = ((SignUpActivity) getActivity()).getNewUser().countryCode;
        }

        country.setText(phoneNumberManager.formatCodeAndCountry(countryCode));
        selectedCountry = phoneNumberManager.getCountryIndex(countryCode);

        // setText fires onEmailTextChanged, which writes the same value back to NewUser.
        if (((SignUpActivity) getActivity()).getNewUser().email != null) {
            email.setText(((SignUpActivity) getActivity()).getNewUser().email);
        }

        email.requestFocus();

        setShowPasswordButton();
    }

    // Shows the password in plain text while the right-hand drawable is pressed.
    @SuppressLint("ClickableViewAccessibility")
    private void setShowPasswordButton() {
        // A touch counts as on the eye icon when x is at least the width minus the drawable width;
        // with a width of 600 and an icon 48 wide, touches at x ≥ 552 qualify.
        password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the press, so the EditText does not move the cursor or
                // open the keyboard for it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (password.getWidth() - password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // setInputType resets the cursor, so the position is saved first and
                        // restored afterwards.
                        int selectionStart = password.getSelectionStart();
                        password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        password.setSelection(selectionStart);

                        return true;
                    }
                }
                // Releasing over the icon masks the text again; touches anywhere else return false
                // and reach normal editing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (password.getWidth() - password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        int selectionStart = password.getSelectionStart();
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password.setSelection(selectionStart);

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks run in order and the first failure sets an error and returns, so only one field shows
     * an error per attempt.
     */
    private void onFinish() {
        final NewUser user = ((SignUpActivity) getActivity()).getNewUser();

        if (!isFacebook) {
            if (email.getText().length() == 0) {
                emailLayout.setError(getString(R.string.validation_field_required));
                return;
            }

            if (!Utils.isValidEmail(email.getText().toString())) {
                emailLayout.setError(getString(R.string.email_not_valid));
                return;
            }

            // A minimum of 6 characters; for example, "abc12" (length 5) is rejected.
            if (password.getText().length() < 6) {
                passwordLayout.setError(getString(R.string.validation_password_short, "6"));
                return;
            }

            // Values are copied to NewUser only after all checks pass.
            user.email = email.getText().toString();
            user.plainPassword = password.getText().toString();
        }

        ((SignUpActivity) getActivity()).showProgress();
        DisplayImageOptions options = getImageOptions();
        // With a chosen image, signing up waits for the asynchronous load; a failure hides the
        // progress and shows a message instead. Without an image, a bundled placeholder is decoded
        // and sent at once.
        if (user.profileImageUri != null) {
            ImageLoader.getInstance().loadImage(user.profileImageUri, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((SignUpActivity) getActivity()).hideProgress();
                    ((SignUpActivity) getActivity()).showMessage(R.string.validation_image_failed);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    signUp(user, loadedImage);
                }
            });
        } else {
            Bitmap profilePhoto = BitmapFactory.decodeResource(getResources(), R.drawable.profile_placeholder);
            signUp(user, profilePhoto);
        }
    }

    /**
     * Every loaded bitmap is scaled to exactly 512×512 without filtering, ignoring aspect ratio;
     * for example, 1024×768 becomes 512×512.
     */
    private DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder()
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        return Bitmap.createScaledBitmap(bmp, 512, 512, false);
                    }
                })
                .build();
    }

    /**
     * The Facebook id and token are read from preferences under fixed keys; both paths pass this
     * fragment as both callbacks.
     */
    private void signUp(NewUser user, Bitmap bitmap) {
        if (isFacebook) {
            String facebookId = PreferenceUtils.getString(getActivity(), "facebook_id");
            String facebookToken = PreferenceUtils.getString(getActivity(), "facebook_token");

            LogInUtils.signUpWithFacebook(user, bitmap, facebookId, facebookToken, this, this);
        } else {
            LogInUtils.signUp(user, bitmap, this, this);
        }
    }

    /**
     * Ignored when the fragment is detached. Network failures and responses without a parsable
     * ServerError body are reported through sendError; only parsed server errors reach the form
     * fields.
     */
    protected void showError(RetrofitError retrofitError) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgress();

            if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                getBaseApplication().sendError(retrofitError);
            } else {
                ServerError error = (ServerError) retrofitError.getBodyAs(ServerError.class);
                if (retrofitError.getResponse() == null || error == null) {
                    getBaseApplication().sendError(retrofitError);
                } else {
                    handleError(error);
                }
            }
        }
    }

    /**
     * Maps a field name to its messages and skips empty lists. "username" and any unknown key show
     * on the country layout, so when several entries hit that layout, the last one in map order
     * remains.
     */
    private void handleError(ServerError error) {
        if (error.errors != null) {
            for (Map.Entry<String, List<String>> entry : error.errors.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    switch (entry.getKey()) {
                        case "email":
                            showErrorMessage(emailLayout, entry.getValue());
                            break;
                        case "username":
                            showErrorMessage(countryLayout, entry.getValue());
                            break;
                        case "password":
                            showErrorMessage(passwordLayout, entry.getValue());
                            break;
                        default:
                            showErrorMessage(countryLayout, entry.getValue());
                            break;
                    }
                }
            }

        }
    }

    /**
     * Clears the stale error and keeps NewUser.email in sync on each keystroke, which is what
     * onViewCreated restores on return.
     */
    @OnTextChanged(R.id.edit_email)
    void onEmailTextChanged(CharSequence text) {
        emailLayout.setError(null);
        ((SignUpActivity) getActivity()).getNewUser().email = text.toString();
    }

    /**
     * The password is not stored here; onFinish copies it only after validation.
     */
    @OnTextChanged(R.id.edit_password)
    void onPasswordTextChanged(CharSequence text) {
        passwordLayout.setError(null);
    }

    /**
     * Shows only the first message, turned into display text by StringUtils.keyToString.
     */
    private void showErrorMessage(TextInputLayout layout, List<String> errors) {
        String error = StringUtils.keyToString(getActivity(), errors.get(0));
        layout.setError(error);
    }

    @OnClick(R.id.edit_country)
    public void onClickCountry() {
        showCountrySelect();
    }

    /**
     * Uses the same array as countries, and the code is the first two characters of the chosen
     * entry, so each entry must begin with its code. Returning true lets the dialog accept the
     * choice.
     */
    public void showCountrySelect() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_country_select)
                .items(R.array.countries)
                .itemsCallbackSingleChoice(selectedCountry, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        selectedCountry = which;
                        countryCode = countries[which].substring(0, 2);
                        ((SignUpActivity) getActivity()).getNewUser().countryCode = countryCode;
                        country.setText(phoneNumberManager.formatCodeAndCountry(countryCode));
                        return true;
                    }
                })
                .show();
    }
    @OnClick(R.id.button_verify)
    public void onVerifyClick() {
        onFinish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ProfilePhoneListener.
        listener = (ProfilePhoneListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on each resume, so it stays correct after returning from another
        // screen.
        if (isFacebook) {
            ((SignUpActivity) getActivity()).changeTitle(getString(R.string.text_location));
        } else {
            ((SignUpActivity) getActivity()).changeTitle(getString(R.string.title_sign_up_email));
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onLogInSuccess(User user) {
        if (getActivity() != null) {
            LogInUtils.initUser(getActivity(), user);
            getBaseApplication().getAnalytics().setUserId(user.id);
            listener.onLogIn();
        } else {
            showLoginView();
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK makes the front page the only activity in the task, and NO_HISTORY
     * keeps it off the back stack once the user leaves it.
     */
    private void showLoginView() {
        if (getActivity() != null) {
            Intent searchIntent = new Intent(getActivity(), FrontPageActivity.class);
            searchIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            startActivity(searchIntent);
        }
    }

    /**
     * The account already exists at this point, so a failed login sends the user to the front page
     * instead of showing an error.
     */
    @Override
    public void onLogInFailure(RetrofitError retrofitError) {
        showLoginView();
    }

    @Override
    public void onSignUpError(RetrofitError retrofitError) {
        showError(retrofitError);
    }

    /**
     * Implemented by the host activity and called once login after sign-up succeeds.
     */
    public interface ProfilePhoneListener {
        public void onLogIn();
    }
}
