/*
 * Robolectric tests of the settings screen and the screens it opens, against a host started
 * without a seed file. open logs in, takes the home screen's settings menu item and builds
 * SettingsActivity from the intent it starts; click taps a preference's row in the fragment's
 * ListView and choose also picks an entry from the list dialog that opens. Changes are checked
 * against serverSettings, which fetches the account's settings through an asynchronous callback.
 * Other tests step into password change, the forgotten-password dialog and the block list; open
 * and click are package-private and also used by LogOutTest.
 */
package com.brararen.deeme.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.fragments.MainActivityFragment;
import com.brararen.deeme.models.network.Preference;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.users.profile.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the home screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        // Starts the host once for the class; each test logs in as its own user.
        TestHost.start();
    }

    /**
     * The home screen is opened on its profile page before the settings menu item is clicked.
     */
    static SettingsActivity open(String username, String password) {
        MainActivity main = TestHost.home(username, password, MainActivityFragment.PAGE_PROFILE);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static SettingsActivityFragment fragment(SettingsActivity activity) {
        // The fragment is looked up by the tag "tag", so each helper depends on the activity
        // adding it under that tag.
        return (SettingsActivityFragment) activity.getFragmentManager().findFragmentByTag("tag");
    }

    /** A tap on the preference's row in the list. */
    static void click(SettingsActivity activity, String key) {
        // The row is matched by identity with the fragment's Preference object; the await after
        // the click flushes the work it posts, and a key with no row, such as a hidden entry,
        // fails the test.
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        android.preference.Preference preference = fragment(activity).findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                TestHost.await(() -> true);
                return;
            }
        }
        fail("no row for " + key);
    }

    /**
     * entry is the index in the list dialog the preference opens; the method returns only once
     * that dialog is no longer showing.
     */
    private static void choose(SettingsActivity activity, String key, int entry) {
        click(activity, key);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        TestHost.await(() -> !dialog.isShowing());
    }

    private static Map<String, Object> serverSettings(SettingsActivity activity) {
        final Map<String, Object> settings = new HashMap<>();
        // The callback fills the map asynchronously, and a failure is rethrown from the callback.
        AuthorizedNetworkManager.getInstance().getService().getUserSettings(PreferenceUtils.getAccountId(activity),
                new Callback<ArrayList<Preference>>() {
                    @Override
                    public void success(ArrayList<Preference> preferences, Response response) {
                        for (Preference preference : preferences) {
                            settings.put(preference.name, preference.value);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw error;
                    }
                });
        // Returns once at least one setting has arrived; a server reply with no settings would
        // keep this await from succeeding.
        TestHost.await(() -> !settings.isEmpty());
        return settings;
    }

    @Test
    public void listsAndNotificationSwitchesAreSavedToTheServer() {
        final SettingsActivity settings = open("ann", "secret1");
        // Entry 2 of the visibility list sets the summary to the "only me" text and is stored as
        // 2.0 on the server.
        choose(settings, "friendListVisibility", 2);
        assertEquals(settings.getString(R.string.visibility_only_me), fragment(settings).findPreference("friendListVisibility").getSummary());
        // Entry indexes are not the stored values: entry 2 of topFriendsCount is stored as 12.0
        // and entry 0 of recentFriendsCount as 3.0.
        choose(settings, "topFriendsCount", 2);
        choose(settings, "recentFriendsCount", 0);
        // Each click flips a switch; waiting for the last one on the server comes before reading
        // all settings at once.
        click(settings, "notificationLike");
        click(settings, "topFriendBroadcast");
        TestHost.await(() -> Boolean.FALSE.equals(serverSettings(settings).get("topFriendBroadcast")));
        Map<String, Object> server = serverSettings(settings);
        // Numbers come back from the server as Double, hence 2.0 rather than 2.
        assertEquals(2.0, server.get("friendListVisibility"));
        assertEquals(12.0, server.get("topFriendsCount"));
        assertEquals(3.0, server.get("recentFriendsCount"));
        assertEquals(false, server.get("notificationLike"));
        // notificationMessage is not touched and stays true.
        assertEquals(true, server.get("notificationMessage"));
    }

    @Test
    public void publicProfileSwitchResetsBroadcastVisibility() {
        final SettingsActivity settings = open("bob", "secret2");
        // Entry 1 is confirmed on the server before the profile switch, so the later 0 shows the
        // switch reset it.
        choose(settings, "broadcastVisibility", 1);
        TestHost.await(() -> Double.valueOf(1).equals(serverSettings(settings).get("broadcastVisibility")));
        click(settings, "isProfilePublic");
        TestHost.await(() -> Boolean.TRUE.equals(serverSettings(settings).get("isProfilePublic")));
        assertEquals(0.0, serverSettings(settings).get("broadcastVisibility"));
        // The reset also reaches the local ListPreference, whose value becomes "0".
        TestHost.await(() -> "0".equals(((ListPreference) fragment(settings).findPreference("broadcastVisibility")).getValue()));
    }

    @Test
    public void linksAboutRatePasswordAndHiddenEntries() {
        SettingsActivity settings = open("cat", "secret3");
        for (int key : new int[]{R.string.settings_key_support_report_problem, R.string.settings_key_support_faq,
                R.string.settings_key_support_block_list, R.string.settings_key_support_delete_account}) {
            // For cat none of these four entries may exist on the screen.
            assertNull(fragment(settings).findPreference(settings.getString(key)));
        }

        // The host's part: a browser is installed.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers the browser for the exact VIEW intents of both URLs, so the package manager
        // resolves them.
        for (int url : new int[]{R.string.url_terms_of_service, R.string.url_privacy_police}) {
            shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString(url))), browser);
        }
        click(settings, settings.getString(R.string.settings_key_support_terms_of_use));
        assertEquals(settings.getString(R.string.url_terms_of_service), shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, settings.getString(R.string.settings_key_support_privacy_policy));
        assertEquals(settings.getString(R.string.url_privacy_police), shadowOf(settings).getNextStartedActivity().getDataString());

        click(settings, settings.getString(R.string.settings_key_rate_app));
        // Rating opens the market details uri built from the app's package name.
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());

        click(settings, settings.getString(R.string.settings_key_support_change_password));
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(settings, settings.getString(R.string.settings_key_support_about_deeme));
        // The about entry shows a dialog holding a version text view.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(about.findViewById(R.id.text_version));
    }

    private static ChangePasswordActivity openPasswordChange(String username, String password) {
        SettingsActivity settings = open(username, password);
        click(settings, settings.getString(R.string.settings_key_support_change_password));
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The form is used once the account's profile has arrived, as a user would see it load.
        Object form = activity.getSupportFragmentManager().getFragments().get(0);
        // Reads the form fragment's private field "user" by reflection, so renaming that field
        // breaks this wait.
        TestHost.await(() -> org.robolectric.util.ReflectionHelpers.getField(form, "user") != null);
        return activity;
    }

    /**
     * Fills the current, new and repeated password fields in that order, then taps the change
     * button.
     */
    private static void change(Activity activity, String current, String password, String repeated) {
        ((EditText) activity.findViewById(R.id.edit_current_password)).setText(current);
        ((EditText) activity.findViewById(R.id.edit_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_repeat_password)).setText(repeated);
        TestHost.click(activity.findViewById(R.id.button_change));
    }

    private static CharSequence error(Activity activity, int id) {
        // The TextInputLayout's error, which is null while the field shows none.
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    @Test
    public void changesPasswordRefusingAWrongCurrentOneAndUnmatchedNewOnes() {
        final ChangePasswordActivity activity = openPasswordChange("dee", "secret4");
        // A wrong current password sets an error on the current-password field only.
        change(activity, "wrong-password", "secret5", "secret5");
        TestHost.await(() -> error(activity, R.id.edit_current_password_layout) != null);
        assertEquals(activity.getString(R.string.current_password_invalid), error(activity, R.id.edit_current_password_layout));

        // With a correct current password but unmatched new ones, the repeat field errs and the
        // current field's error is cleared.
        change(activity, "secret4", "secret5", "secret6");
        TestHost.await(() -> error(activity, R.id.edit_repeat_password_layout) != null);
        assertEquals(activity.getString(R.string.passwords_do_not_match), error(activity, R.id.edit_repeat_password_layout));
        assertNull(error(activity, R.id.edit_current_password_layout));

        change(activity, "secret4", "secret5", "secret5");
        TestHost.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows the server took the change.
        TestHost.logIn("dee", "secret5");
    }

    @Test
    public void forgottenPasswordOpensTheResetDialogWithTheUsersEmail() {
        final ChangePasswordActivity activity = openPasswordChange("cat", "secret3");
        TestHost.click(activity.findViewById(R.id.forgot_password));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The reset dialog's email field is prefilled with the account's email.
        assertEquals("cat@example.com", ((EditText) dialog.getView().findViewById(R.id.dialog_edit_email)).getText().toString());
    }

    @Test
    public void blockListShowsLocalFriendsAndUnblocksLocallyAfterConfirming() {
        final SettingsActivity settings = open("ann", "secret1");
        final BaseApplication app = settings.getBaseApplication();
        // Ann has two local friends here, and the block list waits for both rows.
        TestHost.await(() -> app.getMainDatabase().queryFriends().toBlocking().first().size() == 2);
        final BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) blocked.findViewById(R.id.layout_blocked_list);
        TestHost.await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        TestHost.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_unblock));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TestHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // After confirming, only Cat is left in the list; the server's friendshipStatus for bob is
        // then checked.
        TestHost.await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Cat", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_username)).getText().toString());
        assertEquals(3, (int) AuthorizedNetworkManager.getInstance().getService().getUserProfile("bob").toBlocking().first().friendshipStatus);

        // Tapping a remaining row opens that user's profile.
        TestHost.click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent profile = shadowOf(blocked).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
    }
}
