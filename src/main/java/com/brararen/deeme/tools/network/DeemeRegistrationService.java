/*
 * Retrofit interface for sign-up: two multipart calls that create a profile at the same path,
 * sending a phone confirmation code, resetting a password, and checking whether an email or
 * username is already taken. Most calls report through a Callback. isUsernameUnique instead
 * returns an RxJava Observable that makes the request when it is subscribed.
 */
package com.brararen.deeme.tools.network;

import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.UniqueResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedOutput;

import rx.Observable;

public interface DeemeRegistrationService {
    /**
     * Email sign-up. The image goes as a raw TypedOutput part, and each other field goes as its
     * own named part, including the verification code for the phone.
     */
    @POST("/api/v1/profiles")
    @Multipart
    void registerWithEmail(@Part("image") TypedOutput imageString,
                           @Part("username") String username, @Part("screenName") String screenName,
                           @Part("email") String email, @Part("plainPassword") String plainPassword,
                           @Part("countryCode") String countryCode, @Part("phone") String phone,
                           @Part("verificationCode") String verificationCode, Callback<User> callback);

    @POST("/api/v1/confirmations/phonenumber/actions/send")
    void sendConfirmationCode(@Body HashMap<String, String> confirmation,Callback<Response> callback);

    @POST("/api/v1/requests/password/actions/reset")
    void resetPassword(@Body Map<String, String> requestMap, Callback<Response> callback);

    @POST("/api/v1/validations/email/actions/validate")
    void isEmailUnique(@Body HashMap<String, String> confirmation, Callback<UniqueResponse> callback);

    /**
     * Unlike the email check, this call returns an Observable, so it can be combined with other Rx
     * streams.
     */
    @POST("/api/v1/validations/username/actions/validate")
    Observable<UniqueResponse> isUsernameUnique(@Body HashMap<String, String> confirmation);

    /**
     * Facebook sign-up at the same path. It sends gender, facebookId and the Facebook access token
     * instead of a password.
     */
    @POST("/api/v1/profiles")
    @Multipart
    void registerWithFacebook(@Part("image") TypedOutput imageString, @Part("username") String username,
                              @Part("screenName") String screenName, @Part("email") String email,
                              @Part("gender") String gender, @Part("countryCode") String countryCode,
                              @Part("phone") String phone, @Part("verificationCode") String verificationCode,
                              @Part("facebookId") String facebookId, @Part("facebookAccessToken") String facebookAccessToken,
                              Callback<User> callback);
}
