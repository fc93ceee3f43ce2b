/*
 * Models a comment that Gson parses from JSON and ORMLite stores, with each column name kept in a
 * constant for queries. Fields marked transient (createdAt, confirmed, status, page) are skipped
 * by Gson but still persisted, so they hold local state only. The created field has no database
 * annotation, so it exists in JSON only. isCommentNotSent combines status with createdAt to decide
 * whether a comment counts as failed.
 */
package com.brararen.deeme.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

public class Comment {
    /**
     * Send states. A newly constructed comment has status 0, which is STATUS_SENDING.
     */
    public final static int STATUS_SENDING = 0;
    public final static int STATUS_SENT = 1;
    public final static int STATUS_ERROR = 2;
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_TEXT = "text";
    public static final String COLUMN_NAME_OWNER_ID = "owner_id";
    public static final String COLUMN_NAME_POST_ID = "post_id";
    public static final String COLUMN_NAME_MESSAGE_ID = "message_id";
    public static final String COLUMN_NAME_CREATED_AT = "created_at";
    public static final String COLUMN_NAME_CONFIRMED = "confirmed";
    public static final String COLUMN_NAME_CLIENT_MESSAGE_ID = "client_message_id";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_PAGE = "page";
    @SerializedName("created")
    public String created;
    @SerializedName("message")
    @DatabaseField(columnName = COLUMN_NAME_TEXT)
    public String text;
    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    public long id;
    @SerializedName("owner_id")
    @DatabaseField(columnName = COLUMN_NAME_OWNER_ID, canBeNull = false)
    public UUID ownerId;
    @SerializedName("post_id")
    @DatabaseField(columnName = COLUMN_NAME_POST_ID, canBeNull = false)
    public UUID postId;
    @SerializedName("message_id")
    @DatabaseField(columnName = COLUMN_NAME_MESSAGE_ID)
    public UUID messageId;
    @SerializedName("client_message_id")
    @DatabaseField(columnName = COLUMN_NAME_CLIENT_MESSAGE_ID)
    public UUID clientMessageId;
    @DatabaseField(columnName = COLUMN_NAME_CREATED_AT)
    public transient long createdAt;
    @DatabaseField(columnName = COLUMN_NAME_CONFIRMED)
    public transient boolean confirmed;
    @DatabaseField(columnName = COLUMN_NAME_STATUS)
    public transient int status;
    @DatabaseField(columnName = COLUMN_NAME_PAGE)
    public transient long page;
    @DatabaseField(foreign = true, canBeNull = false, foreignAutoRefresh = true)
    public User author;

    public Comment() {
    }

    public Comment(UUID postId, String text) {
        this.postId = postId;
        this.text = text;
    }

    /**
     * A comment counts as not sent when it is in STATUS_ERROR, or when it is still STATUS_SENDING
     * more than 5000 ms after createdAt. For example, a SENDING comment created six seconds ago
     * gives true, one created three seconds ago gives false, and STATUS_SENT always gives false.
     */
    public static boolean isCommentNotSent(Comment comment) {
        return comment.status == STATUS_ERROR || ((System.currentTimeMillis() - comment.createdAt > 5000) && comment.status == STATUS_SENDING);
    }
}
