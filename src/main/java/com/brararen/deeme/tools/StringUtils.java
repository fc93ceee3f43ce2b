/*
 * Turns message keys into user-facing text. keyToString checks a key against a fixed set of error
 * and notification keys and, on a match, swaps in the matching localized resource string.
 * keyToStringByName instead looks up a string resource whose name equals the key. In both, a key
 * with no match comes back unchanged, so callers always get something they can show.
 */
package com.brararen.deeme.tools;

import android.content.Context;

import com.brararen.deeme.R;

public final class StringUtils {
    /**
     * Raw keys as they arrive; keyToString switches on these exact, case-sensitive values.
     */
    private static final String INVALID_VERIFICATION_CODE = "verification_code_invalid";
    private static final String INVALID_VERIFICATION_CODE_SHORT = "verification_code_too_short_message";
    private static final String INVALID_VERIFICATION_CODE_LONG = "verification_code_too_long_message";
    private static final String PHONE_ALREADY_EXISTS = "confirmation_msisdn_already_exist";
    private static final String PHONE_ALREADY_USED = "phone_already_used";
    private static final String FOLLOWED_TITLE = "notification_followed_title";
    private static final String FRIENDSHIP_ACCEPTED_TITLE = "notification_friendship_accepted_title";
    private static final String FRIENDSHIP_REQUESTED_TITLE = "notification_friendship_requested_title";
    private static final String POST_TITLE = "notification_post_title";
    private static final String GROUP_MESSAGE_TITLE = "notification_group_message_title";
    private static final String FRIENDSHIP_REQUESTED_MESSAGE = "notification_friendship_requested_message";
    private static final String FRIENDSHIP_ACCEPTED_MESSAGE = "notification_friendship_accepted_message";
    private static final String FOLLOWED_MESSAGE = "notification_followed_message";
    private static final String FACEBOOK_FRIEND_MESSAGE = "notification_facebook_friend_message";
    private static final String MAX_MEMBERS_COUNT = "max_group_members_limit_reached";
    private static final String BROADCAST_COMMENT_TITLE = "notification_broadcast_comment_title";
    private static final String USERNAME_EXISTS = "username_already_used";
    private static final String EMAIL_EXISTS = "email_already_used";
    private static final String PHONE_EMPTY = "phone_not_blank";
    private static final String BROADCAST_COMMENT_BODY = "notification_broadcast_comment_body";
    private static final String POST_COMMENT_BODY = "notification_post_comment_body";
    private static final String POST_COMMENT_TITLE = "notification_post_comment_title";
    private static final String BROADCAST_NAME_MENTION = "notification_broadcast_name_mention";
    private static final String BROADCAST_NAME_MENTION_BODY = "notification_broadcast_name_mention_body";
    private static final String FACEBOOK_LINKED_TO_OTHER_ACC = "facebook_id_linked_with_other_account";
    private static final String DEEME_LINKED_TO_OTHER_FB = "account_linked_with_other_facebook_id";
    private static final String FACEBOOK_FRIEND_TITLE = "notification_facebook_friend_title";
    private static final String NO_PERMISSION_ADD_GROUP = "no_permission_to_add";

    /**
     * The key parameter doubles as the result, so a key with no matching case is returned as
     * given. A null key throws NullPointerException, because a switch on a String calls its
     * hashCode.
     */
    public static String keyToString(Context context, String key) {
        switch (key) {
            // Invalid, too-short and too-long verification codes each get their own message.
            case INVALID_VERIFICATION_CODE:
                key = context.getString(R.string.error_invalid_verification_code);
                break;
            case INVALID_VERIFICATION_CODE_SHORT:
                key = context.getString(R.string.error_short_verification_code);
                break;
            case INVALID_VERIFICATION_CODE_LONG:
                key = context.getString(R.string.error_long_verification_code);
                break;
            // PHONE_ALREADY_EXISTS and PHONE_ALREADY_USED resolve to the same message.
            case PHONE_ALREADY_EXISTS:
                key = context.getString(R.string.error_phone_already_exists);
                break;
            case PHONE_ALREADY_USED:
                key = context.getString(R.string.error_phone_already_exists);
                break;
            case FOLLOWED_TITLE:
                key = context.getString(R.string.notification_title_followed);
                break;
            case FRIENDSHIP_ACCEPTED_TITLE:
                key = context.getString(R.string.notification_title_accepted);
                break;
            case FRIENDSHIP_REQUESTED_TITLE:
                key = context.getString(R.string.notification_title_request);
                break;
            // Post and post-comment titles share one stacked case label and give the same text.
            case POST_TITLE:
            case POST_COMMENT_TITLE:
                key = context.getString(R.string.notification_title_post);
                break;
            case GROUP_MESSAGE_TITLE:
                key = context.getString(R.string.notification_group_message);
                break;
            case FRIENDSHIP_REQUESTED_MESSAGE:
                key = context.getString(R.string.notification_message_requested);
                break;
            case FRIENDSHIP_ACCEPTED_MESSAGE:
                key = context.getString(R.string.notification_message_accepted);
                break;
            case FOLLOWED_MESSAGE:
                key = context.getString(R.string.notification_message_following);
                break;
            case FACEBOOK_FRIEND_MESSAGE:
                key = context.getString(R.string.notification_message_facebook_friend);
                break;
            case BROADCAST_COMMENT_TITLE:
                key = context.getString(R.string.notification_message_broadcast_comment);
                break;
            // A taken username or email each maps to its own validation message.
            case USERNAME_EXISTS:
                key = context.getString(R.string.validation_username_taken);
                break;
            case EMAIL_EXISTS:
                key = context.getString(R.string.validation_email_taken);
                break;
            // An empty phone maps to the generic required-field message.
            case PHONE_EMPTY:
                key = context.getString(R.string.validation_field_required);
                break;
            case BROADCAST_COMMENT_BODY:
                key = context.getString(R.string.notification_new_broadcast_comment);
                break;
            case BROADCAST_NAME_MENTION:
                key = context.getString(R.string.notification_new_broadcast_name_mention);
                break;
            case BROADCAST_NAME_MENTION_BODY:
                key = context.getString(R.string.notification_broadcast_name_mention);
                break;
            // Facebook linking conflicts in either direction get separate messages.
            case FACEBOOK_LINKED_TO_OTHER_ACC:
                key = context.getString(R.string.validation_facebook_linked);
                break;
            case DEEME_LINKED_TO_OTHER_FB:
                key = context.getString(R.string.validation_deeme_linked_to_other_fb);
                break;
            case FACEBOOK_FRIEND_TITLE:
                key = context.getString(R.string.notification_facebook_friend_joined);
                break;
            // The limit is passed as a format argument, so 50 fills the message's placeholder.
            case MAX_MEMBERS_COUNT:
                key = context.getString(R.string.group_too_big, 50);
                break;
            case NO_PERMISSION_ADD_GROUP:
                key = context.getString(R.string.error_no_permission_to_add);
                break;
        }
        return key;
    }

    /**
     * Resolves the key as a string resource name in this app's package, so it works for any
     * resource name, not only the keys above. getIdentifier returns 0 when no such resource
     * exists, and then the key itself is returned. A key naming an existing string yields its
     * localized text, while an unknown key comes back unchanged.
     */
    public static String keyToStringByName(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }
}
