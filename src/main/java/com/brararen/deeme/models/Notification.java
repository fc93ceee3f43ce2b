/*
 * Describes a notification that Gson parses and ORMLite stores, keyed by its UUID id. The type
 * string drives the behaviour: getViewType maps it to an int view type, and three static
 * predicates decide from it whether an item is persisted, handled by the adapter, or handled by
 * the app at all. The post, user and thumbnailUrl fields have no database annotation, so they are
 * not restored when a row is loaded. Equality and hashing depend on id alone.
 */
package com.brararen.deeme.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class Notification {

    public static final int STATUS_NEW = 0;
    public static final int STATUS_SEEN = 1;
    public static final int STATUS_OLD = 2;
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_CREATED = "created";
    public static final String COLUMN_NAME_SEEN = "seen";
    public static final String COLUMN_NAME_RESOURCE = "resource";
    /**
     * Type strings as they arrive in the type field. Matching in the methods below is exact and
     * case-sensitive, so, for example, "Post" is not recognised.
     */
    public static final String STR_TYPE_POST = "post";
    public static final String STR_TYPE_POST_COMMENT = "post_comment";
    public static final String STR_TYPE_GROUP_COMMENT = "group_comment";
    public static final String STR_TYPE_BROADCAST_COMMENT = "broadcast_comment";
    public static final String STR_TYPE_FRIENDSHIP_ACCEPTED = "friendship-accepted";
    public static final String STR_TYPE_FACEBOOK = "facebook_friend";
    public static final String STR_TYPE_FRIENDSHIP_FOLLOWED = "friendship-followed";
    public static final String STR_TYPE_FRIENDSHIP_REQUESTED = "friendship-requested";
    public static final String STR_TYPE_BROADCAST_LIKE = "broadcast_like";
    public static final String STR_TYPE_BROADCAST_NAME_MENTION = "broadcasts_name_mention";
    public static final String STR_TYPE_FREE_TEXT = "freetext";
    public static final String STR_TYPE_TOP_FRIEND_BROADCAST = "top_friend_broadcast";
    public static final String STR_TYPE_ADD_GROUP_MEMBERS = "add_group_members";
    public static final String COLUMN_NAME_PAGE = "page";
    public static final String STR_TYPE_ADDED_TO_GROUP = "added_to_group";
    public static final String STR_TYPE_LOADER = "loader";
    /**
     * View types returned by getViewType. TYPE_LOADER is -1 and matches the loader string, which
     * none of the three support checks accept. Anything unrecognised maps to TYPE_UNKNOWN, which
     * is 0.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_POST = 1;
    public static final int TYPE_POST_COMMENT = 2;
    public static final int TYPE_GROUP_COMMENT = 3;
    public static final int TYPE_BROADCAST_COMMENT = 4;
    public static final int TYPE_FRIENDSHIP_REQUESTED = 5;
    public static final int TYPE_FRIENDSHIP_ACCEPTED = 6;
    public static final int TYPE_FRIENDSHIP_FOLLOWED = 7;
    public static final int TYPE_FACEBOOK = 8;
    public static final int TYPE_BROADCAST_LIKE = 9;
    public static final int TYPE_BROADCAST_NAME_MENTION = 10;
    public static final int TYPE_FREE_TEXT = 11;
    public static final int TYPE_TOP_FRIEND_BROADCAST = 12;
    public static final int TYPE_ADD_GROUP_MEMBERS = 13;
    public static final int TYPE_ADDED_TO_GROUP = 14;
    public static final int TYPE_LOADER = -1;

    /**
     * Primary key, and the only field used by equals and hashCode.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, unique = true)
    public UUID id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String message;

    @DatabaseField(columnName = COLUMN_NAME_RESOURCE)
    public UUID resource;

    @DatabaseField
    public UUID author;

    @DatabaseField
    public String type;

    @DatabaseField(columnName = COLUMN_NAME_CREATED)
    public Date created;

    @DatabaseField(columnName = COLUMN_NAME_SEEN)
    public int seen;

    /**
     * Stored as one serialized Java array in a single column; the JSON key is message_args, and
     * titleArgs below works the same way.
     */
    @SerializedName("message_args")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] messageArgs;

    @SerializedName("title_args")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] titleArgs;

    @DatabaseField(columnName = COLUMN_NAME_PAGE)
    public long page;

    /**
     * Not annotated for the database, so post, user and thumbnailUrl are left null when a row is
     * loaded from the table.
     */
    public Post post;

    public User user;
    public String thumbnailUrl;

    /**
     * Switches on the type string, so a null type throws NullPointerException, as any switch on a
     * null String does. For example, "post_comment" gives TYPE_POST_COMMENT (2), "loader" gives
     * -1, and an unlisted string gives 0.
     */
    public static int getViewType(Notification item) {
        switch (item.type) {
            case Notification.STR_TYPE_POST:
                return TYPE_POST;
            case Notification.STR_TYPE_POST_COMMENT:
                return TYPE_POST_COMMENT;
            case Notification.STR_TYPE_GROUP_COMMENT:
                return TYPE_GROUP_COMMENT;
            case Notification.STR_TYPE_BROADCAST_COMMENT:
                return TYPE_BROADCAST_COMMENT;
            case Notification.STR_TYPE_FRIENDSHIP_ACCEPTED:
                return TYPE_FRIENDSHIP_ACCEPTED;
            case Notification.STR_TYPE_FRIENDSHIP_FOLLOWED:
                return TYPE_FRIENDSHIP_FOLLOWED;
            case Notification.STR_TYPE_FRIENDSHIP_REQUESTED:
                return TYPE_FRIENDSHIP_REQUESTED;
            case Notification.STR_TYPE_FACEBOOK:
                return TYPE_FACEBOOK;
            case Notification.STR_TYPE_BROADCAST_LIKE:
                return TYPE_BROADCAST_LIKE;
            case Notification.STR_TYPE_BROADCAST_NAME_MENTION:
                return TYPE_BROADCAST_NAME_MENTION;
            case Notification.STR_TYPE_FREE_TEXT:
                return TYPE_FREE_TEXT;
            case Notification.STR_TYPE_TOP_FRIEND_BROADCAST:
                return TYPE_TOP_FRIEND_BROADCAST;
            case Notification.STR_TYPE_ADD_GROUP_MEMBERS:
                return TYPE_ADD_GROUP_MEMBERS;
            case Notification.STR_TYPE_ADDED_TO_GROUP:
                return TYPE_ADDED_TO_GROUP;
            case Notification.STR_TYPE_LOADER:
                return TYPE_LOADER;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /**
     * True for nine types: broadcast comment, broadcast like and name mention, Facebook friend,
     * the three friendship types, top friend broadcast, and added to group. Calling
     * constant.equals(item.type) means a null type gives false instead of throwing.
     */
    public static boolean shouldSaveToDatabase(Notification item) {
        return Notification.STR_TYPE_BROADCAST_COMMENT.equals(item.type)
                || Notification.STR_TYPE_BROADCAST_LIKE.equals(item.type)
                || Notification.STR_TYPE_BROADCAST_NAME_MENTION.equals(item.type)
                || Notification.STR_TYPE_FACEBOOK.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_ACCEPTED.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_FOLLOWED.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_REQUESTED.equals(item.type)
                || Notification.STR_TYPE_TOP_FRIEND_BROADCAST.equals(item.type)
                || Notification.STR_TYPE_ADDED_TO_GROUP.equals(item.type);
    }

    /**
     * Accepts exactly the same nine types as shouldSaveToDatabase. It excludes post, post_comment,
     * group_comment, freetext, add_group_members and loader. The two lists are written out
     * separately, so an edit to one does not carry over to the other.
     */
    public static boolean isSupportedByAdapter(Notification item) {
        return Notification.STR_TYPE_BROADCAST_COMMENT.equals(item.type)
                || Notification.STR_TYPE_BROADCAST_LIKE.equals(item.type)
                || Notification.STR_TYPE_BROADCAST_NAME_MENTION.equals(item.type)
                || Notification.STR_TYPE_FACEBOOK.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_ACCEPTED.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_FOLLOWED.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_REQUESTED.equals(item.type)
                || Notification.STR_TYPE_TOP_FRIEND_BROADCAST.equals(item.type)
                || Notification.STR_TYPE_ADDED_TO_GROUP.equals(item.type);
    }

    /**
     * Accepts every type string defined above except loader, fourteen in all; a null type gives
     * false.
     */
    public static boolean isSupportedByApp(Notification item) {
        return Notification.STR_TYPE_POST.equals(item.type)
                || Notification.STR_TYPE_POST_COMMENT.equals(item.type)
                || Notification.STR_TYPE_GROUP_COMMENT.equals(item.type)
                || Notification.STR_TYPE_FREE_TEXT.equals(item.type)
                || Notification.STR_TYPE_BROADCAST_COMMENT.equals(item.type)
                || Notification.STR_TYPE_BROADCAST_LIKE.equals(item.type)
                || Notification.STR_TYPE_BROADCAST_NAME_MENTION.equals(item.type)
                || Notification.STR_TYPE_FACEBOOK.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_ACCEPTED.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_FOLLOWED.equals(item.type)
                || Notification.STR_TYPE_FRIENDSHIP_REQUESTED.equals(item.type)
                || Notification.STR_TYPE_TOP_FRIEND_BROADCAST.equals(item.type)
                || Notification.STR_TYPE_ADD_GROUP_MEMBERS.equals(item.type)
                || Notification.STR_TYPE_ADDED_TO_GROUP.equals(item.type);
    }

    /**
     * Two notifications are equal when their ids are equal or both ids are null. Every other field
     * is ignored, so a changed copy with the same id equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Includes user but not post; the two arrays are printed element by element through
     * Arrays.toString.
     */
    @Override
    public String toString() {
        return "Notification{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", resource=" + resource +
                ", author=" + author +
                ", type='" + type + '\'' +
                ", created=" + created +
                ", seen=" + seen +
                ", messageArgs=" + Arrays.toString(messageArgs) +
                ", titleArgs=" + Arrays.toString(titleArgs) +
                ", page=" + page +
                ", user=" + user +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                '}';
    }
}
