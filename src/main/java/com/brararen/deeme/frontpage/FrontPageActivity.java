/*
 * Starts the front page screen, passes a Facebook login on to the app's own back-end login, and
 * decides what happens next from the result. onCreate initialises the Facebook SDK and a
 * CallbackManager. FrontPageFragment later calls registerFacebookCallback, so LoginManager
 * results, delivered through onActivityResult, reach writeDataAndLogin. A back-end success stores
 * the user and opens the splash screen. A 400 failure either fetches the Facebook profile to
 * pre-fill sign-up or shows a not-linked dialog, depending on the isSignUpView flag that
 * FrontPageView sets as it switches panels.
 */
package com.brararen.deeme.frontpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.FacebookUtils;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.network.LogInUtils;
import com.brararen.deeme.users.activities.SignUpActivity;

import java.util.Locale;

import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Hosts the FrontPageFragment and handles the Facebook login result.
 *
 * @see FrontPageFragment
 */
public class FrontPageActivity extends BaseActivity implements LogInUtils.LogInListener {


    /**
     * Created in onCreate and used by both registerFacebookCallback and onActivityResult; Facebook
     * login results reach the registered callback only through this same instance.
     */
    private CallbackManager callbackManager;

    /**
     * True while the sign-up panel is showing. FrontPageView flips it through setSignUpView, and
     * onLogInFailure reads it to choose between starting sign-up and showing the not-linked
     * dialog.
     */
    private boolean isSignUpView = true;

    /**
     * Null until onPostCreate looks it up; it is hidden on a network failure and just before
     * SignUpActivity starts.
     */
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created, and FrontPageView checks
        // FacebookSdk.isInitialized before it starts a login.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_front_page);
        // Only on a fresh start; after recreation the saved state restores the fragment, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            replaceFragment(R.id.content, new FrontPageFragment(), false);
        }
    }
/** function goes through when activity created*/
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        progress = (ProgressBar) findViewById(R.id.progress);
    }
/** function goes through registering facebook callback */

    public void registerFacebookCallback() {
        // FrontPageFragment.onViewCreated calls this when no account id is stored, so a logged-in
        // user never reaches it.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Sets the global current token; facebookMeRequest later reads it and is
                        // skipped when it is null.
                        AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                        writeDataAndLogin(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Errors are only printed, and the user gets no message on screen.
                        exception.printStackTrace();
                    }
                });
    }

    private void writeDataAndLogin(LoginResult loginResult) {
        // Login data is stored locally first. The Facebook token and user id then go to
        // LogInUtils, which answers later through onLogInSuccess or onLogInFailure on this
        // activity.
        FacebookUtils.writeLoginData(this, loginResult);
        LogInUtils.loginWithFacebook(loginResult.getAccessToken().getToken(),
                loginResult.getAccessToken().getUserId(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the CallbackManager can route the Facebook login activity's
        // result to the registered callback; without this, onSuccess never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onLogInSuccess(User user) {
        LogInUtils.initUser(this, user);
        getBaseApplication().getAnalytics().setUserId(user.id);
        // After the user is stored and the analytics user id is set, the front page is left for
        // the splash screen.
        launchSplashActivity();

    }

    public void launchSplashActivity() {
        Intent intent = ActivityLaunchUtils.getSplashActivityIntent(this);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // finish removes the front page from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    public void setSignUpView(boolean isSignUpView) {
        this.isSignUpView = isSignUpView;
    }

    @Override
    public void onLogInFailure(RetrofitError error) {
        // Network errors are handled first and read no HTTP response. For any other kind only
        // status 400 acts: with isSignUpView true it goes to facebookMeRequest, and with false it
        // shows the dialog. Other statuses produce no feedback.
        if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
            progress.setVisibility(View.INVISIBLE);
            Utils.onNetworkFailure(this);
        } else {
            if (error.getResponse().getStatus() == 400) {
                if (isSignUpView) {
                    facebookMeRequest();
                } else {
                    showFailedLoginPopUp();
                }
            }

        }
    }

    private void showFailedLoginPopUp() {
        // The ContextThemeWrapper applies the AlertDialogCustom style, and the single button only
        // dismisses the dialog.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setMessage(R.string.validation_login_not_linked)
                .setPositiveButton(R.string.tutorial_text_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    private void facebookMeRequest() {
        // Skipped when no current token is set; the progress bar is then left as it is.
        if (AccessToken.getCurrentAccessToken() != null) {
            final String userId = AccessToken.getCurrentAccessToken().getUserId();
            GraphRequest graphRequest = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject user, GraphResponse response) {
                            // On an error, a Snackbar with the Graph error message is shown over
                            // the content root.
                            if (user == null || response.getError() != null) {
                                Snackbar.make(findViewById(android.R.id.content),
                                        response.getError().getErrorMessage(),
                                        Snackbar.LENGTH_LONG).show();
                            } else {
                                Bundle bundle = new Bundle();
                                if (user.optString("birthday") != null) {
                                    bundle.putString("KEY_BIRTHDAY",
                                            Utils.formatDate(user.optString("birthday"),
                                                    "MM/dd/yyyy"));
                                }
                                // Gender is reduced to its first character in lower case, using
                                // the default locale; for example "female" becomes "f". The length
                                // check keeps substring from running on an empty string.
                                if (user.optString("gender") != null
                                        && user.optString("gender").length() > 0) {
                                    bundle.putString("KEY_GENDER",
                                            user.optString("gender").substring(0, 1)
                                                    .toLowerCase(Locale.getDefault()));
                                }
                                if (user.optString("first_name") != null) {
                                    bundle.putString("KEY_FIRST_NAME",
                                            user.optString("first_name"));
                                }
                                if (user.optString("last_name") != null) {
                                    bundle.putString("KEY_LAST_NAME",
                                            user.optString("last_name"));
                                }
                                // The photo link is a Graph picture address built from the user id
                                // captured before the request, asking for 512 by 512 pixels.
                                String facebookPhoto
                                        = "https://graph.facebook.com/" + userId
                                        + "/picture?width=512&height=512";
                                bundle.putString("KEY_PROFILE_PHOTO", facebookPhoto);
                                // The KEY_ strings are the extra names SignUpActivity has to read.
                                bundle.putBoolean("KEY_IS_FACEBOOK_SIGN_UP", true);
                                Intent intent = new Intent(FrontPageActivity.this,
                                        SignUpActivity.class);
                                intent.putExtras(bundle);
                                progress.setVisibility(View.INVISIBLE);
                                // Unlike launchSplashActivity, this does not finish the activity,
                                // so Back from sign-up returns here.
                                startActivity(intent);
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Only these four fields are requested, matching the keys read in the callback; a new
            // bundle entry needs its field added here too.
            parameters.putString("fields",
                    "first_name, last_name, gender, birthday");
            graphRequest.setParameters(parameters);
            // Returns at once; the callback above runs when the response arrives.
            graphRequest.executeAsync();
        }
    }

}
