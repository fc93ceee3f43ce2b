package com.brararen.deeme.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.network.AuthenticationManager;

/**
 * Hosts the framework SettingsActivityFragment and carries out the entries that leave it.
 */
public class SettingsActivity extends BaseActivity implements SettingsActivityFragment.SettingsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (savedInstanceState == null) {
            replaceFragment(R.id.content, new SettingsActivityFragment(), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    @Override
    public void onLogOut() {
        FlurryAgent.logEvent(FlurryAnalytics.EVENT_LOGOUT);
        AuthenticationManager.getInstance().logOut();
    }

    @Override
    public void onBlockListShow() {
        startActivity(new Intent(this, BlockListActivity.class));
    }

    @Override
    public void onTermsOfServiceShow() {
        Utils.openUrlInBrowser(this, getString(R.string.url_terms_of_service));
    }

    @Override
    public void onPrivacyShow() {
        Utils.openUrlInBrowser(this, getString(R.string.url_privacy_police));
    }

    /**
     * The code has no FAQ address; its preference is removed by hideUnusedPreferences.
     */
    @Override
    public void onFaqShow() {
    }

    @Override
    public void onShowPasswordChange() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    @Override
    public void onRateAppClick() {
        FlurryAgent.logEvent(FlurryAnalytics.EVENT_RATE_APP_SETTINGS);
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Called by DialogChangePassword before it sends the change itself.
     */
    public void onPasswordChange(String currentPassword, String newPassword, String repeatPassword) {
    }

    /**
     * From DialogDeleteAccount. The server has no account deletion call, and the preference that
     * opens the dialog is removed by hideUnusedPreferences.
     */
    public void onAccountDelete(String reason) {
    }

    /**
     * From DialogReportProblem. Neither the server nor the app has a channel for problem reports,
     * and the preference that opens the dialog is removed by hideUnusedPreferences.
     */
    public void onProblemReport(String report) {
    }
}
