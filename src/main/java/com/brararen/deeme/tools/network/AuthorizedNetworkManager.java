/*
 * Builds the OkHttp and Retrofit stack for API calls made as the signed-in user. The interceptor
 * stamps every request with the current token, User-Agent and Accept-Language. When the server
 * answers 401, OkHttp calls the authenticator, which asks AuthenticationManager to refresh and
 * retries with the new header. setContext must be called before any 401 is handled. The service
 * and its wrapper are created together on first request.
 */
package com.brararen.deeme.tools.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brararen.deeme.models.Media;
import com.brararen.deeme.models.network.AuthToken;
import com.brararen.deeme.tools.PreferenceUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public final class AuthorizedNetworkManager {
    private static AuthorizedNetworkManager ourInstance = new AuthorizedNetworkManager();
    private static final String ENDPOINT = "https://api.photoapp.example/";
    private static final String HEADER_LANGUAGE = "Accept-Language";
    public static final String TAG = "AuthNetMng";
    private DeemeService service;
    private WrappedDeemeService serviceWrapper;
    private Context context;

    private int requestNumber = 1;

    /**
     * In OkHttp, returning a request retries with it, and returning null gives up and hands the
     * 401 to the caller.
     */
    private final Authenticator authenticator = new Authenticator() {

        @Override
        public Request authenticate(Proxy proxy, Response response) throws IOException {
            return tryAuthenticate(response);
        }

        @Override
        public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
            // Proxy authentication challenges are never answered.
            return null;
        }
    };
    private final Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The token is read at send time, so requests made after a refresh use the new token.
            AuthToken authToken = AuthenticationManager.getInstance().getAuthToken();
            Request.Builder builder = request.newBuilder();
            builder.header(AuthenticationManager.HEADER_AUTHORIZATION, authToken.getAuthHeader());
            builder.header("User-Agent", UserAgentManager.getUserAgent());
            // Locale.toString gives forms such as en_US, with an underscore.
            builder.header(HEADER_LANGUAGE, Locale.getDefault().toString());
            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        }
    };

    /**
     * Synchronized, so concurrent 401s refresh one at a time. Those that come later see the
     * updated token in refreshAuthToken and get it without a new request.
     */
    @Nullable
    private synchronized Request tryAuthenticate(Response response) {
        Request result;
        Object userId = PreferenceUtils.getAccountId(context);
        // With no account id there is no user to refresh for, so the 401 is passed on.
        if (userId == null) {
            result = null;

            AuthenticationManager.getInstance().appendToLog("tryAuthenticate without user");
        } else {
            // Passes the header the failed request actually carried, so refreshAuthToken can tell
            // whether it is already stale.
            String authHeader = response.request().header(AuthenticationManager.HEADER_AUTHORIZATION);
            AuthToken authToken;
            try {
                authToken = AuthenticationManager.getInstance().refreshAuthToken(authHeader, response.request().urlString());

                result = response.request().newBuilder().header(AuthenticationManager.HEADER_AUTHORIZATION, authToken.getAuthHeader()).build();
            } catch (RetrofitError e) {
                // A failed refresh gives up on this request. Any logout has already happened
                // inside refreshAuthToken.
                result = null;
            }
        }
        return result;
    }

    public static boolean isLogoutError(RetrofitError e) {
        // Only HTTP errors carry a response, so the kind check guards getResponse.
        return e.getKind() == RetrofitError.Kind.HTTP && e.getResponse().getStatus() == 400;
    }

    public static AuthorizedNetworkManager getInstance() {
        return ourInstance;
    }

    private AuthorizedNetworkManager() {
    }

    /**
     * Media values are sent as their id string. Dates use a numeric zone offset, such as +0000.
     */
    @NonNull
    public static Gson getGson() {
        return new GsonBuilder().registerTypeAdapter(Media.class, new JsonSerializer<Media>() {
            @Override
            public JsonElement serialize(Media src, Type typeOfSrc, JsonSerializationContext context) {
                return new JsonPrimitive(src.id.toString());
            }
        }).setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    }

    /**
     * Either getter builds both the service and its wrapper through initService.
     */
    public WrappedDeemeService getServiceWrapper() {
        if(serviceWrapper == null) {
            initService();
        }
        return serviceWrapper;
    }

    public DeemeService getService() {
        if(service == null) {
            initService();
        }
        return service;
    }

    private void initService() {
        OkHttpClient client = getClient(authenticator);
        RestAdapter adapter = getAdapter(client);
        service = adapter.create(DeemeService.class);
        serviceWrapper = new DeemeServiceWrapper(service);
    }

    @NonNull
    private OkHttpClient getClient(Authenticator authenticator) {
        OkHttpClient client = new OkHttpClient();
        // Read and write timeouts of 30 seconds each.
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        client.setAuthenticator(authenticator);
        // Added as an application interceptor, so it runs for every call made through this client.
        client.interceptors().add(tokenInterceptor);
        return client;
    }

    private RestAdapter getAdapter(OkHttpClient client) {
        Gson gson = getGson();
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("deeme.api", ENDPOINT))
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client));
        return builder.build();
    }

    /**
     * Must be set before any 401, because tryAuthenticate reads the account id through it.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
