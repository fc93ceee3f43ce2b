/*
 * Handles phone numbers for the account. It sends a confirmation-code request, then saves the
 * phone and code through the profile endpoint, passing each outcome to a listener. It also
 * resolves the user's country and formats and validates numbers with libphonenumber. Country
 * lookups read a resource array whose entries start with a two-letter region code and show a
 * display name from index 5 on. Instance methods need the Context given at construction.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brararen.deeme.R;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhoneNumberManager {

    /**
     * Loaded once. Each entry is matched on its first two characters and shown from index 5 on, so
     * every entry must be at least five characters long.
     */
    private final String[] countries;
    private Context context;

    public PhoneNumberManager(Context context) {
        countries = context.getResources().getStringArray(R.array.countries);
        this.context = context;
    }

    /**
     * The number and locale go out as the msisdn and locale form fields. The result arrives later
     * on the Retrofit callback, which calls the listener unconditionally, so the listener must not
     * be null.
     */
    public static void sendPhoneConfirmCode(String locale, String phone, final PhoneConfirmListener listener) {
        final HashMap<String, String> phoneForm = new HashMap<>();
        phoneForm.put("msisdn", phone);
        phoneForm.put("locale", locale);
        AuthorizedNetworkManager.getInstance().getService().sendConfirmationCode(phoneForm, new Callback<Response>() {
            @Override
            public void success(Response simpleResponse, Response response) {
                listener.onSendCodeSuccess();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                listener.onSendCodeError(retrofitError);
            }
        });
    }

    /**
     * The returned User is ignored. A null listener means neither outcome is reported.
     */
    public static void savePhoneNumber(UUID userId, final String userPhone, String verificationCode, final PhoneSaveListener listener) {
        HashMap<String, String> user = new HashMap<>();
        user.put("phone", userPhone);
        user.put("verificationCode", verificationCode);
        AuthorizedNetworkManager.getInstance().getService().saveUserProfile(userId, user, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (listener != null) {
                    listener.onPhoneSavedSuccess();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (listener != null) {
                    listener.onPhoneSaveError(error);
                }
            }
        });
    }

    /**
     * Tries sources in order: SIM country, then the country_code stored by
     * PreferenceUtils.setUser, then the locale's country, then DEFAULT_LOCALE. For example, with
     * no SIM country and no stored code, an en_GB locale gives GB.
     */
    public String getUsersCountryCode() {
        String code;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!telephonyManager.getSimCountryIso().toUpperCase(Locale.getDefault()).isEmpty()) {
            code = telephonyManager.getSimCountryIso().toUpperCase(Locale.getDefault());
        } else if (PreferenceUtils.getString(context, "country_code") != null) {
            code = PreferenceUtils.getString(context, "country_code");
        } else if (!context.getResources().getConfiguration().locale.getCountry().isEmpty()) {
            code = context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.getDefault());
        } else {
            code = DEFAULT_LOCALE;
        }

        return code;
    }

    /**
     * For US this gives the matched entry's name plus " (+1)". An unknown code takes entry 0's
     * name, but the prefix still comes from the given code.
     */
    public String formatCodeAndCountry(String code) {
        int index = getCountryIndex(code);
        return countries[index].substring(5) + " (" + getCountryPhoneCode(code) + ")";
    }

    /**
     * A null or empty code is treated as DEFAULT_LOCALE. A miss returns 0, which callers cannot
     * tell apart from a real match on the first entry.
     */
    public int getCountryIndex(String code) {
        if (TextUtils.isEmpty(code)) {
            code = DEFAULT_LOCALE;
        }
        for (int i = 0; i < countries.length; i++) {
            if (code.equals(countries[i].substring(0, 2))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * libphonenumber gives 1 for US and 44 for GB, and 0 for an unknown region, which yields "+0".
     */
    public static String getCountryPhoneCode(String code) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return "+" + phoneUtil.getCountryCodeForRegion(code);
    }

    public String formatCountry(String code) {
        int index = getCountryIndex(code);
        return countries[index].substring(5);
    }

    /**
     * Parses relative to the location region, so "2015550123" with US becomes "+12015550123". A
     * number that cannot be parsed returns an empty string instead of throwing.
     */
    public String formatNumber(String phone, String location) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String formattedNumber = "";
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, location);
            formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return formattedNumber;
    }

    /**
     * True only when the number parses for the region and passes the validity check. A parse
     * failure is logged and returns false.
     */
    public boolean isValidNumber(String number, String location) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, location);
            if (phoneUtil.isValidNumber(phoneNumber)) {
                return true;
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static final String DEFAULT_LOCALE = "US";

    public interface PhoneSaveListener {
        void onPhoneSavedSuccess();

        void onPhoneSaveError(RetrofitError error);
    }

    public interface PhoneConfirmListener {
        void onSendCodeSuccess();

        void onSendCodeError(RetrofitError retrofitError);
    }
}
