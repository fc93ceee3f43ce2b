/*
 * Runs sign-up as fragments swapped in R.id.content, starting with ProfileCreateFragment and
 * moving on to ProfilePhoneFragment, which report back through the listener methods here. Both
 * steps share one NewUser through getNewUser; for a Facebook sign-up it is filled in advance from
 * the launch extras. The user and the Facebook flag are written to the instance state and read
 * back in onCreate, so they survive recreation. Up pops the fragment back stack and leaves the
 * activity only when the stack is empty.
 */
package com.brararen.deeme.users.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.login.ProfileCreateFragment;
import com.brararen.deeme.fragments.login.ProfileEmailFragment;
import com.brararen.deeme.fragments.login.ProfilePhoneFragment;
import com.brararen.deeme.models.network.NewUser;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.Utils;

public class SignUpActivity extends BaseActivity
        implements ProfileCreateFragment.ProfileCreateListener, ProfileEmailFragment.ProfileEmailListener, ProfilePhoneFragment.ProfilePhoneListener {
    /**
     * Extra keys for the profile fields, read only when "KEY_IS_FACEBOOK_SIGN_UP" is true.
     */
    public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_LAST_NAME = "KEY_LAST_NAME";
    public static final String KEY_FIRST_NAME = "KEY_FIRST_NAME";
    public static final String KEY_GENDER = "KEY_GENDER";
    public static final String KEY_PROFILE_PHOTO = "KEY_PROFILE_PHOTO";
    /**
     * Saved-state key for the NewUser parcelable.
     */
    public static final String KEY_USER = "USER";

    /**
     * Set in onCreate from the extras or the saved state, and passed to each ProfilePhoneFragment
     * that is created.
     */
    public boolean isFacebook = false;

    private NewUser user;

    /**
     * Returns the field itself, so every caller works on the same NewUser instance.
     */
    public NewUser getNewUser() {
        return user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();

            // False when there are no extras, when the key is absent, or when its value is false.
            isFacebook = args != null && args.containsKey("KEY_IS_FACEBOOK_SIGN_UP") && args.getBoolean("KEY_IS_FACEBOOK_SIGN_UP");
            user = new NewUser();

            if (isFacebook) {
                // isFacebook can only be true when args is non-null, so this holds whenever it
                // runs.
                assert args != null;
                // Each missing extra becomes an empty string rather than null.
                user.lastName = args.getString(SignUpActivity.KEY_LAST_NAME, "");
                user.firstName = args.getString(SignUpActivity.KEY_FIRST_NAME, "");
                user.gender = args.getString(SignUpActivity.KEY_GENDER, "");
                user.birthday = args.getString(SignUpActivity.KEY_BIRTHDAY, "");
                user.profileImageUri = args.getString(SignUpActivity.KEY_PROFILE_PHOTO, "");
            }

            // Added without a back stack entry, so pressing Up on this first step leaves the
            // activity.
            replaceFragment(R.id.content, new ProfileCreateFragment(), false);
        } else {
            // Fragments are restored by the framework, so only the activity's own fields are read
            // back here.
            user = savedInstanceState.getParcelable(KEY_USER);
            isFacebook = savedInstanceState.getBoolean("KEY_IS_FACEBOOK_SIGN_UP");
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUpBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager manager = getSupportFragmentManager();
                // For example, after create → phone the count is 1 and Up returns to the create
                // step. At the create step the count is 0, so the activity navigates to the parent
                // activity declared in the manifest.
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Logs a breadcrumb so crash reports show when the sign-up state was saved and restored.
        Crashlytics.log("SignUpActivity onSaveInstanceState");
        outState.putParcelable(KEY_USER, user);
        outState.putBoolean("KEY_IS_FACEBOOK_SIGN_UP", isFacebook);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Crashlytics.log("SignUpActivity onRestoreInstanceState");
    }

    /**
     * Does nothing when there is no action bar.
     */
    public void changeTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onOpenTermsOfService() {
        Utils.openUrlInBrowser(this, getString(R.string.url_terms_of_service));
    }

    @Override
    public void onOpenPrivacyPolice() {
        Utils.openUrlInBrowser(this, getString(R.string.url_privacy_police));
    }

    /**
     * Hides any progress indicator, then pushes the phone step with a back stack entry so Up
     * returns to this step.
     */
    @Override
    public void onProfileCreateContinue() {
        hideProgress();
        replaceFragment(R.id.content, ProfilePhoneFragment.getInstance(isFacebook), true);
    }

    @Override
    public void onShowProfilePhone() {
        // Pushes the same phone step as onProfileCreateContinue but leaves the progress indicator
        // as it is.
        replaceFragment(R.id.content, ProfilePhoneFragment.getInstance(isFacebook), true);
    }

    @Override
    public void onLogIn() {
        // Hands control to the splash screen with a fade; finish() removes sign-up, so back from
        // the splash screen does not return here.
        Intent splashIntent = ActivityLaunchUtils.getSplashActivityIntent(this);
        startActivity(splashIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
