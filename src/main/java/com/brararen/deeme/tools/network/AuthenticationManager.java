/*
 * Singleton that holds the user's OAuth token and a separate registration token, fetches them from
 * the token endpoint and persists them through PreferenceUtils. init must run first, because
 * saving, loading and logOut all use the stored application context. Password and Facebook logins
 * post to /oauth/v2/token asynchronously and save the returned token before the caller's callback
 * runs. The authenticator in AuthorizedNetworkManager calls refreshAuthToken after an unauthorized
 * response. A rejected refresh clears the user's data and restarts at the front page. Steps are
 * kept in an in-memory log that is sent to Crashlytics on logout.
 */
package com.brararen.deeme.tools.network;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.OkHttpClient;
import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.comments.mqtt.client.ConnectionService;
import com.brararen.deeme.frontpage.FrontPageActivity;
import com.brararen.deeme.models.Media;
import com.brararen.deeme.models.network.AuthToken;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public final class AuthenticationManager {
    /**
     * The same header name is set by the interceptor and by the authenticator in
     * AuthorizedNetworkManager.
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * Used only when the system property deeme.api is not set.
     */
    private static final String ENDPOINT = "https://api.photoapp.example/";

    /**
     * The client id and secret are sent with every token request made here.
     */
    private static final String CLIENT_ID =     "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String TAG = "AuthMng";
    /**
     * Only the registration access token string is stored under this key.
     */
    private static final String PREF_REGISTRATION_ACCESS_TOKEN = "registration_access_token";

    private static final String GRANT_TYPE_PASSWORD = "password";
    private static final String GRANT_TYPE_REFRESH = "refresh_token";
    private static final String GRANT_TYPE_FACEBOOK = "https://photoapp.example/facebook_access_token";

    private static AuthenticationManager ourInstance = new AuthenticationManager();
    private DeemeAuthenticationService service;
    private AuthToken authToken;
    private Context context;
    /**
     * A token obtained with client credentials for registration calls, kept apart from the user's
     * authToken.
     */
    private AuthToken registrationToken;
    private Random random;
    /**
     * Entries are only removed by printLog, which runs on logout.
     */
    private List<String> log = new ArrayList<>();

    public static AuthenticationManager getInstance() {
        return ourInstance;
    }

    private AuthenticationManager() {
    }

    /**
     * Created on first use. Each caller shown here is synchronized, so two threads cannot build it
     * at once.
     */
    private DeemeAuthenticationService getService() {
        if(service == null) {
            OkHttpClient client = getClient();
            RestAdapter adapter = getAdapter(client);
            service = adapter.create(DeemeAuthenticationService.class);
        }
        return service;
    }

    /**
     * Only the first call has any effect. Both tokens are read from preferences through the same
     * loader.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            this.registrationToken = PreferenceUtils.loadAuthToken(context);
            this.authToken = PreferenceUtils.loadAuthToken(context);
        }
    }

    /**
     * Password login. The callback receives the token only after saveAuthToken has stored it, so
     * getAuthToken already returns it inside success.
     */
    public synchronized void getRefreshToken(String username, String password, final Callback<AuthToken> callback) throws RetrofitError {
        getService().getRefreshToken(GRANT_TYPE_PASSWORD, CLIENT_ID, CLIENT_SECRET, username, password,
                new Callback<AuthToken>() {
                    @Override
                    public void success(AuthToken authToken, Response response) {
                        AuthenticationManager.this.saveAuthToken(authToken);
                        callback.success(authToken, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * Returns the stored field, so callers can assign and persist in one step.
     */
    private synchronized AuthToken saveAuthToken(AuthToken token) {
        this.authToken = token;
        PreferenceUtils.saveAuthToken(context, token);
        return this.authToken;
    }

    /**
     * No interceptor or authenticator is added, so token requests carry no Authorization header
     * from this code.
     */
    @NonNull
    private OkHttpClient getClient() {
        OkHttpClient client = new OkHttpClient();

        return client;
    }

    private synchronized RestAdapter getAdapter(OkHttpClient client) {
        // A Media is serialised as its id string only.
        Gson gson = new GsonBuilder().registerTypeAdapter(Media.class, new JsonSerializer<Media>() {
            @Override
            public JsonElement serialize(Media src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(src.id.toString());
            }
        }).create();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("deeme.api", ENDPOINT))
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client));

        return builder.build();
    }



    public synchronized void getRefreshToken(String facebookToken, final Callback<AuthToken> callback) throws RetrofitError {
        getService().getRefreshToken(GRANT_TYPE_FACEBOOK, CLIENT_ID, CLIENT_SECRET, facebookToken,
                new Callback<AuthToken>() {
                    @Override
                    public void success(AuthToken authToken, Response response) {
                        AuthenticationManager.this.saveAuthToken(authToken);
                        callback.success(authToken, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    @NonNull
    public synchronized AuthToken getRegistrationToken() {
        // Requires init to have loaded registrationToken, since it is dereferenced here.
        if (registrationToken.access_token == null) {
            refreshRegistrationToken(null);
        }
        return registrationToken;
    }

    /**
     * Compare-and-refresh under the lock. A new token is fetched only if old equals the current
     * header. If two callers both failed with header H, the first finds current == H and fetches
     * H2. The second then finds H2 != H and gets H2 without another request. The fetch blocks the
     * calling thread.
     */
    public synchronized AuthToken refreshRegistrationToken(final String old) throws RetrofitError {
        AuthToken result;
        if(registrationToken.getAuthHeader().equals(old)) {
            result = getService().getAccessToken(CLIENT_ID, CLIENT_SECRET);
            return saveRegistrationToken(result);
        } else {
            return registrationToken;
        }
    }

    /**
     * Only the access_token string is persisted, not the whole token object.
     */
    private synchronized AuthToken saveRegistrationToken(AuthToken token) {
        registrationToken = token;
        PreferenceUtils.putString(context, PREF_REGISTRATION_ACCESS_TOKEN, token.access_token);
        return registrationToken;
    }

    /**
     * Reloads from preferences when the field is null.
     */
    @NonNull
    public synchronized AuthToken getAuthToken()  {
        if (authToken == null) {
            authToken = PreferenceUtils.loadAuthToken(context);
        }
        return authToken;
    }

    /**
     * Works like refreshRegistrationToken: old is the header that the failed request carried.
     * Tokens are logged only as masked fingerprints.
     */
    public synchronized AuthToken refreshAuthToken(final String old, final String url) {
        appendToLog("refreshAuthToken");
        appendToLog("current auth header: " + mask(authToken.getAuthHeader()));
        appendToLog("request auth header: " + mask(old));
        appendToLog("request url: " + url);

        if (authToken.getAuthHeader().equals(old)) {
            appendToLog("refresh: " + mask(authToken.refresh_token));

            // A @Body map is serialised by the adapter's Gson converter.
            HashMap<String,String> params = new HashMap<>();
            params.put("grant_type", GRANT_TYPE_REFRESH);
            params.put("client_id", CLIENT_ID);
            params.put("client_secret", CLIENT_SECRET);
            params.put("refresh_token", authToken.refresh_token);
            try {
                AuthToken newAuthToken = getService().getAccessToken(params);
                appendToLog("updated.");
                appendToLog("access: " + mask(newAuthToken.access_token));
                appendToLog("refresh: " + mask(newAuthToken.refresh_token));
                authToken = saveAuthToken(newAuthToken);
            } catch (RetrofitError e) {

                appendToLog("account id: " + PreferenceUtils.getAccountId(context));
                appendToLog("error: " + e.getMessage());
                // A 400 from the token endpoint is treated as a rejected refresh token. The log
                // and the error go to Crashlytics, and then the user is logged out.
                if(AuthorizedNetworkManager.isLogoutError(e)) {
                    appendToLog("logout");
                    printLog();
                    Crashlytics.logException(new RuntimeException("LOGOUT"));
                    Crashlytics.logException(e);
                    logOut();
                }

                // The error is rethrown even after a logout, so the authenticator gives up on the
                // request.
                throw e;
            }
        } else {
            // Another caller has already replaced the token, so the current one is returned
            // without a request.
            appendToLog("already updated");
        }
        return authToken;
    }

    /**
     * Replaces a token value with a short fingerprint so the log can be compared without exposing it.
     */
    private static String mask(String value) {
        return value == null ? "null" : "#" + Integer.toHexString(value.hashCode());
    }

    public void appendToLog(String line) {
        log.add(new Date() + ": " +  line);
    }

    private void printLog() {
        for (String line : log) {
            Crashlytics.log(Log.ERROR, TAG, line);
        }

        // Cleared so that a later logout does not send the same lines again.
        log.clear();
    }

    public synchronized void logOut() {
        // Saves an empty token first, so getAuthToken no longer returns the old one.
        saveAuthToken(new AuthToken());
        PreferenceUtils.clear(context);
        // The SDK is initialised before its LoginManager is used.
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

        BaseApplication application = (BaseApplication) context.getApplicationContext();
        // The database clear is started without waiting for it to finish.
        application.getMainDatabase().clear().subscribe(new SimpleSubscriber());
        application.getPostDataManager().clearCache();

        context.stopService(new Intent(context, ConnectionService.class));

        Intent intent = new Intent(context, FrontPageActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
        // removes the existing activities, so Back cannot return to logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
