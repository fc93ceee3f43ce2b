/*
 * Lets the signed-in user edit their profile. It loads the account's User through UserDataManager
 * and fills the form. On the save action, it compares each field with that loaded user, validates
 * changed values, and collects them into a string map that is sent as a partial update. A new
 * photo first goes through a picker and a crop activity, then is JPEG-compressed and uploaded, and
 * its media id is added to the map before the profile save. Field errors from the server appear on
 * the matching input layouts. A successful save writes the returned user to the local database and
 * leaves the screen, and isSaving blocks a second save while a request is in flight.
 */
package com.brararen.deeme.users;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Media;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.tools.PhoneNumberManager;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.Validator;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.TypedBitmap;
import com.brararen.deeme.users.activities.ChangePhoneActivity;
import com.brararen.deeme.users.activities.PhotoCropActivity;
import com.brararen.deeme.users.dialogs.SelectCountryDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

public class ProfileEditFragment extends BaseFragment {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * picker, crop and phone-change results apart.
     */
    private static final int SELECT_PHOTO = 100;
    private static final int CROP_PHOTO = 101;
    private static final int CHANGE_PHONE = 102;
    /**
     * The same key carries the source image URI into the crop activity and the cropped image URI
     * back out of it.
     */
    private static final String KEY_PHOTO_URI = "key_uri";
    public static final String SCREEN_NAME = "Profile Edit";

    @Bind(R.id.image_profile_photo) protected CircleImageView photo;
    @Bind(R.id.edit_screen_name) EditText editScreenName;
    @Bind(R.id.edit_username) EditText editUsername;
    @Bind(R.id.edit_website) EditText editWebsite;
    @Bind(R.id.edit_about) EditText editAbout;
    @Bind(R.id.edit_email) EditText editEmail;
    @Bind(R.id.edit_country) EditText editCountry;
    @Bind(R.id.edit_phone) EditText editPhone;
    @Bind(R.id.edit_birthday) EditText editBirthday;
    @Bind(R.id.edit_gender) EditText editGender;
    @Bind(R.id.edit_screen_name_layout) TextInputLayout screenNameLayout;
    @Bind(R.id.edit_username_layout) TextInputLayout editUsernameLayout;
    @Bind(R.id.edit_website_layout) TextInputLayout editWebsiteLayout;
    @Bind(R.id.edit_about_layout) TextInputLayout editAboutLayout;
    @Bind(R.id.edit_email_layout) TextInputLayout editEmailLayout;
    @Bind(R.id.edit_phone_layout) TextInputLayout editPhoneLayout;

    /**
     * Maps profile field names to new string values for saveUserProfile. It is created once per
     * view, so values put during an earlier save attempt stay in it. Of the prepare steps, only
     * username and email remove their key again when the value matches the loaded user.
     */
    private HashMap<String, String> patch;
    /**
     * The last profile shown in the form and the baseline every prepare step compares against. It
     * is null until the first load arrives, and onSave does nothing while it is null.
     */
    private User user;
    private UserDataManager userDataManager;
    /**
     * The date picker already has its maximum set to now. This listener checks again and writes
     * only past dates into the birthday field, formatted by Utils.formatDate.
     */
    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            // set(year, month, day) keeps the current time of day. With milliseconds cleared,
            // picking today yields a moment at or just before the fresh Calendar.getInstance()
            // below, so today normally passes the before check.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(year, month, day);
            selectedDate.clear(Calendar.MILLISECOND);

            // Only dates in the past are accepted
            if (selectedDate.before(Calendar.getInstance()))
                editBirthday.setText(Utils.formatDate(year, month, day));

        }
    };


    /**
     * Position of the chosen country in PhoneNumberManager's list. It preselects that entry when
     * the country dialog is opened again.
     */
    private int selectedCountryIndex;
    /**
     * URI of the cropped photo. It stays null until a crop succeeds, and while it is null the save
     * skips the upload and later profile loads may replace the displayed image.
     */
    private String newPhotoUri;
    /**
     * Reset to true at the start of each save; any prepare step that finds a validation error sets
     * it to false.
     */
    private boolean isFormValid = true;
    private PhoneNumberManager phoneNumberManager;

    /**
     * Set while an upload or profile request is running. It is cleared on failure, and on success
     * only when the fragment still has an activity.
     */
    private boolean isSaving = false;
    /**
     * Country code currently chosen in the form. It starts from the loaded profile, changes in the
     * country dialog, and prepareCountry compares it with user.countryCode.
     */
    private String countryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDataManager = getBaseApplication().getUserDataManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onViewCreated(view, savedInstanceState);
        // A fresh map per view means a recreated view starts with no pending changes.
        patch = new HashMap<>();
        UUID userId = PreferenceUtils.getAccountId(getActivity());

        setHasOptionsMenu(true);

        phoneNumberManager = new PhoneNumberManager(getActivity());

        // Results are delivered on the main thread because onGetUser writes to views. The activity
        // check drops users that arrive after the fragment has been detached.
        userDataManager.getUserProfile(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onError(Throwable e) {
                        getBaseApplication().sendError(e);
                    }

                    @Override
                    public void onNext(User user) {
                        if (getActivity() != null) {
                            onGetUser(user);
                        }
                    }
                });
    }

    private void onGetUser(User result) {
        // The form is refilled only when the delivered profile differs from the one already held,
        // so a repeated identical emission does not overwrite what the user has typed.
        if (!result.equals(user)) {
            this.user = result;
            // Skipped once a cropped photo exists, so a later profile load cannot replace the new
            // preview with the stored image.
            if (this.newPhotoUri == null)
                ImageLoader.getInstance().displayImage(user.profileImageUri, photo);

            editScreenName.setText(user.screenName);
            editUsername.setText(user.username);
            editWebsite.setText(user.website);
            editAbout.setText(user.aboutMe);
            editEmail.setText(user.email);
            editPhone.setText(user.phone);

            // Uses the same pattern that prepareBirthday formats user.birthday with, so an
            // untouched field compares equal and is not sent.
            editBirthday.setText(Utils.formatDate(user.birthday, "yyyy-MM-dd"));
            // The field holds a display title; prepareGender converts it back with
            // Utils.convertGender before comparing it with user.gender.
            editGender.setText(Utils.getGenderTitle(getActivity(), user.gender));

            // countryCode and selectedCountryIndex are both reset from the loaded profile, which
            // also drops any country picked before this load.
            String country = phoneNumberManager.formatCountry(user.countryCode);
            countryCode = user.countryCode;
            selectedCountryIndex = phoneNumberManager.getCountryIndex(user.countryCode);

            editCountry.setText(country);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PHOTO && resultCode == Activity.RESULT_OK) {

            Intent cropIntent = new Intent(getActivity(), PhotoCropActivity.class);
            Bundle args = new Bundle();
            // When the picker returns no intent or no data URI, a fixed file path built from the
            // external cache directory is handed to the crop activity instead.
            if (data == null || data.getData() == null)
                args.putString(KEY_PHOTO_URI, Uri.fromFile(new File(getActivity().getExternalCacheDir() + "temp_file.jpg")).toString());
            else
                args.putString(KEY_PHOTO_URI, data.getData().toString());
            cropIntent.putExtras(args);

            startActivityForResult(cropIntent, CROP_PHOTO);
        }

        // The cropped image is shown without caching, so a new crop delivered under a URI that was
        // displayed before is not served from the cache.
        if (requestCode == CROP_PHOTO && resultCode == Activity.RESULT_OK) {
            String uri = data.getStringExtra(KEY_PHOTO_URI);
            newPhotoUri = uri;
            // Cancels any image display still pending for this view, such as the profile image, so
            // it cannot finish later and overwrite the crop preview.
            ImageLoader.getInstance().cancelDisplayTask(photo);
            ImageLoader.getInstance().displayImage(uri, photo, Utils.getImageOptionsWithoutCache());
        }

        // The crop activity reports an unusable image with result code 400, which is shown as a
        // validation message.
        if (requestCode == CROP_PHOTO && resultCode == 400) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.validation_image_failed), Snackbar.LENGTH_LONG).show();
        }

        // ChangePhoneActivity returns the new number under the "phone" extra. It only updates the
        // field; preparePhone sends it on the next save.
        if (requestCode == CHANGE_PHONE && resultCode == Activity.RESULT_OK) {
            String phoneNumber = data.getStringExtra("phone");
            editPhone.setText(phoneNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit,
                container, false);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            onSave();
        }
        // The base implementation is always called, even after handling save, and its result is
        // returned unchanged.
        return super.onOptionsItemSelected(item);
    }

    private void onSave() {
        // Returns without action until the profile has loaded, and shows a message instead of
        // starting a second save while one is running.
        if (user == null) return;
        if (isSaving) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.error_saving_in_progress, Toast.LENGTH_LONG).show();
            return;
        }
        // Every prepare step runs even after one fails, so all invalid fields show their errors at
        // the same time. Nothing is sent unless all of them pass.
        isFormValid = true;
        prepareScreenName();
        prepareUsername();
        prepareWebsite();
        prepareAbout();
        prepareEmail();
        prepareCountry();
        preparePhone();
        prepareBirthday();
        prepareGender();

        if (isFormValid) {
            preparePhotoAndSave();
        }
    }

    private void prepareScreenName() {
        String newScreeName = editScreenName.getText().toString();
        // A changed screen name is validated. An invalid value sets the layout's error, and a
        // valid value goes into the patch.
        if (!TextUtils.equals(user.screenName, newScreeName)) {
            String errorText = Validator.validateScreenName(getActivity(), newScreeName);
            if (errorText != null) {
                isFormValid = false;
                screenNameLayout.setError(errorText);
            } else patch.put("screenName", newScreeName);
        }
    }

    private void prepareUsername() {
        String newUserName = editUsername.getText().toString();
        if (!TextUtils.equals(user.username, newUserName)) {
            String errorText = Validator.getUsernameErrors(getActivity(), newUserName);
            if (errorText != null) {
                isFormValid = false;
                editUsernameLayout.setError(errorText);
            } else patch.put("username", newUserName);
        } else {
            // An unchanged username removes its key, so saveUser updates stored preferences only
            // when the username was actually changed.
            patch.remove("username");
        }
    }

    private void prepareWebsite() {
        String newWebsite = editWebsite.getText().toString();
        if (!TextUtils.equals(user.website, newWebsite)) {
            // TextUtils.equals treats null and an empty string as different. This check keeps a
            // null stored website and an empty field from being treated as a change.
            if (TextUtils.isEmpty(user.website) && TextUtils.isEmpty(newWebsite)) {
                //do nothing
            } else {
                String errorText = Validator.validateWebsite(getActivity(), newWebsite);
                if (errorText != null) {
                    isFormValid = false;
                    editWebsiteLayout.setError(errorText);
                } else patch.put("website", newWebsite);
            }
        }
    }

    private void prepareAbout() {
        String about = editAbout.getText().toString();
        if (!TextUtils.equals(user.aboutMe, about)) {
            // Same null-versus-empty guard as for the website, applied to the about text.
            if (TextUtils.isEmpty(user.aboutMe) && TextUtils.isEmpty(about)) {
                //do nothing
            } else {
                String errorText = Validator.validateAboutMe(getActivity(), about);
                if (errorText != null) {
                    isFormValid = false;
                    editAboutLayout.setError(errorText);
                } else patch.put("aboutMe", about);
            }
        }
    }

    private void prepareEmail() {
        String email = editEmail.getText().toString();
        if (!TextUtils.equals(user.email, email)) {
            if (TextUtils.isEmpty(user.email) && TextUtils.isEmpty(email)) {
                //do nothing
            } else {
                // When a facebook_id preference exists, an empty email is accepted without
                // validation and sent as an empty value. In every other case the email must pass
                // validateEmail.
                if ((PreferenceUtils.getString(getActivity(), "facebook_id")) != null &&
                        TextUtils.isEmpty(editEmail.getText())) {
                    patch.put("email", email);
                } else {
                    String errorText = Validator.validateEmail(getActivity(), email);
                    if (errorText != null) {
                        isFormValid = false;
                        editEmailLayout.setError(errorText);
                    } else {
                        patch.put("email", email);
                    }
                }
            }
        } else {
            // Clearing the key here lets a reverted email field cancel a value kept from an
            // earlier attempt.
            patch.remove("email");
        }
    }

    private void prepareCountry() {
        // Sent whenever the dialog's choice differs from the stored code. The value is not checked
        // here.
        if (!TextUtils.equals(user.countryCode, countryCode)) {
            patch.put("countryCode", countryCode);
        }
    }

    private void preparePhone() {
        String newPhone = editPhone.getText().toString();
        // Any difference from the stored number is sent as it is, with no validation here.
        if (!TextUtils.equals(user.phone, newPhone)) {
            patch.put("phone", newPhone);
        }
    }

    private void prepareBirthday() {
        String newBirthday = editBirthday.getText().toString();
        // An empty field is never sent, so clearing the text keeps the stored birthday.
        if (!TextUtils.equals(Utils.formatDate(user.birthday, "yyyy-MM-dd"), newBirthday) && newBirthday.length() > 0) {
            patch.put("birthday", newBirthday);
        }
    }

    private void prepareGender() {
        String newGender = editGender.getText().toString();
        // The display title is converted to the stored gender value both for the comparison and
        // for the value sent. An empty field is never sent.
        if (!TextUtils.equals(user.gender, Utils.convertGender(getActivity(), newGender)) && newGender.length() > 0) {
            patch.put("gender", Utils.convertGender(getActivity(), newGender));
        }
    }

    private void preparePhotoAndSave() {
        // The upload runs only when a crop produced a URI that differs from the stored image URI.
        // Otherwise the profile is saved at once.
        if (!TextUtils.equals(user.profileImageUri, newPhotoUri) && newPhotoUri != null) {
            ((BaseActivity) getActivity()).showProgress();
            isSaving = true;

            // loadImageSync decodes on the calling thread, which is the UI thread when saving from
            // the menu. A null bitmap ends the save with an error message.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(newPhotoUri);
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Compressed to JPEG at quality 50 in memory, and the bytes are uploaded as the
                // request body.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);

                AuthorizedNetworkManager.getInstance().getService().uploadProfileImage(new TypedBitmap(bos.toByteArray()), new Callback<Media>() {
                    @Override
                    public void success(Media media, Response response) {
                        // The profile save starts only after the upload returns, so the patch
                        // carries the new media id with the other changes.
                        patch.put("profileImage", media.id.toString());
                        saveUser(patch);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (getActivity() != null) {
                            isSaving = false;
                            ((BaseActivity) getActivity()).hideProgress();
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    getString(R.string.error_network_failure), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Clears isSaving and the progress indicator so the user can try again.
                isSaving = false;
                ((BaseActivity) getActivity()).hideProgress();
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getString(R.string.error_photo_saving_failed), Snackbar.LENGTH_LONG).show();
            }
        } else {
            ((BaseActivity) getActivity()).showProgress();
            isSaving = true;
            saveUser(patch);
        }
    }

    private void saveUser(final HashMap<String, String> patch) {
        // Stops when the fragment has been detached, for example when an upload callback arrives
        // after the user has left.
        if (getActivity() == null) return;

        final IDeemeDatabase database = getDatabaseHelper();
        AuthorizedNetworkManager.getInstance().getService().saveUserProfile(user.id, patch, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The returned user is stored locally before leaving the screen, so other screens
                // that read the database see the new values.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideProgress();
                    isSaving = false;
                    database.createOrUpdate(user)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleSubscriber<User>() {
                                @Override
                                public void onError(Throwable e) {
                                    getBaseApplication().sendError(e);
                                }

                                @Override
                                public void onNext(User user) {
                                    if (getActivity() != null) {
                                        // The stored account user is replaced only when the
                                        // username was part of this patch.
                                        if (patch.containsKey("username")) {
                                            PreferenceUtils.setUser(getActivity(), user);
                                        }

                                        getActivity().onBackPressed();
                                    }
                                }
                            });
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() != null) {
                    isSaving = false;
                    ((BaseActivity) getActivity()).hideProgress();
                    // Network failures are only reported through sendError. Other failures are
                    // parsed as ServerError, and field errors are shown only when a response and a
                    // parsed body both exist.
                    if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                        getBaseApplication().sendError(retrofitError);
                    } else {
                        final ServerError error = (ServerError) retrofitError.getBodyAs(ServerError.class);
                        if (retrofitError.getResponse() != null && error != null) {
                            handleError(error);
                        } else {
                            getBaseApplication().sendError(retrofitError);
                        }
                    }
                }

            }
        });
    }

    private void handleError(ServerError error) {
        // Only username, phone and email errors reach the form; other keys and keys with empty
        // message lists are ignored.
        if(error.errors != null) {
            for (Map.Entry<String, List<String>> item : error.errors.entrySet()) {
                if (!item.getValue().isEmpty()) {
                    switch (item.getKey()) {
                        case "username":
                            showErrorMessage(editUsernameLayout, item.getValue());
                            break;
                        case "phone":
                            showErrorMessage(editPhoneLayout, item.getValue());
                            break;
                        case "email":
                            showErrorMessage(editEmailLayout, item.getValue());
                            break;
                    }
                }
            }
        }
    }

    private void showErrorMessage(TextInputLayout view, List<String> errors) {
        // Only the first message for a field is shown, converted from its key by
        // StringUtils.keyToString.
        String message =  StringUtils.keyToString(getActivity(), errors.get(0));
        view.setError(message);

    }
    @OnClick(R.id.button_edit_photo)
    void onPhotoSelect() {
        FlurryAgent.logEvent("change_profile_photo");

        Intent photoPickerIntent = Utils.getPhotoPickerIntent(getActivity());
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @OnClick(R.id.edit_country)
    void onCountryClick() {
        SelectCountryDialog.getInstance(getActivity(), selectedCountryIndex,
                new SelectCountryDialog.OnCountrySelectListener() {
                    @Override
                    public void onCountrySelected(String code, int index) {
                        // Updates the code compared by prepareCountry and the index used to
                        // preselect next time. Nothing is sent until save.
                        countryCode = code;
                        editCountry.setText(phoneNumberManager.formatCountry(code));
                        selectedCountryIndex = index;
                    }
                }).show();
    }

    @OnClick(R.id.edit_gender)
    void onGenderClick() {
        final CharSequence[] items = getResources().getStringArray(R.array.gender_selection);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle(getActivity().getString(R.string.title_pick_gender))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen title from R.array.gender_selection is shown as it is, and
                        // prepareGender later converts it back to a stored value.
                        editGender.setText(items[which]);
                    }
                }).create().show();
    }

    @OnClick(R.id.edit_birthday)
    void onBirthdayClick() {
        // The picker opens on today, and setMaxDate keeps it from scrolling into the future.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);


        final Context themedContext = new ContextThemeWrapper(
                getActivity(), android.R.style.Theme_Holo_Light);
        DatePickerDialog pickerDialog = new DatePickerDialog(themedContext,
                R.style.DateDialogCustom, dateListener, year, month, day);
        pickerDialog.setTitle(null);
        pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        pickerDialog.show();
    }

    @OnClick(R.id.edit_phone)
    void setEditPhone() {
        // Does nothing until the profile has loaded. It passes the stored country code, not one
        // picked in the country dialog.
        if (user != null) {
            Intent intent = new Intent(getActivity(), ChangePhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("country", user.countryCode);
            intent.putExtras(bundle);
            startActivityForResult(intent, CHANGE_PHONE);

        }
    }

    @OnTextChanged(R.id.edit_screen_name)
    void onScreenNameChanged() {
        // Each text watcher clears its own field's error as soon as the text changes, so a stale
        // validation or server message disappears once the user edits that field.
        screenNameLayout.setError(null);
    }

    @OnTextChanged(R.id.edit_username)
    void onUsernameChanged() {
        editUsernameLayout.setError(null);
    }

    @OnTextChanged(R.id.edit_website)
    void onWebsiteChanged() {
        editWebsiteLayout.setError(null);
    }

    @OnTextChanged(R.id.edit_about)
    void onAboutChanged() {
        editAboutLayout.setError(null);
    }

    @OnTextChanged(R.id.edit_email)
    void onEmailChanged() {
        editEmailLayout.setError(null);
    }
}
