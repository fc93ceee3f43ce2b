/*
 * Logs named events with string parameters to Flurry through static helpers that keep no instance
 * state. The constants supply event names, parameter keys and value tables. sendEvent wraps one
 * key and value into a map. sendPost turns a sent post's settings into readable parameters,
 * translating integer indexes into names from the colorNames, filterNames and textColors tables
 * before logging EVENT_SEND_POST.
 */
package com.brararen.deeme.analytics;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.models.PostType;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics {

    // Screen/Tab interaction events
    public static final String EVENT_INBOX_LISTING = "inbox_listing";
    public static final String EVENT_GROUP_COMMENT = "group_comment";
    public static final String EVENT_1TO1_COMMENT = "1to1_comment";
    public static final String EVENT_PULL_REFRESH = "pull_to_refresh";
    public static final String EVENT_SHOW_LIKERS = "open_likers";
    public static final String EVENT_SHOW_COMMENTS = "open_comments";
    public static final String EVENT_BROADCAST_TAB = "broadcast_tab";
    public static final String EVENT_BROADCAST_COMMENT = "broadcast_comment";
    public static final String EVENT_BROADCAST_LIKE = "broadcast_like";
    public static final String EVENT_BROADCAST_UNLIKE = "broadcast_unlike";
    public static final String EVENT_DELETE_BROADCAST = "broadcast_delete";

    // other interactions
    public static final String EVENT_CONNECT_CONTACTS = "connect_contacts";
    public static final String EVENT_LINK_FACEBOOK = "link_facebook";
    public static final String EVENT_NEW_USER = "new_user_created";
    public static final String EVENT_FRIEND_REQUEST = "friend_request";
    public static final String EVENT_FRIEND_ACCEPT = "friend_accept";
    public static final String EVENT_FOLLOW = "follow_event";
    public static final String EVENT_SHARE_PROFILE = "share_profile";
    public static final String EVENT_LOGOUT = "user_log_out";
    public static final String EVENT_INVITE_FRIENDS = "invite_sms";
    public static final String EVENT_BACKGROUND_COLOR = "background_color";
    public static final String EVENT_CHANGE_PROFILE_PHOTO = "change_profile_photo";
    public static final String EVENT_SHARE_POST = "share_post";
    public static final String EVENT_CREATE_GROUP = "group_create";
    public static final String EVENT_ADD_TO_GROUP = "add_to_group";
    public static final String EVENT_ABORT_POST = "cancel_sending";
    public static final String EVENT_LEAVE_GROUP = "group_leave";
    public static final String EVENT_RENAME_GROUP = "group_rename";
    public static final String EVENT_RESEND_POST = "resend_post";
    public static final String EVENT_PICK_FROM_GALLERY = "pick_from_gallery";
    public static final String EVENT_ENJOYS_APP = "app_rate_enjoy";
    public static final String EVENT_WANTS_TO_REVIEW = "care_to_rate";
    public static final String EVENT_RATE_APP_SETTINGS = "rate_app_settings";
    public static final String EVENT_NOTIFICATION_CLICK = "notification_open";
    public static final String EVENT_SAVE_TO_GALLERY = "save_to_gallery";
    public static final String EVENT_SEND_WITH_MMS = "send_mms_other";
    public static final String EVENT_ICON_ADD = "icon_add";
    public static final String EVENT_ICON_REMOVE = "icon_remove";

    // camera
    public static final String EVENT_PHOTO_TAKEN = "photo_taken";
    public static final String EVENT_VIDEO_TAKEN = "video_taken";
    public static final String EVENT_VIDEO_PLAY = "video_play";
    public static final String EVENT_TOGGLE_CAMERA = "camera_toggle";
    public static final String EVENT_TOGGLE_FLASH = "flash_toggle";

    // post send params
    public static final String EVENT_SEND_POST = "post_send";
    public static final String POST_PARAM_TYPE = "post_type";
    public static final String POST_PARAM_FILTER = "filter";
    public static final String POST_PARAM_FONT_NAME = "font";
    public static final String POST_PARAM_TEXT_COLOR = "text_color";
    public static final String POST_PARAM_COLOR = "color";
    public static final String POST_PARAM_IS_BROADCAST = "is_broadcast";
    public static final String POST_PARAM_RECIPIENT_COUNT = "recipients_count";
    public static final String POST_PARAM_GROUP_COUNT = "group_count";

    // post send params values
    public static final String[] colorNames = {"green1", "blue1", "black1", "yellow1", "red1"};
    /**
     * Indexed directly by the textColor argument of sendPost, so that argument must be 0 to 3.
     */
    public static final String[] textColors = {"white", "black", "pink", "blue"};
    /**
     * Indexed by the filter argument of sendPost when the post type is image: index 1 gives
     * Vintage.
     */
    public static final String[] filterNames = {"no_filter", "Vintage", "Saturated", "Bleach", "Kodak"};
    public static final String FILTER_NONE = "none";

    // event params
    public static final String PARAM_INBOX_LISTING = "list_type";
    public static final String[] VALUES_INBOX_LISTING = {"all", "top", "group"};

    public static final String PARAM_CREATE_GROUP = "size";
    public static final String PARAM_NOTIFICATION_CLICK = "notification_type";
    public static final String PARAM_SCREEN = "screen";
    public static final String PARAM_CHOICE = "choice";
    public static final String PARAM_MEMBER_COUNT = "member_count";
    public static final String PARAM_ICON = "icon_url";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_SETTINGS = "setting";
    public static final String PARAM_SAVE_TO_GALLERY = "location";
    public static final String[] VALUES_SAVE_TO_GALLERY = {"edit_post", "sent_post"};

    /**
     * Each call sends exactly one parameter, stored under key in a fresh map.
     */
    public static void sendEvent(String name, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);

        FlurryAgent.logEvent(name, params);
    }

    /**
     * Records a sent post. The counts and the broadcast flag become strings because the parameter
     * map holds only strings. filter is read as a color index or as a filter index depending on
     * type, and any other type gets neither parameter.
     */
    public static void sendPost(String type, boolean broadcast, int groupCount, int recipients, int filter, String fontName, int textColor) {
        Map<String, String> params = new HashMap<>();

        // type is also compared with equals below, so it must not be null.
        params.put(POST_PARAM_TYPE, type);

        // type must match a PostType name in lower case, for example COLOR gives color. With type
        // color and filter 2 the color parameter is black1. With type image and filter 1 the
        // filter parameter is Vintage. With filter 7 neither is added, because both tables are
        // shorter.
        if (type.equals(PostType.COLOR.name().toLowerCase()) && colorNames.length > filter) {
            params.put(POST_PARAM_COLOR, colorNames[filter]);
        } else if (type.equals(PostType.IMAGE.name().toLowerCase()) && filterNames.length > filter) {
            params.put(POST_PARAM_FILTER, filterNames[filter]);
        }

        params.put(POST_PARAM_TEXT_COLOR, textColors[textColor]);
        params.put(POST_PARAM_FONT_NAME, fontName);
        // Counts become decimal strings, for example 3 recipients gives "3".
        params.put(POST_PARAM_RECIPIENT_COUNT, Integer.toString(recipients));
        params.put(POST_PARAM_GROUP_COUNT, Integer.toString(groupCount));
        // Boolean.toString gives the text true or false.
        params.put(POST_PARAM_IS_BROADCAST, Boolean.toString(broadcast));

        FlurryAgent.logEvent(EVENT_SEND_POST, params);
    }
}
