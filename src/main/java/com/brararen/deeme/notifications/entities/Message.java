/*
 * Holds one notification message built entirely from strings. Missing text falls back to fixed
 * defaults, and a missing id is replaced by new UUID(0, 0), so every UUID field is non-null. The
 * two argument lists are parsed from JSON arrays of strings.
 */
package com.brararen.deeme.notifications.entities;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.UUID;

public class Message {
    private final UUID id;
    private final String title;
    private final String message;
    private final UUID recipient;
    private final UUID resource;
    private final UUID author;
    private final String type;
    private final String[] titleArgs;
    private final String[] messageArgs;

    /**
     * Each non-null id string must be in standard UUID form, or UUID.fromString throws
     * IllegalArgumentException and no Message is built. type gets no default and may stay null.
     */
    public Message(String id, String title, String message, String recipient, String resource, String author, String type, String titleArgs, String messageArgs) {
        this.id = id == null ? new UUID(0, 0) : UUID.fromString(id);
        this.title = title == null ? "Deeme" : title;
        this.message = message == null ? "" : message;
        this.recipient = recipient == null ? new UUID(0, 0) : UUID.fromString(recipient);
        this.resource = resource == null ? new UUID(0, 0) : UUID.fromString(resource);
        this.author = author == null ? new UUID(0, 0) : UUID.fromString(author);
        this.type = type;
        Gson gson = new Gson();
        // Gson returns null for null input, so both argument arrays may be null, which
        // Arrays.toString prints as "null". Text that is not a JSON string array makes fromJson
        // throw.
        this.titleArgs = gson.fromJson(titleArgs, String[].class);
        this.messageArgs = gson.fromJson(messageArgs, String[].class);
    }

    public UUID getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * recipient is never null, so a null currentAccount gives false instead of an exception.
     */
    public boolean recipientIs(UUID currentAccount) {
        return recipient.equals(currentAccount);
    }

    public UUID getResource() {
        return resource;
    }

    public UUID getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public String[] getTitleArgs() {
        return titleArgs;
    }

    public String[] getMessageArgs() {
        return messageArgs;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", recipient=" + recipient +
                ", resource=" + resource +
                ", author=" + author +
                ", type='" + type + '\'' +
                ", titleArgs=" + Arrays.toString(titleArgs) +
                ", messageArgs=" + Arrays.toString(messageArgs) +
                '}';
    }
}
