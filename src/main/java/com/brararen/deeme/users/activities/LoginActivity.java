/*
 * Shows the log-in form in a fragment, and when that fragment reports a stored user, replaces this
 * screen with the splash screen using a cross-fade.
 */
package com.brararen.deeme.users.activities;

import android.content.Intent;
import android.os.Bundle;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.login.LoginFragment;
import com.brararen.deeme.tools.ActivityLaunchUtils;

/**
 * Hosts the e-mail or username log-in form and goes on to the splash once the user is stored.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.LoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // With a saved state, the fragment manager restores the existing form, so adding another
        // one here would stack a second copy.
        if (savedInstanceState == null) {
            replaceFragment(R.id.content, new LoginFragment(), false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    @Override
    public void onLogin() {
        Intent splashIntent = ActivityLaunchUtils.getSplashActivityIntent(this);
        startActivity(splashIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes this screen from the back stack, so pressing back on the splash does
        // not return to the form.
        finish();
    }
}
