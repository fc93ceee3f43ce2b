package com.brararen.deeme.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.UUID;

/**
 * A post the account has not seen yet. conversationId is the friend's id for a 1:1 post or the
 * group's id.
 */
public class UnseenPost {
    /**
     * Not _id: queryRecent joins this table with user and group on their _id.
     */
    public static final String COLUMN_NAME_POST_ID = "post_id";
    public static final String COLUMN_NAME_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_NAME_LAST_UPDATE = "last_update";
    @SerializedName("post_id")
    @DatabaseField(columnName = COLUMN_NAME_POST_ID, id = true)
    public UUID postId;
    @SerializedName("conversation_id")
    @DatabaseField(columnName = COLUMN_NAME_CONVERSATION_ID)
    public UUID conversationId;
    @SerializedName("last_update")
    @DatabaseField(columnName = COLUMN_NAME_LAST_UPDATE)
    public Date lastUpdate;

    public UnseenPost() {
    }
}
