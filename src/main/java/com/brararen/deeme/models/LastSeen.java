/*
 * Holds a user, conversation or post id together with a date that Gson reads from the JSON key
 * seen. ORMLite stores it with the column names kept in constants. It implements Serializable, so
 * the whole object can be written as Java serialized data.
 */
package com.brararen.deeme.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class LastSeen implements Serializable {
    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_POST_ID = "post_id";
    @SerializedName("user_id")
    @DatabaseField(columnName = COLUMN_NAME_USER_ID)
    public UUID userId;
    @SerializedName("conversation_id")
    @DatabaseField(columnName = COLUMN_NAME_CONVERSATION_ID)
    public UUID conversationId;
    @SerializedName("post_id")
    @DatabaseField(columnName = COLUMN_NAME_POST_ID)
    public UUID postId;
    @SerializedName("seen")
    @DatabaseField(columnName = COLUMN_NAME_DATE)
    public Date date;

    public LastSeen() {

    }

    /**
     * Sets only postId; userId, conversationId and date stay null.
     */
    public LastSeen(UUID postId) {
        this.postId = postId;
    }

}
