/*
 * Helpers around the Facebook Graph friends list and login. getNextFriendsIdsRequest builds the
 * request for the first page when given null, or for the page after a given response.
 * getFriendsIdsResponse runs that request and emits its response. Feeding each emitted response
 * back in walks the pages. parseFriendsIdsResponse turns one page into an array of friend ids.
 * writeLoginData stores the login token and user id in preferences.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class FacebookUtils {
    public static final String PERMISSION_USER_FRIENDS = "user_friends";

    private static final String ID = "id";
    private static final String DATA = "data";

    /**
     * executeAndWait blocks, so the request runs on whichever thread subscribes.
     */
    public static Observable<GraphResponse> getFriendsIdsResponse(final GraphResponse friendsResponse) {
        return Observable.create(new Observable.OnSubscribe<GraphResponse>() {
            @Override
            public void call(Subscriber<? super GraphResponse> subscriber) {
                GraphResponse response = null;

                GraphRequest request = getNextFriendsIdsRequest(friendsResponse);

                // When there is no further page the observable completes without emitting
                // anything.
                if (request != null) {
                    Bundle parameters = new Bundle();
                    // Asks for at most 20 friends per page.
                    parameters.putString("limit", "20");
                    request.setParameters(parameters);

                    response = request.executeAndWait();

                    subscriber.onNext(response);
                }
                subscriber.onCompleted();
            }
        });
    }

    @Nullable
    public static GraphRequest getNextFriendsIdsRequest(GraphResponse friendsResponse) {
        // A null response starts at the first page for the current access token. Otherwise the SDK
        // gives the next page's request, or null when the response has no next page.
        return friendsResponse == null ? GraphRequest.newMyFriendsRequest(AccessToken
                .getCurrentAccessToken(), null) : friendsResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
    }

    public static String[] parseFriendsIdsResponse(GraphResponse response) {
        // A missing response or a response without a JSON body yields an empty array.
        return response != null && response.getJSONObject() != null ? convertToArray(response.getJSONObject()) : new String[0];
    }

    private static String[] convertToArray(JSONObject object) {
        ArrayList<String> friendIds = new ArrayList<>();
        try {
            // A JSONException while reading returns whatever ids were collected before it.
            JSONArray array = object.getJSONArray(DATA);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optString gives an empty string for an entry with no id, so such friends
                    // show up as "".
                    friendIds.add(array.getJSONObject(i).optString(ID));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return friendIds.toArray(new String[friendIds.size()]);
    }

    public static void writeLoginData(Context context, LoginResult loginResult) {
        PreferenceUtils.putString(context, "facebook_token",
                loginResult.getAccessToken().getToken());

        PreferenceUtils.putString(context, "facebook_id",
                loginResult.getAccessToken().getUserId());
    }
}
