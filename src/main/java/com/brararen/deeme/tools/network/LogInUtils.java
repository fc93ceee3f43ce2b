/*
 * Drives sign-up and login against the backend. Sign-up compresses the avatar, registers through
 * the registration service and, on success, logs analytics and chains straight into the matching
 * login. Login first obtains a token through AuthenticationManager, then fetches the user's
 * profile with the authorized service and hands it to the LogInListener. Registration errors go to
 * SignUpListener, while token and profile failures go to LogInListener.onLogInFailure. Everything
 * is static and callback-driven, so results arrive asynchronously.
 */
package com.brararen.deeme.tools.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.flurry.android.FlurryAgent;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.AuthToken;
import com.brararen.deeme.models.network.NewUser;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LogInUtils {

    /**
     * Receives the end of every login chain, including the one that follows a successful sign-up.
     */
    public interface LogInListener {
        void onLogInSuccess(User currentUser);

        void onLogInFailure(RetrofitError error);
    }

    /**
     * Only sees registration failures; a login that fails after registration succeeded is reported
     * through LogInListener instead.
     */
    public interface SignUpListener {
        void onSignUpError(RetrofitError error);
    }


    /**
     * Private, so the static helpers are used without creating instances.
     */
    private LogInUtils(){

    }

    /**
     * Stores the user through PreferenceUtils; none of the login methods here call it, so saving
     * the logged-in user is left to the caller.
     */
    public static void initUser(Context context, User user){
        PreferenceUtils.setUser(context, user);
    }

    public static void signUp(final NewUser newUser, Bitmap avatar, final LogInListener listener, final SignUpListener signUpListener){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // avatar must be non-null because compress is called on it; JPEG at quality 50 shrinks the
        // upload, and TypedBitmap wraps the bytes under the name image.jpg.
        avatar.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        DeemeRegistrationService service = RegistrationNetworkManager.getInstance().getService();
        // The username is sent twice: once lowercased with Locale.ROOT, and once lowercased in the
        // default locale and then passed through Utils.capitalizeFirstLetter; ROOT keeps the first
        // form independent of the device language.
        service.registerWithEmail(
                new TypedBitmap(stream.toByteArray()),
                newUser.username.toLowerCase(Locale.ROOT),
                Utils.capitalizeFirstLetter(newUser.username.toLowerCase(Locale.getDefault())),
                newUser.email,
                newUser.plainPassword,
                newUser.countryCode,
                newUser.phone,
                newUser.phoneConfirmCode,
                new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        FlurryAgent.logEvent("new_user_created");
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("Email")
                                .putSuccess(true));
                        // Logs in with the same Locale.ROOT lowercase username that was
                        // registered, so the typed case does not matter.
                        login(newUser.username.toLowerCase(Locale.ROOT), newUser.plainPassword, listener);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        signUpListener.onSignUpError(retrofitError);
                    }
                }
        );
    }

    public static void login(final String identifier, final String password, @NonNull final LogInListener listener) {
        AuthenticationManager authManager = AuthenticationManager.getInstance();
        // A successful token request only proves the credentials; the profile is still fetched
        // before the listener hears success.
        authManager.getRefreshToken(identifier, password, new Callback<AuthToken>() {
            @Override
            public void success(AuthToken authToken, Response response) {
                onLoginTokenReceived(identifier, listener);
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onLogInFailure(error);
            }
        });
    }

    public static void onLoginTokenReceived(String identifier, final LogInListener listener){
        // Runs after a token is obtained, and the identifier becomes the profile path segment, so
        // it is a login identifier or a Facebook id depending on the caller.
        DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        service.getUserProfile(identifier, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Null-checked here even though login and loginWithFacebook require a listener,
                // because this public method can be called directly.
                if (listener != null) {
                    listener.onLogInSuccess(user);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (listener != null) {
                    listener.onLogInFailure(error);
                }
            }
        });
    }

    public static void signUpWithFacebook(final NewUser newUser,
                                          Bitmap avatar,
                                          final String fbId,
                                          final String accessToken,
                                          final LogInListener listener,
                                          final SignUpListener signUpListener) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        DeemeRegistrationService service = RegistrationNetworkManager.getInstance().getService();
        // Unlike email sign-up, the username is capitalized without lowercasing it first, and
        // gender plus the Facebook id and token are also sent.
        service.registerWithFacebook(
                new TypedBitmap(stream.toByteArray()),
                newUser.username.toLowerCase(Locale.ROOT),
                Utils.capitalizeFirstLetter(newUser.username),
                newUser.email,
                newUser.gender,
                newUser.countryCode,
                newUser.phone,
                newUser.phoneConfirmCode,
                fbId,
                accessToken,
                new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        FlurryAgent.logEvent("new_user_created");
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("Facebook")
                                .putSuccess(true));
                        // Logs in with the Facebook access token and id instead of a password, so
                        // the profile is then looked up by Facebook id.
                        loginWithFacebook(accessToken, fbId, listener);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        signUpListener.onSignUpError(retrofitError);
                    }
                }
        );

    }

    public static void loginWithFacebook(final String token, final String id, @NonNull final LogInListener listener){
        AuthenticationManager manager = AuthenticationManager.getInstance();
        // The token exchange uses only the Facebook access token; the id is kept for the profile
        // lookup that follows.
        manager.getRefreshToken(token, new Callback<AuthToken>() {
            @Override
            public void success(AuthToken authToken, Response response) {
                onLoginTokenReceived(id, listener);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                listener.onLogInFailure(retrofitError);
            }
        });
    }
}
