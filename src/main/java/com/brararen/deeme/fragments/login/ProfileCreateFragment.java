/*
 * Collects the username and an optional profile photo during sign-up, then hands control back to
 * the hosting SignUpActivity once the name passes validation. Both values are written to the
 * activity's shared NewUser, and onViewCreated reads them back when the view is created again.
 * Picking a photo takes two activity results in turn: the picker result (SELECT_PHOTO) launches
 * the crop screen, and its result (CROP_PHOTO) shows the image or an error. Continue first checks
 * the name locally, then asks Validator for a uniqueness check, whose callback re-enables the
 * button and either shows the error or tells the listener to proceed.
 */
package com.brararen.deeme.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.network.NewUser;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.Validator;
import com.brararen.deeme.users.activities.PhotoCropActivity;
import com.brararen.deeme.users.activities.SignUpActivity;
import com.brararen.deeme.views.TermsOfServiceTextView;

import java.io.File;
import java.util.Locale;

/**
 * Creates user profile after login via email or facebook
 */
@SuppressWarnings("unused")
public class ProfileCreateFragment extends BaseFragment implements Validator.UniqueUsernameListener {
    public final static String KEY_IS_FACEBOOK_SIGN_UP = "KEY_IS_FACEBOOK_SIGN_UP";

    public static final String SCREEN_NAME = "Sign up Username";

    /**
     * These request codes let onActivityResult tell the picker result apart from the crop result.
     */
    private static final int SELECT_PHOTO = 100;
    private static final int CROP_PHOTO = 101;
    /**
     * The same key carries the photo URI to the crop screen and is read back from its result.
     */
    public static final String KEY_PHOTO_URI = "key_uri";

    @Bind(R.id.text_username) TextView textUsername;
    @Bind(R.id.text_add_photo) TextView addPhoto;
    @Bind(R.id.edit_username) EditText editUsername;
    @Bind(R.id.edit_username_layout) TextInputLayout editUsernameLayout;
    @Bind(R.id.image_profile_photo) ImageView imageProfilePhoto;
    @Bind(R.id.text_terms_of_service) TermsOfServiceTextView termsOfServiceTextView;
    @Bind(R.id.image_profile_edit) ImageView imagePhotoEdit;
    @Bind(R.id.focus_taker) View focusTaker;
    @Bind(R.id.button_continue) View buttonContinue;

    /**
     * Set in onAttach and cleared in onDetach, so it is only valid while the fragment is attached.
     */
    private ProfileCreateListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenName = SCREEN_NAME;
        // The cast requires the host to be a SignUpActivity and throws otherwise.
        NewUser user = ((SignUpActivity) getActivity()).getNewUser();
        // SRC_ATOP draws the tint only over the image's own pixels.
        imageProfilePhoto.setColorFilter(ContextCompat.getColor(getActivity(), R.color.translucent_orange), PorterDuff.Mode.SRC_ATOP);
        if (user.profileImageUri != null) {
            ImageLoader.getInstance().displayImage(user.profileImageUri, imageProfilePhoto);
        }
        if (user.username != null) {
            // setText triggers onTextChanged, which refreshes the preview and stores the same
            // value back into the NewUser.
            editUsername.setText(user.username); //next events will be called automatically
        }
        // textClick is a field initialised at construction, so it is non-null here.
        termsOfServiceTextView.setListener(textClick);
    }

    //show profile picture
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three checks are independent, so a result other than RESULT_OK for SELECT_PHOTO,
        // such as a cancel, does nothing.
        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            handlePhotoCrop(data);
        }

        if (requestCode == CROP_PHOTO && resultCode == Activity.RESULT_OK) {
            showCroppedImage(data);
        }

        if (requestCode == CROP_PHOTO && resultCode == 400) { //crop failed
            showCropError();
        }
    }

    private void handlePhotoCrop(Intent data) {
        Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
        Bundle bundle = new Bundle();
        // The edit icon appears as soon as a photo is picked, before the crop has succeeded.
        imagePhotoEdit.setVisibility(View.VISIBLE);
        //if image choosed from gallery
        if (data != null && data.getData() != null) {
            bundle.putString(KEY_PHOTO_URI, data.getData().toString());
        } else { //if photo captured
            bundle.putString(KEY_PHOTO_URI, Uri.fromFile(new File(getActivity().getExternalCacheDir()
                    + "temp_file.jpg")).toString());
        }
        intent.putExtras(bundle);
        // The crop screen's answer comes back under CROP_PHOTO.
        startActivityForResult(intent, CROP_PHOTO);
    }

    private void showCroppedImage(Intent data) {
        // Expects data to be non-null and to carry the cropped image's URI under KEY_PHOTO_URI.
        String uri = data.getStringExtra(KEY_PHOTO_URI);
        addPhoto.setVisibility(View.INVISIBLE);
        ((SignUpActivity) getActivity()).getNewUser().profileImageUri = uri;
        ImageLoader.getInstance().displayImage(uri, imageProfilePhoto, Utils.getImageOptionsWithoutCache());
    }

    private void showCropError() {
        Snackbar.make(getActivity().findViewById(android.R.id.content),
                getString(R.string.validation_image_failed),
                Snackbar.LENGTH_LONG).show();
        // Parking focus on focusTaker keeps the username box from regaining it, and onResume then
        // sees focusTaker focused and leaves it there.
        editUsername.clearFocus();
        focusTaker.requestFocus();
        //logic to close keyboard after layout rebuilt
        editUsername.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched when the runnable runs, 100 ms after posting, not when
                // it is scheduled.
                InputMethodManager imm = (InputMethodManager) ProfileCreateFragment.this
                        .getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editUsername.getWindowToken(), 0);
            }
        }, 100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ProfileCreateListener, or attaching throws a
        // ClassCastException.
        listener = (ProfileCreateListener) activity;
    }

    public interface ProfileCreateListener {
        void onProfileCreateContinue();

        void onOpenTermsOfService();
        void onOpenPrivacyPolice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_create, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the username box on resume unless a crop error has moved focus to focusTaker.
        if (!focusTaker.hasFocus()) {
            editUsername.requestFocus();
        }
        // A Facebook sign-up shows the user's first name in the title, and an email sign-up uses a
        // fixed title.
        if (((SignUpActivity) getActivity()).isFacebook) {
            ((SignUpActivity) getActivity()).changeTitle(getString(R.string.title_sign_up_facebook,
                    ((SignUpActivity) getActivity()).getNewUser().firstName));
        } else {
            ((SignUpActivity) getActivity()).changeTitle(getString(R.string.title_sign_up_email));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnTextChanged(R.id.edit_username)
    void onTextChanged(CharSequence text) {
        // Clearing the field hides the preview and clears the stored username. The null check
        // covers callbacks that arrive after unbind has cleared the fields.
        if (textUsername != null) {
            // Typing "Ana" shows "Ana" in the preview, and clearing the box gives length 0, which
            // hides it.
            textUsername.setText(text.toString());
            textUsername.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            // Any edit clears a stale validation or uniqueness error.
            editUsernameLayout.setError(null);
            ((SignUpActivity) getActivity()).getNewUser().username = text.toString();
        }
    }

    @OnClick(R.id.button_continue)
    public void onContinue() {
        // Locale.ROOT lowercases the same way on every device, so "Ana" always becomes "ana".
        String username = editUsername.getText().toString().toLowerCase(Locale.ROOT);
        ((SignUpActivity) getActivity()).showProgress();

        // A null result means the name passed the local rules.
        String errors = Validator.getUsernameErrors(getActivity(), username);
        if (errors != null) {
            editUsernameLayout.setError(errors);
            ((SignUpActivity) getActivity()).hideProgress();
        } else {
            // Disabling the button prevents a second uniqueness request until onUniqueCheck or
            // onUniqueCheckError re-enables it.
            buttonContinue.setEnabled(false);
            Validator.usernameUnique(getActivity(), username, this);
        }
    }

    @Override
    public void onUniqueCheck(String errors) {
        // If the fragment has detached before the answer arrives, the result is ignored.
        if (getActivity() != null) {
            ((SignUpActivity) getActivity()).hideProgress();
            buttonContinue.setEnabled(true);
            if (errors != null) {
                editUsernameLayout.setError(errors);
            } else {
                // A null errors value means the name is free, so the host moves on to the next
                // step.
                listener.onProfileCreateContinue(); //unique username check success
            }
        }
    }

    @Override
    public void onUniqueCheckError(Throwable throwable) {
        if (getActivity() != null) {
            ((SignUpActivity) getActivity()).hideProgress();
            buttonContinue.setEnabled(true);
            // A failed check shows a generic error and leaves the user on this screen, with the
            // button enabled again so they can retry.
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_validation_error), Snackbar.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.button_select_image)
    public void onSelectImage() {
        // The chosen photo comes back to onActivityResult under SELECT_PHOTO.
        Intent chooserIntent = Utils.getPhotoPickerIntent(getActivity());
        startActivityForResult(chooserIntent, SELECT_PHOTO);
    }

    /**
     * Forwards link taps in the terms text to the host through listener.
     */
    @SuppressWarnings("unused") private final TermsOfServiceTextView.ClickListener textClick =
            new TermsOfServiceTextView.ClickListener() {
        @Override
        public void onTermsOfServiceClick() {
            listener.onOpenTermsOfService();
        }

        @Override
        public void onPrivacyPoliceClick() {
            listener.onOpenPrivacyPolice();
        }
    };
}
