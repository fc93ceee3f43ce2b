/*
 * Converts a data Bundle into a Message by reading each field as a string under the key constants
 * below. The values are passed to the constructor in its parameter order.
 */
package com.brararen.deeme.notifications.factories;

import android.os.Bundle;

import com.brararen.deeme.notifications.entities.Message;

public final class MessageFactory {
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_RECIPIENT = "recipient";
    public static final String FIELD_RESOURCE = "resource";
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TITLE_ARGS = "title_args";
    public static final String FIELD_MESSAGE_ARGS = "message_args";

    private MessageFactory() {
    }

    /**
     * Bundle.getString returns null for an absent key or a non-string value, so those fields take
     * Message's defaults. Every parameter is a String, so a swapped argument would still compile;
     * the order must match the constructor.
     */
    public static Message buildFromBundle(Bundle data) {
        return new Message(
                data.getString(FIELD_ID),
                data.getString(FIELD_TITLE),
                data.getString(FIELD_MESSAGE),
                data.getString(FIELD_RECIPIENT),
                data.getString(FIELD_RESOURCE),
                data.getString(FIELD_AUTHOR),
                data.getString(FIELD_TYPE),
                data.getString(FIELD_TITLE_ARGS),
                data.getString(FIELD_MESSAGE_ARGS));
    }
}
