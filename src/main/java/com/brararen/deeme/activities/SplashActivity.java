package com.brararen.deeme.activities;

import android.content.Intent;
import android.os.Bundle;

import com.brararen.deeme.notifications.services.RegistrationIntentService;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.DataManager;
import com.brararen.deeme.tools.PreferenceUtils;

/**
 * The step after log-in or sign-up: syncs the user's settings, registers for push messages,
 * counts the launch, then opens the tutorial while it is due, otherwise the main screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataManager.getInstance().syncData();
        startService(new Intent(this, RegistrationIntentService.class));
        PreferenceUtils.incrementAppLaunches(this);

        // "show_tutorial" reads true until TutorialLastFragment clears it.
        final Intent intent;
        if (PreferenceUtils.getBoolean(this, "show_tutorial")) {
            intent = ActivityLaunchUtils.getTutorialIntent(this);
        } else {
            intent = ActivityLaunchUtils.getMainActivityIntent(this);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
