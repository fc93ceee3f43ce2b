/*
 * Stores a group row in ORMLite keyed by its UUID id, with column names kept in constants. The
 * members and order fields have no database annotation, so they are not persisted; they start as
 * an empty list and 0. Transient fields are skipped by Gson but still stored.
 */
package com.brararen.deeme.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Group {
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_DISPLAY_NAME = "displayName";
    public static final String COLUMN_NAME_UPDATED = "updated";
    public static final String COLUMN_NAME_LAST_USED = "lastUsed";
    public static final String COLUMN_NAME_UNSEEN_COUNT = "unseenCount";
    @DatabaseField(columnName = COLUMN_NAME_DISPLAY_NAME)
    public String displayName;
    @DatabaseField(columnName = COLUMN_NAME_LAST_USED)
    public transient Date lastUsed;
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, unique = true)
    public UUID id;
    /**
     * ORMLite version field: it is compared and advanced on each update.
     */
    @DatabaseField(columnName = COLUMN_NAME_UPDATED, version = true)
    public transient Date updatedAt;
    @DatabaseField(columnName = COLUMN_NAME_UNSEEN_COUNT)
    public transient int unseenCount;
    public List<User> members = new ArrayList<>();
    public int order;
}
