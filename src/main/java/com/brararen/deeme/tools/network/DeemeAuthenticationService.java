/*
 * Retrofit interface for the OAuth token endpoint. Methods that return AuthToken block the calling
 * thread, while methods that take a Callback run asynchronously and report through it.
 */
package com.brararen.deeme.tools.network;

import com.brararen.deeme.models.network.AuthToken;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface DeemeAuthenticationService {
    /**
     * Client-credentials grant with registration scope, sent as query parameters on a GET.
     */
    @GET("/oauth/v2/token?grant_type=client_credentials&scope=registration")
    AuthToken getAccessToken(@Query("client_id") String client_id, @Query("client_secret") String client_secret);

    /**
     * Generic token request. The map's keys are sent as a JSON body, as refreshAuthToken does for
     * the refresh grant.
     */
    @POST("/oauth/v2/token")
    AuthToken getAccessToken(@Body HashMap<String, String> body);

    /**
     * The two form-encoded overloads differ only in sending username and password, or a
     * facebook_access_token field.
     */
    @FormUrlEncoded
    @POST("/oauth/v2/token")
    void getRefreshToken(@Field("grant_type") String grantType, @Field("client_id") String clientID,
                         @Field("client_secret")String secret, @Field("username")String email,
                         @Field("password")String password, Callback<AuthToken> callback);

    @FormUrlEncoded
    @POST("/oauth/v2/token")
    void getRefreshToken(@Field("grant_type") String grantType, @Field("client_id") String clientID,
                         @Field("client_secret") String secret, @Field("facebook_access_token") String facebookAccessToken,
                         Callback<AuthToken> callback);
}
