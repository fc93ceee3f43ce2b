/*
 * Builds and caches the Retrofit service used for registration calls. getService creates it lazily
 * from an OkHttp client. The client's interceptor stamps every request with the registration
 * token, a User-Agent and the device locale. Its authenticator swaps in a refreshed token when the
 * server challenges. The Gson converter sends Media objects as their id strings and uses a fixed
 * date pattern.
 */
package com.brararen.deeme.tools.network;

import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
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

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RegistrationNetworkManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RegistrationNetworkManager ourInstance = new RegistrationNetworkManager();

    public static RegistrationNetworkManager getInstance() {
        return ourInstance;
    }

    private static final String ENDPOINT = "https://api.sample-service.example/";
    private static final String HEADER_LANGUAGE = "Accept-Language";
    private DeemeRegistrationService service;

    private RegistrationNetworkManager() {

    }

    /**
     * Built once and then reused; authenticator and tokenInterceptor are instance field
     * initializers, so they are already set by the time this runs.
     */
    public DeemeRegistrationService getService(){
        if (service == null) {
            OkHttpClient client = getClient(authenticator);
            service = getAdapter(client).create(DeemeRegistrationService.class);
        }
        return service;
    }

    @NonNull
    private OkHttpClient getClient(Authenticator authenticator) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The 30-second read and write limits apply to every registration call, including avatar
        // uploads.
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setAuthenticator(authenticator);
        okHttpClient.interceptors().add(tokenInterceptor);
        return okHttpClient;
    }

    // Retries a rejected request once with a refreshed registration token; gives up on any failure.
    private final Authenticator authenticator = new Authenticator() {
        @Override
        public Request authenticate(Proxy proxy, Response response) throws IOException {
            Request request;
            // The rejected header is passed to refreshRegistrationToken; any exception, including
            // from a null token, yields null, so OkHttp stops and returns the failed response.
            try {
                String old = response.request().header("Authorization");
                AuthToken newToken = AuthenticationManager.getInstance().refreshRegistrationToken(old);
                request = response.request().newBuilder()
                        .header("Authorization", newToken.getAuthHeader())
                        .build();
            } catch (Exception e) {
                request = null;
            }
            return request;
        }

        @Override
        public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
            // Proxy challenges are never answered.
            return null;
        }
    };

    private final Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Records the URL in Crashlytics, so a crash report shows the last registration
            // request.
            Crashlytics.setString("Current registration url", request.urlString());
            AuthToken refreshedToken = AuthenticationManager.getInstance().getRegistrationToken();
            // header replaces any existing value, so a token already on the request is
            // overwritten; Locale.toString gives values such as en_US.
            Request.Builder builder = request.newBuilder()
                    .header("Authorization", refreshedToken.getAuthHeader())
                    .header("User-Agent", UserAgentManager.getUserAgent())
                    .header(HEADER_LANGUAGE, Locale.getDefault().toString());
            request = builder.build();
            return chain.proceed(request);
        }
    };

    private RestAdapter getAdapter(OkHttpClient client) {
        GsonBuilder builder = new GsonBuilder();
        // A Media in a request body is written as just its id string, not as an object.
        builder.registerTypeAdapter(Media.class, new JsonSerializer<Media>() {
                    @Override
                    public JsonElement serialize(Media src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(src.id.toString());
                    }
                }
        );
        // Z writes the zone as an offset such as +0200, with no colon.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Gson gson = builder.create();

        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("deeme.api", ENDPOINT))
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setClient(new OkClient(client))
                .build();
    }
}
