/*
 * Form checks that return a localized error message, or null when the value passes, so callers can
 * show the result directly. Screen and group names share the 2 to 25 length limits and one
 * character pattern, while usernames use a stricter ASCII pattern. Phone numbers are checked with
 * libphonenumber against the selected region. usernameUnique is the only asynchronous check: it
 * asks the registration service and answers through UniqueUsernameListener on the main thread.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brararen.deeme.R;
import com.brararen.deeme.models.network.UniqueResponse;
import com.brararen.deeme.tools.network.RegistrationNetworkManager;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;

public class Validator {

    /**
     * Length is checked before the pattern, so a one-character name reports the minimum length
     * even if its character is also invalid. Null throws.
     */
    public static String validateScreenName(Context context, String screenName) {

        if (screenName.length() < 2)
            return context.getString(R.string.validation_screen_name_min_length, 2);

        if (screenName.length() > 25)
            return context.getString(R.string.validation_screen_name_max_length, 25);

        if (!isScreenNameValid(screenName)) {
            return context.getString(R.string.validation_screen_name_invalid);
        }

        return null;
    }

    /**
     * Reuses the screen-name length messages; only a pattern failure has a group-specific message.
     */
    public static String validateGroupName(Context context, String groupName) {

        if (groupName.length() < 2)
            return context.getString(R.string.validation_screen_name_min_length, 2);

        if (groupName.length() > 25)
            return context.getString(R.string.validation_screen_name_max_length, 25);

        if (!isScreenNameValid(groupName)) {
            return context.getString(R.string.validation_group_name_invalid);
        }

        return null;
    }

    /**
     * Example: "a" fails the length check; "1ab" passes the length checks but fails the pattern,
     * which needs a leading letter.
     */
    public static String getUsernameErrors(Context context, String username) {

        if (isUsernameTooShort(username))
            return context.getString(R.string.validation_username_min_length, 2);

        if (isUsernameTooLong(username))
            return context.getString(R.string.validation_username_max_length, 25);

        if (!isUsernameValid(username)) {
            return context.getString(R.string.validation_username_invalid);
        }

        return null;
    }

    public static boolean isUsernameTooShort(String username) {
        return username.length() < 2;
    }

    public static boolean isUsernameTooLong(String username) {
        return username.length() > 25;
    }

    public static boolean isUsernameValid(String username) {
        // Must start with a letter. A single _ or . may separate letters or digits and one may end
        // the name, but two in a row fail. Example: "john.doe_" passes, while "john..doe" and
        // "_john" fail.
        String pattern = "^[A-Za-z]+([_.]?[A-Za-z0-9])*[_.]?$";
        return username.matches(pattern);
    }

    public static boolean isScreenNameValid(String screenName) {
        // Letters are A–Z, a–z and the code point ranges à–ž and À–Ž, plus digits. One space, dot,
        // hyphen or underscore may sit between characters or at the end, never at the start and
        // never doubled. Example: "Ana-Maria 2" passes and " Ana" fails.
        String pattern = "^[a-zA-Zà-žÀ-Ž0-9]([ .\\-_]?[a-zA-Zà-žÀ-Ž0-9])*[ .\\-_]?$";
        return screenName.matches(pattern);
    }

    /**
     * The result arrives on the main thread. onUniqueCheck gets null when the name is free and the
     * taken message when it is not; failures are logged to Crashlytics and passed to
     * onUniqueCheckError.
     */
    public static void usernameUnique(final Context context, String username, final UniqueUsernameListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);

        RegistrationNetworkManager.getInstance().getService().isUsernameUnique(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<UniqueResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        Crashlytics.logException(throwable);
                        listener.onUniqueCheckError(throwable);
                    }

                    @Override
                    public void onNext(UniqueResponse uniqueResponse) {
                        String error = null;
                        if (!uniqueResponse.isUnique) {
                            error = context.getString(R.string.validation_username_taken);
                        }
                        listener.onUniqueCheck(error);
                    }
                });
    }

    /**
     * An empty or null URL passes, so the field is optional; any other value must match the
     * platform web URL pattern.
     */
    public static String validateWebsite(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!Patterns.WEB_URL.matcher(url).matches()) {
                return context.getString(R.string.validation_website_invalid);
            }
        }
        return null;
    }

    public interface UniqueUsernameListener {
        void onUniqueCheck(String error);

        void onUniqueCheckError(Throwable throwable);
    }

    /**
     * Only a 400-character maximum applies, so empty text passes.
     */
    public static String validateAboutMe(Context context, String aboutMe) {
        if (aboutMe.length() > 400) {
            return context.getString(R.string.validation_about_me_max_length, 400);
        }
        return null;
    }

    public static String validateEmail(Context context, String email) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return context.getString(R.string.email_not_valid);
        }
        return null;
    }

    /**
     * An empty number gives the required-field message. Otherwise countryISO is used as the
     * default region when parsing, so a number with a + prefix can resolve to another region; the
     * region comparison reports that as a country mismatch. A parse failure counts as an invalid
     * number.
     */
    public static String validatePhone(Context context, String countryISO, String number) {
        if (TextUtils.isEmpty(number))
            return context.getString(R.string.validation_field_required);

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, countryISO);
            if (!phoneUtil.isValidNumber(phoneNumber)) {
                return context.getString(R.string.validation_invalid_phone_number);
            }
            if (!phoneUtil.getRegionCodeForNumber(phoneNumber).equals(countryISO)) {
                return context.getString(R.string.validation_invalid_country_for_phone);
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
            return context.getString(R.string.validation_invalid_phone_number);
        }

        return null;
    }

    /**
     * Only a minimum of 4 characters is enforced; content and maximum length are not checked.
     */
    public static String validateConfirmationCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return context.getString(R.string.validation_field_required);
        } else if (code.length() < 4) {
            return context.getString(R.string.validation_confirmation_code);
        }
        return null;
    }
}
