/*
 * Shows the app's settings screen from an XML resource and stores preference values in a named
 * shared-preferences file. Each value the user changes is also sent to the server for the current
 * account. List and switch changes go through onPreferenceValueChanged, which makes one call per
 * setting. The profile-public switch instead goes through onFamousModeChanged, which batches its
 * request. Clicks that open other screens are passed to the host activity through
 * SettingsListener, which is set in onAttach and cleared in onDetach; some clicks open dialogs
 * directly.
 */
package com.brararen.deeme.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.support.design.widget.Snackbar;

import com.brararen.deeme.R;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.settings.dialogs.DialogAbout;
import com.brararen.deeme.settings.dialogs.DialogDeleteAccount;
import com.brararen.deeme.settings.dialogs.DialogReportProblem;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Settings Fragment to display PreferenceFragment
 */
public class SettingsActivityFragment extends PreferenceFragment {
    /**
     * Host activity that receives the clicks that open other screens; it is null before onAttach
     * and after onDetach.
     */
    private SettingsListener listener;

    /**
     * Callbacks the host activity must implement; each one runs when its matching preference row
     * is clicked.
     */
    public interface SettingsListener {
        void onLogOut();

        void onBlockListShow();

        void onTermsOfServiceShow();

        void onPrivacyShow();

        void onFaqShow();

        void onShowPasswordChange();

        void onRateAppClick();
    }

    /**
     * The host activity must implement SettingsListener, or the cast throws a ClassCastException
     * when the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SettingsListener) activity;
    }

    /**
     * Clearing the reference stops the fragment from holding on to a finished activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Inflates the preference hierarchy, then attaches a change or click handler to each row by
     * its key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource so that the inflated preferences read
        // and write this named file rather than the default shared preferences.
        getPreferenceManager().setSharedPreferencesName("com.brararen.deeme");
        addPreferencesFromResource(R.xml.settings);

        // Each list shows its current entry label as its summary; if no value is stored yet,
        // getEntry returns null and the summary is blank.
        ListPreference friendListPreference =
                (ListPreference) findPreference("friendListVisibility");
        friendListPreference.setSummary(friendListPreference.getEntry());
        // All four lists share one handler, which refreshes the summary and sends the new value to
        // the server.
        friendListPreference.setOnPreferenceChangeListener(onListPreferenceChange);

        ListPreference broadcastPreference =
                (ListPreference) findPreference("broadcastVisibility");
        broadcastPreference.setSummary(broadcastPreference.getEntry());
        broadcastPreference.setOnPreferenceChangeListener(onListPreferenceChange);

        ListPreference topFriendsCountPreference =
                (ListPreference) findPreference("topFriendsCount");
        topFriendsCountPreference.setSummary(topFriendsCountPreference.getEntry());
        topFriendsCountPreference.setOnPreferenceChangeListener(onListPreferenceChange);

        ListPreference recentFriendsCountPreference =
                (ListPreference) findPreference("recentFriendsCount");
        recentFriendsCountPreference.setSummary(recentFriendsCountPreference.getEntry());
        recentFriendsCountPreference.setOnPreferenceChangeListener(onListPreferenceChange);

        // The remaining rows are looked up by keys held in string resources; each must exist in
        // R.xml.settings, or the setter call on a null preference throws.
        Preference blockListPreference = findPreference(getString(R.string.settings_key_support_block_list));
        blockListPreference.setOnPreferenceClickListener(onBlockListClick);

        Preference changePasswordPreference = findPreference(getString(R.string.settings_key_support_change_password));
        changePasswordPreference.setOnPreferenceClickListener(onPasswordChangeClick);

        Preference reportProblemPreference = findPreference(getString(R.string.settings_key_support_report_problem));
        reportProblemPreference.setOnPreferenceClickListener(onReportProblemClick);

        Preference termsOfServicePreference = findPreference(getString(R.string.settings_key_support_terms_of_use));
        termsOfServicePreference.setOnPreferenceClickListener(onTermsOfServiceClick);

        Preference privacyPreference = findPreference(getString(R.string.settings_key_support_privacy_policy));
        privacyPreference.setOnPreferenceClickListener(onPrivacyClick);

        Preference faqPreference = findPreference(getString(R.string.settings_key_support_faq));
        faqPreference.setOnPreferenceClickListener(onFaqClick);

        Preference rateAppPreference = findPreference(getString(R.string.settings_key_rate_app));
        rateAppPreference.setOnPreferenceClickListener(onRateAppClick);

        Preference aboutPreference = findPreference(getString(R.string.settings_key_support_about_deeme));
        aboutPreference.setOnPreferenceClickListener(onAboutClick);

        Preference logOutPreference = findPreference(getString(R.string.settings_key_support_log_out));
        logOutPreference.setOnPreferenceClickListener(onLogOutClick);

        Preference deleteAccountPreference = findPreference(getString(R.string.settings_key_support_delete_account));
        deleteAccountPreference.setOnPreferenceClickListener(onDeleteAccountClick);

        // The public-profile switch has its own handler because turning it on also resets the
        // broadcast visibility.
        SwitchPreference famousModePreference = (SwitchPreference) findPreference("isProfilePublic");
        famousModePreference.setOnPreferenceChangeListener(famousModeChangeListener);

        // These switches share one handler, which sends "true" or "false" under the switch's own
        // key.
        TwoStatePreference notificationMessage = (TwoStatePreference) findPreference("notificationMessage");
        notificationMessage.setOnPreferenceChangeListener(switchPreferenceChangeListener);

        TwoStatePreference notificationFriendAdd = (TwoStatePreference) findPreference("notificationFriend");
        notificationFriendAdd.setOnPreferenceChangeListener(switchPreferenceChangeListener);

        TwoStatePreference notificationComment = (TwoStatePreference) findPreference("notificationComment");
        notificationComment.setOnPreferenceChangeListener(switchPreferenceChangeListener);

        TwoStatePreference topFriendBroadcast = (TwoStatePreference) findPreference("topFriendBroadcast");
        topFriendBroadcast.setOnPreferenceChangeListener(switchPreferenceChangeListener);

        TwoStatePreference notificationLike = (TwoStatePreference) findPreference("notificationLike");
        notificationLike.setOnPreferenceChangeListener(switchPreferenceChangeListener);

        TwoStatePreference notificationNameMention = (TwoStatePreference) findPreference("notificationNameMentioned");
        notificationNameMention.setOnPreferenceChangeListener(switchPreferenceChangeListener);

        TwoStatePreference notificationFacebookFriend = (TwoStatePreference) findPreference("notificationFacebookFriend");
        notificationFacebookFriend.setOnPreferenceChangeListener(switchPreferenceChangeListener);

        // This runs after every handler is attached, so rows removed here stay wired but are no
        // longer shown.
        hideUnusedPreferences(reportProblemPreference, changePasswordPreference, faqPreference, blockListPreference, deleteAccountPreference);
    }

    /**
     * Removes the rows from their parent categories by reference; the category keys must match the
     * XML, or the lookups return null.
     */
    private void hideUnusedPreferences(Preference reportAProblem, Preference changePassword, Preference faq, Preference blockList, Preference leaveDeeme) {
        PreferenceCategory support = (PreferenceCategory) findPreference("support_category");
        PreferenceCategory account = (PreferenceCategory) findPreference("account_category");

        support.removePreference(reportAProblem);
        support.removePreference(faq);

        account.removePreference(blockList);
        account.removePreference(leaveDeeme);
    }

    /**
     * Sends one setting, the preference key and its string value, for the stored account id,
     * through the Retrofit callback API.
     */
    private void onPreferenceValueChanged(final Preference pref, final String value) {
        AuthorizedNetworkManager.getInstance().getService().saveUserSetting(
                PreferenceUtils.getAccountId(getActivity()),
                pref.getKey(),
                value,
                new Callback<Response>() {
                    // An analytics event is logged only after the server accepts the change.
                    @Override
                    public void success(Response o, Response response) {
                        FlurryAnalytics.sendEvent(pref.getKey(), "setting", value);
                    }

                    // On failure, the error message is shown in a snackbar. The local value has
                    // already been saved because the change listener returned true. The activity
                    // check skips the snackbar if the fragment was detached while the request was
                    // running.
                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    error.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Handles changes to the four list preferences.
     */
    private final Preference.OnPreferenceChangeListener onListPreferenceChange
            = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            ListPreference pref = (ListPreference) preference;
            CharSequence[] entries = pref.getEntries();
            // The new value must be one of the list's entry values; findIndexOfValue returns -1
            // otherwise, and indexing the entries with it would throw.
            preference.setSummary(entries[pref.findIndexOfValue((String) o)]);

            // Returning true lets the preference save the new value locally right away, without
            // waiting for the server's reply.
            onPreferenceValueChanged(pref, (String) o);
            return true;
        }
    };

    /**
     * Returning false from a click listener tells the framework the click was not consumed, so any
     * default handling for the row still runs.
     */
    private final Preference.OnPreferenceClickListener onAboutClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            DialogAbout.getInstance(getActivity()).show();
            return false;
        }
    };

    private final Preference.OnPreferenceClickListener onPasswordChangeClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            listener.onShowPasswordChange();
            return false;
        }
    };

    /**
     * The cast requires the host to be a SettingsActivity, which is stricter than the
     * SettingsListener contract.
     */
    private final Preference.OnPreferenceClickListener onReportProblemClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            DialogReportProblem.getInstance((SettingsActivity) getActivity()).show();
            return false;
        }
    };

    private final Preference.OnPreferenceClickListener onDeleteAccountClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            DialogDeleteAccount.getInstance((SettingsActivity) getActivity()).show();
            return false;
        }
    };

    /**
     * Converts the switch's Boolean into the string form the server call expects.
     */
    private final Preference.OnPreferenceChangeListener famousModeChangeListener
            = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object object) {
            final String value = (Boolean) object ? "true" : "false";
            onFamousModeChanged(preference, value);
            return true;
        }
    };

    /**
     * Builds a list of name/value maps and saves them in one batched request. For example, turning
     * the switch on sends broadcastVisibility with its default value, followed by isProfilePublic
     * "true". Turning it off sends only isProfilePublic "false".
     */
    private void onFamousModeChanged(final Preference pref, final String value) {
        ArrayList<HashMap<String, String>> settings = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> setting = new HashMap<String, String>();
        final ListPreference broadcastPreference = (ListPreference) findPreference("broadcastVisibility");

        // Only enabling the public profile forces broadcast visibility back to the default value
        // from resources.
        if (Boolean.parseBoolean(value)) {
            setting.put("name", "broadcastVisibility");
            setting.put("value", getString(R.string.default_broadcast_visibility_value));
            settings.add(setting);
        }

        // A fresh map is needed here; reusing the first one would overwrite the broadcast entry
        // that is already in the list.
        setting = new HashMap<String, String>();
        setting.put("name", pref.getKey());
        setting.put("value", value);
        settings.add(setting);

        // The request returns an Observable, and observeOn moves its callbacks to the main thread
        // so they can touch views and preferences.
        AuthorizedNetworkManager.getInstance().getService().saveUserSettings(
                PreferenceUtils.getAccountId(getActivity()),
                settings).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new SimpleSubscriber<Void>() {
                    // Any failure shows a generic error message rather than the exception text,
                    // and only while an activity is attached.
                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null) {
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    getString(R.string.error_unknown), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    // The local broadcast preference is changed only after the server confirms the
                    // batch, so the screen matches what was saved.
                    @Override
                    public void onNext(Void o) {
                        FlurryAnalytics.sendEvent(pref.getKey(), "setting", value);
                        // Sets the stored value and then refreshes the summary by hand, because
                        // setValue does not invoke the change listener that normally updates it.
                        if (Boolean.parseBoolean(value)) {
                            broadcastPreference.setValue(getString(R.string.default_broadcast_visibility_value));
                            CharSequence[] entries = broadcastPreference.getEntries();
                            broadcastPreference.setSummary(
                                    entries[broadcastPreference.findIndexOfValue(getString(R.string.default_broadcast_visibility_value))]);
                        }
                    }
                }
        );
    }

    /**
     * Shared by every notification and broadcast switch; the preference's key becomes the setting
     * name sent to the server.
     */
    private Preference.OnPreferenceChangeListener switchPreferenceChangeListener
            = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object object) {
            final String value = (Boolean) object ? "true" : "false";
            onPreferenceValueChanged(preference, value);
            return true;
        }
    };

    /**
     * This and the listeners below forward the click to the host activity; listener is only
     * non-null while the fragment is attached, which is when its rows can be clicked.
     */
    private Preference.OnPreferenceClickListener onLogOutClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            listener.onLogOut();
            return false;
        }
    };

    /**
     * Opens the block list through the host activity.
     */
    private Preference.OnPreferenceClickListener onBlockListClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            listener.onBlockListShow();
            return false;
        }
    };

    /**
     * Asks the host activity to show the terms of service.
     */
    private Preference.OnPreferenceClickListener onTermsOfServiceClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            listener.onTermsOfServiceShow();
            return false;
        }
    };

    /**
     * Asks the host activity to show the FAQ.
     */
    private Preference.OnPreferenceClickListener onFaqClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            listener.onFaqShow();
            return false;
        }
    };

    /**
     * The host activity decides how to handle the rate-app request.
     */
    private Preference.OnPreferenceClickListener onRateAppClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            listener.onRateAppClick();
            return false;
        }
    };

    /**
     * Asks the host activity to show the privacy policy.
     */
    private Preference.OnPreferenceClickListener onPrivacyClick
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            listener.onPrivacyShow();
            return false;
        }
    };
}
