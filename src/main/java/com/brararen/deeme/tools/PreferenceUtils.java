/*
 * Keeps the app's persisted settings in one private SharedPreferences file behind static getters
 * and setters. These cover auth tokens, the signed-in user's id and profile fields, camera
 * choices, sync timestamps, tutorial and review flags, and debug delays. Most writes use apply,
 * which returns before the data reaches disk, while setUser commits synchronously. clear wipes the
 * file but first captures the tutorial flags, launch count and review state, then writes them back
 * so a wipe does not reset them. Two setters also send Flurry analytics events.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.brararen.deeme.R;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.AuthToken;

import java.util.UUID;

public final class PreferenceUtils {
    /**
     * Public keys are shared with callers of the generic get and put methods. The private keys
     * below are reached only through this class's typed accessors, each with its own default.
     */
    public static final String KEY_LOGGED_WITH_EMAIL = "logged_with_email";
    public static final String KEY_BROADCASTS_TYPE = "broadcasts_type";
    public static final String KEY_SHOW_REVIEW = "show_review";
    public static final String KEY_APP_LAUNCHES = "app_launches";
    public static final String KEY_CONNECT_CONTACTS = "connect_contacts";
    public static final String KEY_GROUP_TUTORIAL = "group_tutorial";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_GCM_TOKEN_SENT = "gcm_token_sent";
    private static final String PREF_ACTIVE_ID = "active_id";
    private static final String PREF_FLASH = "flash";
    private static final String KEY_FRIENDS_SYNC_TIME = "friends_sync_time";
    private static final String KEY_ICONS_SYNC_TIME = "icons_sync_time";
    private static final String KEY_FONTS_SYNC_TIME = "fonts_sync_time";
    private static final String KEY_BROADCASTS_SYNC_TIME = "broadcasts_sync_time";
    private static final String KEY_REVIEW_STATE = "review_state";
    private static final String KEY_SHOW_PLAY_SERVICE_ERROR = "show_play_service_error";
    /**
     * Debug delay keys. Both getters default to 0.
     */
    private static final String KEY_DEBUG_NOTIFICATIONS_DELAY = "notifications_delay";
    private static final String KEY_DEBUG_MQTT_DELAY = "mqtt_delay";

    private PreferenceUtils() {
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Every accessor goes through this one private preferences file, so typed keys and keys passed
     * to the generic methods share one namespace.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("com.brararen.deeme", Context.MODE_PRIVATE);
    }

    /**
     * Both tokens are written in one editor so they are applied together. token must not be null.
     */
    public static void saveAuthToken(Context context, AuthToken token) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PREF_ACCESS_TOKEN, token.access_token);
        editor.putString(PREF_REFRESH_TOKEN, token.refresh_token);
        editor.apply();
    }

    /**
     * Returns a new AuthToken each time. Either field is null when nothing was saved or after
     * clear.
     */
    public static AuthToken loadAuthToken(Context context) {
        AuthToken token = new AuthToken();
        token.access_token = getSharedPreferences(context).getString(PREF_ACCESS_TOKEN, null);
        token.refresh_token = getSharedPreferences(context).getString(PREF_REFRESH_TOKEN, null);
        return token;
    }

    public static int getCameraId(Context context) {
        return getSharedPreferences(context).getInt(PREF_ACTIVE_ID, 0);
    }

    public static void setCameraId(Context context, int i) {
        getSharedPreferences(context).edit().putInt(PREF_ACTIVE_ID, i).apply();
    }

    /**
     * Flash defaults to off.
     */
    public static boolean getCameraFlash(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_FLASH, false);
    }

    public static void setCameraFlash(Context context, boolean i) {
        getSharedPreferences(context).edit().putBoolean(PREF_FLASH, i).apply();
    }

    /**
     * A missing key gives -1, unlike the sync-time getters, which default to 0.
     */
    public static long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, -1L);
    }

    public static void putInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defvalue) {
        return getSharedPreferences(context).getInt(key, defvalue);
    }

    /**
     * getBoolean defaults to true, so a tutorial flag that was never set comes back as true after
     * a wipe. Restoring the review state through setReviewState sends its analytics event again
     * for states 1 to 4.
     */
    public static void clear(Context context) {
        boolean sendBroadcastTutorial = PreferenceUtils.getBoolean(context, "show_tutorial");
        boolean selectSendingTypeTutorial = PreferenceUtils.getBoolean(context, "broadcast_screen");
        boolean cameraTutorial = PreferenceUtils.getBoolean(context, "send_broadcast");
        boolean groupTutorial = PreferenceUtils.getBoolean(context, KEY_GROUP_TUTORIAL);
        // Both counters default to 0, so missing values are restored as stored zeros.
        int appLaunches = PreferenceUtils.getAppLaunches(context);
        int reviewState = PreferenceUtils.getReviewState(context);
        boolean exploreScreenTutorial = PreferenceUtils.getBoolean(context, "explore_tutorial");

        // apply updates the in-memory map at once, so the puts below land after the clear and
        // persist.
        getSharedPreferences(context).edit().clear().apply();

        PreferenceUtils.putBoolean(context, "show_tutorial", sendBroadcastTutorial);
        PreferenceUtils.putBoolean(context, "broadcast_screen", selectSendingTypeTutorial);
        PreferenceUtils.putBoolean(context, "send_broadcast", cameraTutorial);
        PreferenceUtils.putBoolean(context, "explore_tutorial", exploreScreenTutorial);
        PreferenceUtils.putBoolean(context, KEY_GROUP_TUTORIAL, groupTutorial);
        PreferenceUtils.setReviewState(context, reviewState);
        PreferenceUtils.putInt(context, KEY_APP_LAUNCHES, appLaunches);
    }

    /**
     * Missing keys read as true, so a flag counts as on until false is stored.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * Unlike getBoolean, this defaults to false.
     */
    public static boolean isLoggedWithEmail(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_LOGGED_WITH_EMAIL, false);
    }

    /**
     * Uses the same key and default as getBoolean(context, KEY_GROUP_TUTORIAL), so both readers
     * agree.
     */
    public static boolean shouldShowGroupTutorial(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_GROUP_TUTORIAL, true);
    }

    public static void putBoolean(Context context, String key, boolean val) {
        getSharedPreferences(context).edit().putBoolean(key, val).apply();
    }

    /**
     * False for a null id or when no account id is stored.
     */
    public static boolean isMe(Context context, UUID userId) {
        return userId != null && userId.equals(getAccountId(context));
    }

    /**
     * Returns null when setUser has never stored an id, and records that case as a Crashlytics
     * key. A stored value that is not a UUID makes UUID.fromString throw IllegalArgumentException.
     */
    public static UUID getAccountId(Context context) {
        String id = PreferenceUtils.getString(context, "account_id");
        UUID uuid = null;
        if (id == null) {
            Crashlytics.setString("getAccountId", "account id is null");
        } else {
            uuid = UUID.fromString(id);
        }
        return uuid;
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    /**
     * Stores the fields other code reads back: account_id for getAccountId and isMe, and
     * country_code for PhoneNumberManager.getUsersCountryCode. created_at is written only when
     * present, so otherwise an earlier value stays. commit blocks until the write finishes, and a
     * false result becomes a RuntimeException.
     */
    public static void setUser(Context context, User user) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("account_id", user.id.toString());
        editor.putString("username", user.username);
        editor.putString("country_code", user.countryCode);
        editor.putString("phone_number", user.phone);
        if (user.createdAt != null) {
            editor.putLong("created_at", user.createdAt.getTime());
        }
        if (!editor.commit()) {
            throw new RuntimeException("Failed to commit shared preferences. :(");
        }
    }

    /**
     * The count is stored as a string and parsed here, with the default taken from a string
     * resource. A non-numeric stored value throws NumberFormatException.
     */
    public static int getTopFriendsCount(Context context) {
        final String settingsKey = context.getString(R.string.settings_key_top_friends_count);
        final String defaultValue = context.getString(R.string.default_top_friends_value);
        return Integer.parseInt(getSharedPreferences(context).getString(settingsKey, defaultValue));
    }

    public static int getRecentCount(Context context) {
        final String settingsKey = context.getString(R.string.settings_key_recent_friends_count);
        final String defaultValue = context.getString(R.string.default_recent_friends_value);
        return Integer.parseInt(getSharedPreferences(context).getString(settingsKey, defaultValue));
    }

    /**
     * Sync times default to 0 when never set.
     */
    public static long getFriendsSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_FRIENDS_SYNC_TIME, 0L);
    }

    public static void setFriendsSyncTime(Context context, long time) {
        getSharedPreferences(context).edit().putLong(KEY_FRIENDS_SYNC_TIME, time).apply();
    }

    public static long getIconsSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_ICONS_SYNC_TIME, 0L);
    }

    public static void setIconsSyncTime(Context context, long time) {
        getSharedPreferences(context).edit().putLong(KEY_ICONS_SYNC_TIME, time).apply();
    }

    public static long getFontsSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_FONTS_SYNC_TIME, 0L);
    }

    public static void setFontsSyncTime(Context context, long time) {
        getSharedPreferences(context).edit().putLong(KEY_FONTS_SYNC_TIME, time).apply();
    }

    public static long getBroadcastsSyncTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_BROADCASTS_SYNC_TIME, 0L);
    }

    public static void setBroadcastsSyncTime(Context context, long time) {
        getSharedPreferences(context).edit().putLong(KEY_BROADCASTS_SYNC_TIME, time).apply();
    }

    public static void setGCMTokenSent(Context context, boolean sent) {
        getSharedPreferences(context).edit().putBoolean(KEY_GCM_TOKEN_SENT, sent).apply();
    }

    /**
     * Defaults to type 1 when none is stored.
     */
    public static int getBroadcastsType(Context context) {
        return getSharedPreferences(context).getInt(KEY_BROADCASTS_TYPE, 1);
    }

    /**
     * Type 0 is reported to analytics as friends and every other value as popular, then the type
     * is stored.
     */
    public static void setBroadcastsType(Context context, int type) {
        if (type == 0) {
            FlurryAnalytics.sendEvent("broadcast_tab", "type", "friends");
        } else {
            FlurryAnalytics.sendEvent("broadcast_tab", "type", "popular");
        }
        getSharedPreferences(context).edit().putInt(KEY_BROADCASTS_TYPE, type).apply();
    }

    public static void incrementAppLaunches(Context context) {
        // Starts from 0 when unset, so the first call stores 1.
        int appLaunches = getSharedPreferences(context).getInt(KEY_APP_LAUNCHES, 0);
        appLaunches++;
        getSharedPreferences(context).edit().putInt(KEY_APP_LAUNCHES, appLaunches).apply();
    }

    public static int getAppLaunches(Context context) {
        return getSharedPreferences(context).getInt(KEY_APP_LAUNCHES, 0);
    }

    public static boolean showReviewCard(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SHOW_REVIEW, true);
    }

    /**
     * Defaults to 0, a state for which setReviewState sends no event.
     */
    public static int getReviewState(Context context) {
        return getSharedPreferences(context).getInt(KEY_REVIEW_STATE, 0);
    }

    /**
     * States 1 to 4 each send a Flurry event pairing an event name with a true or false choice.
     * Any other value is only stored.
     */
    public static void setReviewState(Context context, int state) {
        switch (state) {
            case 1:
                FlurryAnalytics.sendEvent("app_rate_enjoy", "choice", "true");
                break;
            case 2:
                FlurryAnalytics.sendEvent("care_to_rate", "choice", "false");
                break;
            case 3:
                FlurryAnalytics.sendEvent("app_rate_enjoy", "choice", "false");
                break;
            case 4:
                FlurryAnalytics.sendEvent("care_to_rate", "choice", "true");
            default:
                break;
        }
        getSharedPreferences(context).edit().putInt(KEY_REVIEW_STATE, state).apply();
    }

    public static boolean getShowPlayServiceError(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SHOW_PLAY_SERVICE_ERROR, true);
    }

    public static void setShowPlayServiceError(Context context, boolean show) {
        getSharedPreferences(context).edit().putBoolean(KEY_SHOW_PLAY_SERVICE_ERROR, show).apply();
    }

    public static long getDebugNotificationsDelay(Context context) {
        return getSharedPreferences(context).getLong(KEY_DEBUG_NOTIFICATIONS_DELAY, 0);
    }

    public static void setDebugNotificationsDelay(Context context, long delay) {
        getSharedPreferences(context).edit().putLong(KEY_DEBUG_NOTIFICATIONS_DELAY, delay).apply();
    }

    public static long getDebugMqttDelay(Context context) {
        return getSharedPreferences(context).getLong(KEY_DEBUG_MQTT_DELAY, 0);
    }

    public static void setDebugMqttDelay(Context context, long delay) {
        getSharedPreferences(context).edit().putLong(KEY_DEBUG_MQTT_DELAY, delay).apply();
    }
}
