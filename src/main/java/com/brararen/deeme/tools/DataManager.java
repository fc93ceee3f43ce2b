/*
 * Process-wide singleton that fetches the signed-in account's settings from the server and copies
 * the known ones into local preferences. init must be called with a Context before syncData,
 * because syncData reads the account id through that context. The request goes through the
 * authorized network service, and the callback writes preferences only when the request succeeds.
 */
package com.brararen.deeme.tools;

import android.content.Context;

import com.brararen.deeme.models.network.Preference;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class DataManager {
    private static DataManager ourInstance = new DataManager();

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * activity alive.
     */
    private Context context;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void syncData() {
        UUID userId = PreferenceUtils.getAccountId(context);

        updateSettings(userId);
    }

    private void updateSettings(UUID userId) {
        final Callback<ArrayList<Preference>> userSettingsCallback = new Callback<ArrayList<Preference>>() {
            @Override
            public void success(ArrayList<Preference> settings, Response response) {
                savePreferences(settings);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        AuthorizedNetworkManager.getInstance()
                .getService()
                .getUserSettings(userId, userSettingsCallback);
    }

    /**
     * Names outside the listed cases are ignored.
     */
    private void savePreferences(List<Preference> settings) {
        for (Preference pref : settings) {
            switch (pref.name) {
                case "isProfilePublic":
                case "notificationMessage":
                case "notificationFriend":
                case "notificationComment":
                case "notificationLike":
                case "notificationNameMentioned":
                case "notificationFacebookFriend":
                case "topFriendBroadcast":
                    // The value must arrive as a Boolean, otherwise the cast throws a
                    // ClassCastException.
                    PreferenceUtils.putBoolean(context, pref.name, (Boolean) pref.value);
                    break;
                case "broadcastVisibility":
                case "friendListVisibility":
                case "topFriendsCount":
                case "recentFriendsCount":
                    // Parsed numbers may come as any Number type, so they are cut to an int and
                    // stored as a string. For example, 5.0 is stored as "5".
                    PreferenceUtils.putString(context, pref.name, String.valueOf(((Number) pref.value).intValue()));
                    break;
            }
        }
    }
}
